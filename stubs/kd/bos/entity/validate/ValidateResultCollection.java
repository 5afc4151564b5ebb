// Stand-in for the host platform: the errors an operation's checks found.
package kd.bos.entity.validate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<String> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<String> getErrors() {
        return errors;
    }
}
