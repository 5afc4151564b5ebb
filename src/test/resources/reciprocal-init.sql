-- Orgs 1-4 with one book each of book type 1 (org 1 also one of type 2). Org 2's book moved from table 1 to 2;
-- org 3's book is on table 1, which has no reciprocal account; org 4's book is disabled; org 5's has no current period.
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'HQ', 'Head office'), (2, 'BR', 'Branch'), (3, 'SH', 'Shop'), (4, 'CL', 'Closed'), (5, 'NW', 'New');
INSERT INTO t_bos_user (fid, fname, fdefaultorgid) VALUES (1, 'admin', 2);
INSERT INTO t_perm_userperm (fid, fuserid, forgid, fentity, fpermitem) VALUES
  (1, 1, 1, 'gl_initacccurrent', 'VIEW'), (2, 1, 2, 'gl_initacccurrent', 'VIEW'), (3, 1, 3, 'gl_initacccurrent', 'VIEW'),
  (4, 1, 4, 'gl_initacccurrent', 'VIEW'), (5, 1, 1, 'gl_initacccurrent', '4730fc9f000005ae'),
  (6, 1, 3, 'gl_initacccurrent', '4730fc9f000005ae'), (7, 1, 4, 'gl_initacccurrent', '4730fc9f000005ae'),
  (8, 1, 1, 'gl_initacccurrent', '4730fc9f000006ae'), (9, 1, 2, 'gl_initacccurrent', '4730fc9f000006ae'),
  (10, 1, 3, 'gl_initacccurrent', '4730fc9f000006ae'), (11, 1, 1, 'gl_initacccurrent', '4730fc9f000003ae'),
  (12, 1, 5, 'gl_initacccurrent', 'VIEW'), (13, 1, 5, 'gl_initacccurrent', '4730fc9f000003ae');
INSERT INTO t_bd_booktype (fid, fnumber, fname) VALUES (1, 'MAIN', 'Main'), (2, 'TAX', 'Tax');
INSERT INTO t_bd_accounttable (fid, fnumber, fname) VALUES (1, 'OLD', 'Old chart'), (2, 'STD', 'Standard chart');
INSERT INTO t_bd_periodtype (fid, fname) VALUES (1, 'Monthly');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodtypeid, fbegindate, fenddate) VALUES
  (202401, '202401', '2024-01', 1, '2024-01-01', '2024-01-31'), (202402, '202402', '2024-02', 1, '2024-02-01', '2024-02-29'),
  (202403, '202403', '2024-03', 1, '2024-03-01', '2024-03-31');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan'), (2, 'USD', 'Dollar'), (3, 'EUR', 'Euro');
INSERT INTO t_gl_accountbook (fid, forgid, fbookstypeid, faccounttableid, fperiodtypeid, fcurperiodid, fbasecurrencyid, fenable) VALUES
  (11, 1, 1, 2, 1, 202402, 1, '1'), (12, 1, 2, 2, 1, 202402, 1, '1'), (21, 2, 1, 2, 1, 202403, 1, '1'),
  (31, 3, 1, 1, 1, 202402, 1, '1'), (41, 4, 1, 2, 1, 202402, 1, '0'), (51, 5, 1, 2, 1, 0, 1, '1');
INSERT INTO t_gl_book_version (fid, forgid, fbooktypeid, fenableperiodid, foldaccttabid, faccounttableid) VALUES (1, 2, 1, 202402, 1, 2);
-- Payables (master 1002) has two versions, split on 2024-02-15; cash is not a reciprocal account.
INSERT INTO t_bd_accountview (fid, fnumber, fname, ffullname, fmasterid, faccounttableid, fstartdate, fenddate, faccheck, fisleaf, facctcurrency) VALUES
  (1001, '1122', 'Receivables', 'Receivables', 1001, 2, '2000-01-01', '2099-12-31', '1', '1', 'descurrency'),
  (1002, '2202', 'Payables', 'Payables', 1002, 2, '2000-01-01', '2024-02-15', '1', '1', 'allcurrency'),
  (1003, '2202', 'Payables', 'Payables', 1002, 2, '2024-02-15', '2099-12-31', '1', '1', 'allcurrency'),
  (1004, '1221', 'Other receivables', 'Other receivables', 1004, 2, '2000-01-01', '2099-12-31', '1', '1', 'nocurrency'),
  (1005, '2241', 'Other payables', 'Other payables', 1005, 2, '2000-01-01', '2099-12-31', '1', '1', 'descurrency'),
  (1006, '1001', 'Cash', 'Cash', 1006, 2, '2000-01-01', '2099-12-31', '0', '1', 'nocurrency');
UPDATE t_bd_accountview SET fdc = 1;
UPDATE t_bd_accountview SET fdc = -1 WHERE fnumber IN ('2202', '2241');
INSERT INTO t_bd_asstacttype (fid, fnumber, fname, fflexfield) VALUES (1, 'CUS', 'Customer', 'f0001');
-- The Customer dimension's values are projects: 7 used by org 1, 8 by org 2, 9 by all.
INSERT INTO t_bos_entityobject (fid, fnumber, fname) VALUES (1, 'bd_project', 'Project');
UPDATE t_bd_asstacttype SET fvaluesourceid = 1;
INSERT INTO t_bd_project (fid, fnumber, fname, fuseorgid) VALUES (7, 'P7', 'Plant', 1), (8, 'P8', 'Port', 2), (9, 'P9', 'Shared', 0);
INSERT INTO t_bd_accountview_checkitementry (fentryid, fid, fseq, fasstactitemid, fenaccheck) VALUES (1, 1001, 1, 1, '1');
INSERT INTO t_bd_accountview_currencyentry (fentryid, fid, fseq, fcurrencyid) VALUES (1, 1001, 1, 2), (2, 1001, 2, 1), (3, 1005, 1, 2), (4, 1005, 2, 3);
-- Other receivables ended in 202401; Other payables' ended state was recorded under the old table.
INSERT INTO t_gl_reci_init_state (fid, forgid, fbooktypeid, faccounttableid, faccountid, fendinitperiod, fisendinit) VALUES
  (1, 1, 1, 2, 1004, 202401, '1'), (2, 1, 1, 2, 1001, 202402, '0'), (3, 1, 1, 1, 1005, 202401, '1'), (4, 1, 1, 2, 1002, 202401, '0');
INSERT INTO t_gl_assist_bd (fid, fhg, fasstype, fassval) VALUES (1, 501, 'f0001', 7), (2, 502, 'f0001', 8);
INSERT INTO t_gl_initacccurrent (fid, forgid, fbooktypeid, faccounttableid, faccountid, fassgrpid, fcurrencyid, famountfor, famountlocal) VALUES
  (1, 1, 1, 2, 1001, 501, 1, 100, 100), (2, 1, 1, 2, 1001, 502, 1, 40, 40), (3, 1, 1, 2, 1001, 501, 2, 10, 70),
  (4, 1, 1, 2, 1002, 0, 1, 50, 50), (5, 1, 1, 2, 1003, 0, 1, 60, 60), (6, 2, 1, 2, 1001, 0, 1, 5, 5),
  (7, 1, 1, 2, 1004, 0, 1, 9, 9), (8, 4, 1, 2, 1001, 0, 1, 3, 3);
-- Row 3's reciprocal record 901 had 6 USD (42 local) written off against record 902, which that cleared.
UPDATE t_gl_initacccurrent SET freciprocalrecordid = 901 WHERE fid = 3;
INSERT INTO t_gl_acccurrent (fid, forgid, fbooktypeid, faccountid, fcurrencyid, famountfor, famount, famountbalfor, famountbal, fstatus) VALUES
  (901, 1, 1, 1001, 2, 10, 70, 4, 28, '1'), (902, 1, 1, 1001, 2, -6, -42, 0, 0, '2');
INSERT INTO t_gl_reciprocal_log (fid, forgid, fbooktypeid, fbuyerentryid, fwriteoffentryid, fwriteofffor, fwriteofflocal) VALUES (1, 1, 1, 901, 902, 6, 42);
-- Beginning balances: in 202402 Receivables has two rows of group 502 (summed on import); 202401 must not count.
INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, fperiodid, faccountid, fassgrpid, fcurrencyid, fbeginfor, fbeginlocal) VALUES
  (1, 1, 1, 202402, 1001, 501, 1, 300, 300), (2, 1, 1, 202402, 1001, 502, 1, 100, 100), (3, 1, 1, 202402, 1001, 502, 1, 20, 20),
  (4, 1, 1, 202402, 1001, 501, 2, 10, 70), (5, 1, 1, 202401, 1001, 501, 1, 999, 999), (6, 1, 1, 202402, 1003, 0, 1, 80, 80);
