package kd.fi.gl.constant;

/** Property names of GL fields. */
public final class GLField {
    private GLField() {
    }

    /** The property that holds the id of a basedata field's value. */
    public static String id_(String fieldKey) {
        // For example, id_("account") gives "account_id", the property the model reads for the
        // account's id.
        return fieldKey + "_id";
    }
}
