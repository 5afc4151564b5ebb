// Stand-in for the host platform: hears clicks on a grid's hyperlink cells.
package kd.bos.form.control.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}
