// Stand-in for the host platform: the kinds of background task.
package kd.bos.ext.fi.thread;

public enum TaskType {
    GL_ACCOUNT_CURRENT_END_INIT
}
