package kd.fi.gl.util;

/** The GL application's names. */
public final class GLApp {
    /**
     * There is a single shared instance.
     */
    public static final GLApp instance = new GLApp();

    private GLApp() {
    }

    /** The resource module of the GL form plug-ins. */
    public String formpluginModule() {
        // Form plug-in resource strings are loaded under this module.
        return "fi-gl-formplugin";
    }
}
