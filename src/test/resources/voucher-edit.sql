-- Org 1's vouchers of 2024-03: 701 submitted (B), 702 saved (A), 703 audited and posted (C).
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'HQ', 'Head office');
INSERT INTO t_bd_booktype (fid, fname) VALUES (1, 'Main');
INSERT INTO t_bd_accounttable (fid, fname) VALUES (2, 'Standard chart');
INSERT INTO t_bd_periodtype (fid, fname) VALUES (1, 'Monthly');
INSERT INTO t_bd_period (fid, fnumber, fname, fperiodtypeid, fbegindate, fenddate) VALUES (202403, '202403', '2024-03', 1, '2024-03-01', '2024-03-31');
INSERT INTO t_bd_currency (fid, fnumber, fname) VALUES (1, 'CNY', 'Yuan'), (2, 'USD', 'Dollar'), (3, 'EUR', 'Euro');
-- Dollar rates change on the 15th; the euro is quoted indirectly.
INSERT INTO t_bd_exratetable (fid, fname) VALUES (1, 'Daily');
INSERT INTO t_bd_exrate (fid, fexratetableid, fcurrencyid, flocalcurrencyid, feffectdate, fexcval, fquotetype) VALUES
  (1, 1, 2, 1, '2024-03-01', 7.1, '0'), (2, 1, 2, 1, '2024-03-15', 7.2, '0'), (3, 1, 3, 1, '2024-03-01', 0.128, '1');
-- Rates follow the business date; rates may be indirect; a new row carries the row above's assist values.
INSERT INTO t_bos_sysparam (fid, fapp, forgid, fname, fvalue) VALUES
  (1, 'gl', 1, 'updaterate', 'true'), (2, 'gl', 1, 'bizdatectrlrate', 'true'), (3, 'bd', 0, 'indirectrate', 'true'), (4, 'gl', 1, 'carry.assgrp', 'true');
INSERT INTO t_bos_entityobject (fid, fnumber) VALUES (1, 'bd_customer'), (2, 'bd_accountbanks');
INSERT INTO t_bd_asstacttype (fid, fnumber, fname, fflexfield, fvaluesourceid) VALUES (1, 'CUS', 'Customer', 'f0001', 1), (2, 'BNK', 'Bank account', 'f0002', 2);
INSERT INTO t_bd_customer (fid, fnumber, fname) VALUES (7, 'C007', 'Acme'), (8, 'C008', 'Beta');
INSERT INTO t_bd_accountbanks (fid, fnumber, fname, fcurrencyid) VALUES (21, 'B21', 'Yuan account', 1), (22, 'B22', 'Dollar account', 2);
-- Receivables takes a customer and a bank account; Payables a customer, Beta by default; Sales none.
INSERT INTO t_bd_accountview (fid, fnumber, fname, fmasterid, faccounttableid, fstartdate, fenddate, faccheck, fisleaf) VALUES
  (1001, '1122', 'Receivables', 1001, 2, '2000-01-01', '2099-12-31', '1', '1'), (1002, '2202', 'Payables', 1002, 2, '2000-01-01', '2099-12-31', '1', '1'),
  (1003, '6001', 'Sales', 1003, 2, '2000-01-01', '2099-12-31', '0', '1');
INSERT INTO t_bd_accountview_checkitementry (fentryid, fid, fseq, fasstactitemid, fenaccheck, fdefvalue) VALUES
  (1, 1001, 1, 1, '1', 0), (2, 1001, 2, 2, '1', 0), (3, 1002, 1, 1, '1', 8);
INSERT INTO t_gl_assist_bd (fid, fhg, fasstype, fassval) VALUES (1, 601, 'f0001', 7), (2, 601, 'f0002', 21), (3, 602, 'f0001', 8);
-- Cash-flow item CF01 has a new version from 2024-02-29.
INSERT INTO t_gl_cashflowitem (fid, fnumber, fname, fmasterid, fstartdate, fenddate) VALUES
  (31, 'CF01', 'Sales receipts', 31, '2000-01-01', '2024-02-29'), (32, 'CF01', 'Sales receipts', 31, '2024-02-29', '2099-12-31');
INSERT INTO t_gl_voucher (fid, forgid, fbooktypeid, fperiodid, faccounttableid, fbillno, fbizdate, fbookeddate, fbillstatus, fispost, fisbudget, flocalcurid, fexratetableid, fmainstatus, fsuppstatus, fsourcetype) VALUES
  (701, 1, 1, 202403, 2, 'V001', '2024-03-05', '2024-03-05', 'B', '0', '1', 1, 1, '0', '0', '0'),
  (702, 1, 1, 202403, 2, 'V002', '2024-03-06', '2024-03-06', 'A', '0', '0', 1, 1, '0', '0', '0'),
  (703, 1, 1, 202403, 2, 'V003', '2024-03-07', '2024-03-07', 'C', '1', '1', 1, 1, '0', '0', '1');
INSERT INTO t_gl_voucher_entries (fentryid, fid, fseq, faccountid, fassgrpid, fcurrencyid, flocalrate, fexpiredate, fmaincfassgrpid, fedescription) VALUES
  (7011, 701, 1, 1001, 601, 2, 7.1, '2024-03-05', 31, 'Goods'), (7012, 701, 2, 1002, 602, 1, 1, NULL, 0, 'Fee'), (7013, 701, 3, 1003, 0, 1, 1, NULL, 0, 'Sale'),
  (7021, 702, 1, 1001, 0, 1, 1, NULL, 32, 'Goods'), (7022, 702, 2, 1002, 0, 1, 1, NULL, 0, 'Fee'),
  (7031, 703, 1, 1001, 0, 1, 1, NULL, 0, 'Goods');
-- The cashier journal checked 701's second row and 702's second; an audited notice concerns 701.
INSERT INTO t_cas_journal (fid, fvoucher, fvoucherentry, fischeck) VALUES (1, 701, 7012, '1'), (2, 702, 7022, '1');
INSERT INTO t_gl_acnotice (fid, fvoucher, fvoucherentry, fcheckstatus) VALUES (1, 701, 7011, '1');
