package com.example.imc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import hostserver.HostServer;

/**
 * The host server stand-in on a free port with the given registrations, Url pointed at it, and
 * the app's AsyncTasks held until runTasks.
 */
public class TestHost extends ExternalResource {
    HostServer server;
    private Path data;
    private final PausedExecutorService tasks = new PausedExecutorService();

    void start(String... registrations) throws IOException {
        data = Files.createTempFile("registrations", ".txt");
        Files.write(data, Arrays.asList(registrations));
        server = new HostServer(data, 0);
        Url.base = "http://localhost:" + server.start() + "/";
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** Runs the AsyncTasks started so far, then what they hand back to the main thread. */
    void runTasks() {
        tasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
            data.toFile().delete();
        }
    }
}
