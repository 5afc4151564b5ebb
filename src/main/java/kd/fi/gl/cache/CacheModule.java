package kd.fi.gl.cache;

/** The parts of the GL that keep values in the distributed cache, each under its own keys. */
public enum CacheModule {
    /**
     * Each constant gets its own map, so keys of different modules never clash.
     */
    writeoff, reciEndInit
}
