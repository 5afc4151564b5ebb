// Stand-in for the host platform: what the current request does: its form (a list export task while exporting) and method.
package kd.bos.context;

public class OperationContext {
    private static final ThreadLocal<OperationContext> CURRENT = ThreadLocal.withInitial(OperationContext::new);
    private String formName;

    public static OperationContext get() {
        return CURRENT.get();
    }

    /**
     * Always null in this stub, unlike the host, which gives the current operation's method.
     */
    public String getOpMethod() {
        return null;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }
}
