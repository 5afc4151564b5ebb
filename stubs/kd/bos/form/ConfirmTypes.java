// Stand-in for the host platform: the kind of a confirm.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
