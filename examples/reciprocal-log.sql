-- Two orgs: org 1 has ended the reciprocal initialisation of two accounts (from periods 202402 and 202403), org 2 has not.
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'HQ', 'Head office'), (2, 'BR', 'Branch');
INSERT INTO t_bos_orgview (fid, fnumber, fname) VALUES (1, '01', 'Accounting view');
INSERT INTO t_bd_booktype (fid, fnumber, fname) VALUES (1, 'MAIN', 'Main book');
INSERT INTO t_bd_accounttable (fid, fnumber, fname, fenable, fstatus) VALUES (1, 'T01', 'Standard chart', '1', 'C');
INSERT INTO t_bd_periodtype (fid, fnumber, fname) VALUES (1, 'M', 'Monthly');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodtypeid, fperiodyear, fbegindate, fenddate) VALUES
  (202401, '202401', '2024-01', 1, 2024, '2024-01-01', '2024-01-31'),
  (202402, '202402', '2024-02', 1, 2024, '2024-02-01', '2024-02-29'),
  (202403, '202403', '2024-03', 1, 2024, '2024-03-01', '2024-03-31');
INSERT INTO t_gl_reci_init_state (fid, forgid, fbooktypeid, faccounttableid, faccountid, fendinitperiod, fisendinit) VALUES
  (1, 1, 1, 1, 1122, 202403, '1'),
  (2, 1, 1, 1, 2202, 202402, '1'),
  (3, 2, 1, 1, 1122, 0, '0');
