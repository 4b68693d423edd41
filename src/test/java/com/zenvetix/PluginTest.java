package com.zenvetix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Starts the stand-in server with the plug-in as built (plugin.yml from target/classes) and drives it by console lines. */
abstract class PluginTest {

    @TempDir
    Path root;

    Host host;
    ZenveTix plugin;

    @BeforeEach
    void startServer() throws IOException {
        host = new Host(root.toFile(), new File("target/classes"), line -> { });
        plugin = (ZenveTix) host.getPlugin();
    }

    @AfterEach
    void stopServer() {
        if (!host.isStopped()) host.stop();
    }

    /** Runs each console line and returns all they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(host.run(line)).append('\n');
        }
        return out.toString();
    }

    File data(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    /** Stops the server and starts it again on the same folder, as a restart does. */
    void restart() throws IOException {
        host.stop();
        startServer();
    }
}
