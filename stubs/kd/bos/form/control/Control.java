// Stand-in for the host platform: a control of an open form.
package kd.bos.form.control;

public class Control {
}
