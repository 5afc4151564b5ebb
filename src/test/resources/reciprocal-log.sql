INSERT INTO t_bos_org (fid, fname) VALUES (1, 'Org 1'), (2, 'Org 2');
INSERT INTO t_bos_orgview (fid, fname) VALUES (1, 'View');
INSERT INTO t_bd_booktype (fid, fname) VALUES (1, 'Main');
INSERT INTO t_bd_accounttable (fid, fname) VALUES (1, 'Chart');
INSERT INTO t_bd_periodtype (fid, fname) VALUES (1, 'Monthly');
INSERT INTO t_bd_period (fid, fname, fperiodtypeid) VALUES (11, 'P1', 1), (12, 'P2', 1), (13, 'P3', 1);
-- org 1 ended two accounts' initialisation, from P3 and P2; an account of org 2 that is not ended has a period that must not count
INSERT INTO t_gl_reci_init_state (fid, forgid, fbooktypeid, faccounttableid, fendinitperiod, fisendinit) VALUES
  (1, 1, 1, 1, 13, '1'), (2, 1, 1, 1, 12, '1'), (3, 2, 1, 1, 11, '0');
