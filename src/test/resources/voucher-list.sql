-- The voucher list of org 1 (and a voucher of org 2); the user sees vouchers of both orgs.
INSERT INTO t_bos_org (fid, fnumber, fname) VALUES (1, 'HQ', 'Head office'), (2, 'BR', 'Branch'), (3, 'EX', 'Other');
INSERT INTO t_bd_booktype (fid, fname) VALUES (1, 'Main'), (2, 'Second');
INSERT INTO t_bd_accounttable (fid, fname) VALUES (2, 'Standard chart');
INSERT INTO t_bd_accountview (fid, fnumber, fname, fmasterid, faccounttableid, fstartdate, fenddate) VALUES
  (1001, '1122', 'Receivables', 1001, 2, '2000-01-01', '2099-12-31'), (1002, '2202', 'Payables', 1002, 2, '2000-01-01', '2099-12-31');
INSERT INTO t_perm_userperm (fid, fuserid, forgid, fentity, fpermitem) VALUES (1, 1, 1, 'gl_voucher', 'VIEW'), (2, 1, 2, 'gl_voucher', 'VIEW');
-- Projects are the common assist of org 1's main book: P1 kept by org 1, P2 by org 3, P3 shared.
INSERT INTO t_bd_project (fid, fnumber, fname, fuseorgid) VALUES (41, 'P1', 'Plant', 1), (42, 'P2', 'Port', 3), (43, 'P3', 'Shared', 0);
INSERT INTO t_gl_comassisttable (fid, forgid, fbooktypeid) VALUES (1, 1, 1);
INSERT INTO t_gl_comassisttable_entryentity (fentryid, fid, fseq, fkey, fvaluesource) VALUES (1, 1, 1, 'comassist1', 'bd_project');
INSERT INTO t_gl_voucher (fid, forgid, fbooktypeid, fbillno, fisbudget) VALUES
  (801, 1, 1, 'V801', '1'), (802, 1, 1, 'V802', '0'), (803, 1, 1, 'V803', '0'), (804, 2, 1, 'V804', '0');
INSERT INTO t_gl_voucher_entries (fentryid, fid, fseq, faccountid, fdebitlocal, fcreditlocal, fcomassist1id) VALUES
  (8011, 801, 1, 1001, 100, 0, 41), (8012, 801, 2, 1002, 0, 100, 42), (8021, 802, 1, 1001, 50, 0, 43), (8022, 802, 2, 1002, 0, 50, 41),
  (8031, 803, 1, 1001, 30, 0, 41), (8032, 803, 2, 1002, 0, 30, 0), (8041, 804, 1, 1001, 70, 0, 41), (8042, 804, 2, 1002, 0, 70, 43);
-- Org 2 has five vouchers: three pages of the list.
INSERT INTO t_gl_voucher (fid, forgid, fbooktypeid, fbillno, fisbudget) VALUES
  (805, 2, 1, 'V805', '0'), (806, 2, 1, 'V806', '0'), (807, 2, 1, 'V807', '0'), (808, 2, 1, 'V808', '0');
INSERT INTO t_gl_voucher_entries (fentryid, fid, fseq, faccountid, fdebitlocal, fcreditlocal, fcomassist1id) VALUES
  (8051, 805, 1, 1001, 5, 0, 43), (8061, 806, 1, 1001, 6, 0, 43), (8062, 806, 2, 1002, 0, 6, 43), (8071, 807, 1, 1001, 7, 0, 43), (8081, 808, 1, 1001, 8, 0, 43);
