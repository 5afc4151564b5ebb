package kd.fi.gl.util;

/** The kind of permission an org lookup checks; its name is the permission item granted. */
public enum PermissonType {
    /**
     * Renaming this constant changes the permission item that is checked.
     */
    VIEW
}
