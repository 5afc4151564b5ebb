-- Org 1 has a book of each book type (the Tax one disabled); its Main book moved from table 1 to 2 in 202402.
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'HQ', 'Head office'), (2, 'BR', 'Branch'), (3, 'SH', 'Shop');
INSERT INTO t_bos_user (fid, fname, fdefaultorgid) VALUES (1, 'admin', 2);
INSERT INTO t_perm_userperm (fid, fuserid, forgid, fentity, fpermitem) VALUES
  (1, 1, 1, 'gl_reci_autowriteoff', 'VIEW'), (2, 1, 2, 'gl_reci_autowriteoff', 'VIEW'), (3, 1, 3, 'gl_reci_autowriteoff', 'VIEW');
INSERT INTO t_bd_booktype (fid, fname) VALUES (1, 'Main'), (2, 'Tax');
INSERT INTO t_bd_accounttable (fid, fname) VALUES (1, 'Old chart'), (2, 'Standard chart');
INSERT INTO t_bd_periodtype (fid, fname) VALUES (1, 'Monthly');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodtypeid, fbegindate, fenddate) VALUES
  (202401, '202401', '2024-01', 1, '2024-01-01', '2024-01-31'), (202402, '202402', '2024-02', 1, '2024-02-01', '2024-02-29'),
  (202403, '202403', '2024-03', 1, '2024-03-01', '2024-03-31');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan'), (2, 'USD', 'Dollar');
INSERT INTO t_gl_accountbook (fid, forgid, fbookstypeid, faccounttableid, fperiodtypeid, fstartperiodid, fcurperiodid, fbasecurrencyid, fenable) VALUES
  (11, 1, 1, 2, 1, 202401, 202402, 1, '1'), (12, 1, 2, 2, 1, 202402, 202403, 1, '0'), (21, 2, 1, 2, 1, 202401, 202402, 1, '1');
INSERT INTO t_gl_book_version (fid, forgid, fbooktypeid, fenableperiodid, foldaccttabid, faccounttableid) VALUES (1, 1, 1, 202402, 1, 2);
INSERT INTO t_bd_accountview (fid, fnumber, fname, fmasterid, faccounttableid, fstartdate, fenddate, faccheck, fisleaf) VALUES
  (1001, '1122', 'Receivables', 1001, 2, '2000-01-01', '2099-12-31', '1', '1'), (1002, '2202', 'Payables', 1002, 2, '2000-01-01', '2099-12-31', '1', '1'),
  (1003, '1221', 'Other receivables', 1003, 2, '2000-01-01', '2099-12-31', '1', '1'), (1004, '1001', 'Cash', 1004, 2, '2000-01-01', '2099-12-31', '0', '1'),
  (1005, '11', 'Current assets', 1005, 2, '2000-01-01', '2099-12-31', '1', '0'), (1011, '1123', 'Old receivables', 1011, 1, '2000-01-01', '2099-12-31', '1', '1');
-- Receivables and Payables ended their initialisation in org 1; Other receivables has not; org 2 ended Receivables.
INSERT INTO t_gl_reci_init_state (fid, forgid, fbooktypeid, faccounttableid, faccountid, fendinitperiod, fisendinit) VALUES
  (1, 1, 1, 2, 1001, 202401, '1'), (2, 1, 1, 2, 1002, 202401, '1'), (3, 1, 1, 2, 1003, 202401, '0'), (4, 2, 1, 2, 1001, 202402, '1'),
  (5, 1, 1, 1, 1011, 202401, '1');
-- Scheme S1 writes off Receivables earliest first; S2 Payables: equal amounts, business numbers, posted vouchers only.
INSERT INTO t_gl_reciprocal_scheme (fid, fnumber, fname, fuseorgid, faccounttableid, fenable, fschemetype, fverifiorder, fmoneyequacanverfi, fnoverifibusinoempty, fexcluunpostvoucher) VALUES
  (1, 'S1', 'By date', 1, 2, '1', '2', '1', '0', '0', '0'), (2, 'S2', 'Strict', 1, 2, '1', '2', '2', '1', '1', '1');
INSERT INTO t_gl_reciprocal_scheme_account (fid, fbasedataid) VALUES (1, 1001), (2, 1002);
INSERT INTO t_gl_voucher (fid, fbillno, fispost) VALUES (501, 'V501', '1'), (502, 'V502', '0');
INSERT INTO t_gl_acccurrent (fid, forgid, fbooktypeid, fperiodid, faccountid, fcurrencyid, fvoucherid, fbookeddate, fbusinessnum, famountfor, famount, famountbalfor, famountbal, fstatus) VALUES
  (1, 1, 1, 202402, 1001, 1, 0, '2024-02-01', 'A', 100, 100, 100, 100, '0'), (2, 1, 1, 202402, 1001, 1, 0, '2024-02-05', NULL, -30, -30, -30, -30, '0'),
  (3, 1, 1, 202402, 1001, 1, 0, '2024-02-03', NULL, -50, -50, -50, -50, '0'), (4, 1, 1, 202402, 1001, 2, 0, '2024-02-02', NULL, 20, 140, 20, 140, '0'),
  (5, 1, 1, 202403, 1001, 1, 0, '2024-03-01', NULL, -40, -40, -40, -40, '0'),
  (11, 1, 1, 202402, 1002, 1, 501, '2024-02-01', 'B', -60, -60, -60, -60, '0'), (12, 1, 1, 202402, 1002, 1, 502, '2024-02-02', 'B', 60, 60, 60, 60, '0'),
  (13, 1, 1, 202402, 1002, 1, 0, '2024-02-03', '', 60, 60, 60, 60, '0'), (14, 1, 1, 202402, 1002, 1, 0, '2024-02-04', 'C', 40, 40, 40, 40, '0'),
  (15, 1, 1, 202402, 1002, 1, 0, '2024-02-05', 'D', 60, 60, 60, 60, '0');
