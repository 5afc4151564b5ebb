-- Org 1's book is at 202403 and moved from table 1 to 2 in 202402; org 2 ended no initialisation; org 3's book is still at 202401.
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'HQ', 'Head office'), (2, 'BR', 'Branch'), (3, 'SH', 'Shop');
INSERT INTO t_bos_user (fid, fname) VALUES (1, 'admin'), (2, 'clerk');
INSERT INTO t_bd_booktype (fid, fname) VALUES (1, 'Main');
INSERT INTO t_bd_accounttable (fid, fname) VALUES (1, 'Old chart'), (2, 'Standard chart');
INSERT INTO t_bd_periodtype (fid, fname) VALUES (1, 'Monthly');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodtypeid, fbegindate, fenddate) VALUES
  (202401, '202401', '2024-01', 1, '2024-01-01', '2024-01-31'), (202402, '202402', '2024-02', 1, '2024-02-01', '2024-02-29'),
  (202403, '202403', '2024-03', 1, '2024-03-01', '2024-03-31');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan'), (2, 'USD', 'Dollar');
INSERT INTO t_gl_accountbook (fid, forgid, fbookstypeid, faccounttableid, fperiodtypeid, fstartperiodid, fcurperiodid, fbasecurrencyid, fenable) VALUES
  (11, 1, 1, 2, 1, 202401, 202403, 1, '1'), (21, 2, 1, 2, 1, 202401, 202403, 1, '1'), (31, 3, 1, 2, 1, 202401, 202401, 1, '1');
INSERT INTO t_gl_book_version (fid, forgid, fbooktypeid, fenableperiodid, foldaccttabid, faccounttableid) VALUES (1, 1, 1, 202402, 1, 2);
INSERT INTO t_bd_asstacttype (fid, fnumber, fname, fflexfield) VALUES (1, 'CUS', 'Customer', 'f0001'), (2, 'DEP', 'Department', 'f0002');
-- Payables has two versions, split on 2024-02-15.
INSERT INTO t_bd_accountview (fid, fnumber, fname, ffullname, fmasterid, faccounttableid, fstartdate, fenddate, faccheck, fisleaf, fdc) VALUES
  (1001, '1122', 'Receivables', 'Assets_Receivables', 1001, 2, '2000-01-01', '2099-12-31', '1', '1', 1),
  (1002, '2202', 'Payables', 'Debts_Payables', 1002, 2, '2000-01-01', '2024-02-15', '1', '1', -1),
  (1003, '2202', 'Payables', 'Debts_Payables', 1002, 2, '2024-02-15', '2099-12-31', '1', '1', -1);
INSERT INTO t_bd_accountview_checkitementry (fentryid, fid, fseq, fasstactitemid, fenaccheck) VALUES (1, 1001, 1, 1, '1'), (2, 1001, 2, 2, '0');
INSERT INTO t_gl_reci_init_state (fid, forgid, fbooktypeid, faccounttableid, faccountid, fendinitperiod, fisendinit) VALUES
  (1, 1, 1, 2, 1001, 202402, '1'), (2, 1, 1, 2, 1003, 202402, '1'), (3, 3, 1, 2, 1001, 202402, '1');
INSERT INTO t_gl_assist_bd (fid, fhg, fasstype, fassval) VALUES (1, 501, 'f0001', 7);
-- Group 501 also holds the text dimension f0013.
INSERT INTO t_gl_assist_txt (fid, fhg, fasstype, fassval) VALUES (1, 501, 'f0013', 'urgent');
INSERT INTO t_gl_vouchertype (fid, fnumber, fname) VALUES (1, 'G', 'General');
INSERT INTO t_gl_voucher (fid, forgid, fbooktypeid, fperiodid, fvouchertypeid, fbillno, fbookeddate, fcreatorid) VALUES
  (701, 1, 1, 202403, 1, 'V001', '2024-03-01', 1), (702, 1, 1, 202403, 1, 'V002', '2024-03-02', 2),
  (703, 1, 1, 202403, 1, 'V003', '2024-03-03', 2), (704, 1, 1, 202403, 1, 'V004', '2024-03-04', 1);
INSERT INTO t_gl_voucher_entries (fentryid, fid, fseq, faccountid, fassgrpid, fcurrencyid, fbusinessnum) VALUES
  (7011, 701, 1, 1001, 501, 1, 'B1'), (7021, 702, 1, 1001, 501, 1, 'B1'), (7031, 703, 1, 1001, 501, 1, 'B1'), (7041, 704, 1, 1003, 0, 1, NULL);
-- Record 2 (V001) was written off against 3 (V002) and, in part, 4 (V003); record 1 came from initialisation.
INSERT INTO t_gl_acccurrent (fid, forgid, fbooktypeid, faccounttableid, fperiodid, faccountid, fassgrpid, fcurrencyid, fvoucherid, fvoucherentry, fbookeddate, famountfor, famount, famountbalfor, famountbal, fstatus) VALUES
  (1, 1, 1, 2, 202402, 1001, 501, 1, 0, 0, '2024-01-31', 20, 20, 20, 20, '0'),
  (2, 1, 1, 2, 202403, 1001, 501, 1, 701, 7011, '2024-03-01', 100, 100, 0, 0, '2'),
  (3, 1, 1, 2, 202403, 1001, 501, 1, 702, 7021, '2024-03-02', -60, -60, 0, 0, '2'),
  (4, 1, 1, 2, 202403, 1001, 501, 1, 703, 7031, '2024-03-03', -50, -50, -10, -10, '1'),
  (5, 1, 1, 2, 202403, 1003, 0, 1, 704, 7041, '2024-03-04', 30, 30, 30, 30, '0');
INSERT INTO t_gl_reciprocal_log (fid, forgid, fbooktypeid, fbuyerentryid, fwriteoffentryid, fwriteofffor, fwriteofflocal) VALUES
  (1, 1, 1, 2, 3, 60, 60), (2, 1, 1, 2, 4, 40, 40);
-- The Customer dimension's values are customers.
INSERT INTO t_bos_entityobject (fid, fnumber, fname) VALUES (1, 'bd_customer', 'Customer');
UPDATE t_bd_asstacttype SET fvaluesourceid = 1;
INSERT INTO t_bd_customer (fid, fnumber, fname) VALUES (7, 'C007', 'Acme'), (8, 'C008', 'Beta');
UPDATE t_gl_acccurrent SET fbizdate = fbookeddate;
-- The shop is under the head office, which owns both account tables; the old one is enabled and audited.
UPDATE t_bos_org SET fparentid = 1 WHERE fid = 3;
UPDATE t_bd_accounttable SET forgid = 1;
UPDATE t_bd_accounttable SET fenable = '1', fstatus = 'C' WHERE fid = 1;
UPDATE t_bos_user SET fdefaultorgid = 3 WHERE fid = 1;
