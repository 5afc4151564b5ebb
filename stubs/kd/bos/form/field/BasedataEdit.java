// Stand-in for the host platform: the edit control of a basedata field.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class BasedataEdit extends Control {
}
