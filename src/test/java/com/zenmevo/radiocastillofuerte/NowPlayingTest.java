/*
 * Checks that MainActivity shows the first line that StationServer serves at /currentsong, shows
 * it again after 10 seconds of main-looper time, and shows an error text when no server is
 * running. It also checks that the title polling uses one Volley request queue, whose threads end
 * when the activity is destroyed. awaitText links these checks: it alternates real sleeps with
 * idling the paused main looper until the view shows the expected text. Each test that starts the
 * server stops it in finally, which frees port 1665 for the next test.
 */
package com.zenmevo.radiocastillofuerte;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import station.StationServer;

/** The now-playing title, asked of the station stand-in at once and every 10 s. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTheStationsTitleAndFollowsItEveryTenSeconds() throws Exception {
        // StationServer reads this file again on every request, so rewriting it later changes the
        // next answer; the second new file is an empty body for /stream.
        Path title = folder.newFile().toPath();
        Files.writeString(title, "Castillo fuerte es nuestro Dios\n");
        HttpsServer station = StationServer.start(title, folder.newFile().toPath());
        try {
            // setup() takes the activity through create, start and resume, which sends the first
            // title request at once.
            TextView text = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tituloHimno);
            awaitText(text, "Castillo fuerte es nuestro Dios");

            Files.writeString(title, "Cuán grande es Él\n");
            // Under Robolectric's paused looper this moves the fake clock forward 10 s and runs
            // the poll due by then, however little real time passes.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            awaitText(text, "Cuán grande es Él");
        } finally {
            station.stop(0);
        }
    }

    @Test
    public void showsTheErrorWhenTheStationIsDown() throws Exception {
        // No server is started here, so the title request fails and the view must show the
        // activity's error text.
        TextView text = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tituloHimno);
        awaitText(text, "Error: No se puede obtener la información de la canción");
    }

    @Test
    public void pollsThroughOneRequestQueueThatLeavingStops() throws Exception {
        // Dispatcher threads left from earlier tests in the same JVM are captured here, so that
        // only this activity's threads are counted.
        Set<Thread> before = networkDispatchers();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Thirty seconds covers several 10 s polls; if each poll built its own queue, the count
        // below would be 8 or more instead of 4.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        Set<Thread> queue = networkDispatchers();
        queue.removeAll(before);
        assertEquals(4, queue.size()); // one Volley queue has four network threads

        activity.pause().stop().destroy();
        // Each join waits at most 10 s, so a dispatcher that never stops fails the assertion
        // instead of hanging the test.
        for (Thread thread : queue) thread.join(10000);
        assertFalse(queue.stream().anyMatch(Thread::isAlive));
    }

    private static Set<Thread> networkDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).collect(Collectors.toSet());
    }

    /** Volley answers on its own threads and delivers on the main looper, which the test runs. */
    static void awaitText(TextView text, String expected) throws InterruptedException {
        // At most 100 rounds of 100 ms, about 10 s of real time; the loop leaves early on a match,
        // and the assertion below reports the last text seen.
        for (int i = 0; i < 100 && !expected.contentEquals(text.getText()); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(expected, text.getText().toString());
    }
}
