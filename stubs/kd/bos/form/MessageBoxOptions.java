// Stand-in for the host platform: the buttons of a confirm.
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel, YesNo
}
