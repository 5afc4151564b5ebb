package kd.fi.gl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kd.bos.stub.Console;
import kd.bos.stub.Store;

/** Starts the stand-in host as the console does, on a data file from src/test/resources, and runs commands on it. */
public abstract class Host {
    protected Console console;

    public static Console start(String dataFile) throws IOException {
        // The store is emptied so each start holds only the data file.
        Store.reset();
        // The file is read from the classpath root, for example "/reciprocal-writeoff.sql".
        try (InputStream in = Host.class.getResourceAsStream("/" + dataFile)) {
            Store.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return new Console();
    }

    protected List<String> run(String command) {
        // console must be set by start before any command is run.
        return console.exec(command);
    }

    protected static void assertHas(List<String> out, String... lines) {
        for (String line : lines) {
            // Each line must match a whole output line. Order does not matter.
            assertTrue(out.contains(line), line + " in " + out);
        }
    }
}
