// Stand-in for the host platform: what the current request does; here no request flips pages or exports.
package kd.bos.context;

public class OperationContext {
    private static final OperationContext CURRENT = new OperationContext();

    public static OperationContext get() {
        return CURRENT;
    }

    public String getOpMethod() {
        return null;
    }

    public String getFormName() {
        return null;
    }
}
