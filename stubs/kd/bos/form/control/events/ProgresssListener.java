// Stand-in for the host platform: polled by a running progress bar.
package kd.bos.form.control.events;

public interface ProgresssListener {
    void onProgress(ProgressEvent e);
}
