// Stand-in for the host platform: a text shown to the user.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class LocaleString implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String text;

    public LocaleString(String text) {
        this.text = text;
    }

    public String getLocaleValue() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
