// Stand-in for the host platform: the property type of an account (bd_accountview) reference.
package kd.bos.ext.fi.entity.property;

public class AccountProp {
}
