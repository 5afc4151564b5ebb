package kd.fi.gl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import kd.bos.stub.Console;
import kd.bos.stub.Store;

/** Starts the stand-in host as the console does, on a data file from src/test/resources. */
public final class Host {
    private Host() {
    }

    public static Console start(String dataFile) throws IOException {
        Store.reset();
        try (InputStream in = Host.class.getResourceAsStream("/" + dataFile)) {
            Store.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return new Console();
    }
}
