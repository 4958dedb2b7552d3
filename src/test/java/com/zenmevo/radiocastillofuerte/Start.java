/*
 * Runs the app for a person at a console: run() starts StationServer on the files named by the
 * system properties "title" and "stream", opens MainActivity, and turns typed letters into button
 * taps or notification action sends. After each round it advances the main looper by the
 * wall-clock time that has passed, delivers the recorded service intents, and prints a one-line
 * summary of the screen when that summary changes. deliver() and the static service field are
 * shared with PlaybackTest, which relies on them to do the system's part with started and stopped
 * services.
 */
package com.zenmevo.radiocastillofuerte;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import station.StationServer;

/**
 * The start: MainActivity under Robolectric as a user would run it, beside the station stand-in
 * (see README). Robolectric only records startService, stopService and PendingIntent sends; deliver()
 * does the system's part with them, here and in the tests. Not a test itself.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static ServiceController<RadioService> service;

    /** Hands each started-service intent to RadioService, creating it first, and a stop to its destroy. */
    static void deliver() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each getNextStartedService() call removes one recorded intent, so the loop delivers
        // every pending start in the order it was sent.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (service == null) {
                // The first intent both builds the service and, on the next line, reaches
                // onStartCommand, like a cold start.
                service = Robolectric.buildService(RadioService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 0);
        }
        // The stopped-service record is consumed even when no service exists, and it is checked
        // after the starts, so a start and a stop in one batch end with no service.
        if (app.getNextStoppedService() != null && service != null) {
            service.destroy();
            service = null;
        }
    }

    @Test
    public void run() throws Exception {
        HttpsServer station = StationServer.start(Paths.get(System.getProperty("title")), Paths.get(System.getProperty("stream")));
        BlockingQueue<String> typed = new LinkedBlockingQueue<>();
        // readLine blocks, so the input is read on its own thread and handed over through the
        // queue; at the end of input or on an error, "q" ends the main loop.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) typed.add(line.trim());
            } catch (Exception ignored) {
            }
            typed.add("q");
        });
        // As a daemon thread, the reader's blocked read does not keep the JVM alive after run()
        // returns.
        reader.setDaemon(true);
        reader.start();
        System.out.println("Type b (tap the play/pause button), p (tap Pausar), r (tap Reproducir) or q (leave).");

        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        String shown = "";
        long clock = System.currentTimeMillis();
        // The first pass uses "" and only idles. poll returns null after 100 ms with no input, and
        // every comparison puts the literal first, so a null line does nothing.
        for (String line = ""; !"q".equals(line); line = typed.poll(100, TimeUnit.MILLISECONDS)) {
            if ("b".equals(line)) {
                activity.get().findViewById(R.id.playButton).performClick();
            } else if (("p".equals(line) || "r".equals(line)) && service != null) {
                Notification notification = shadowOf(service.get()).getLastForegroundNotification();
                notification.actions[line.equals("p") ? 0 : 1].actionIntent.send();
            }
            long now = System.currentTimeMillis();
            // For example, a round that waited the full 100 ms advances the looper by about 100
            // ms, so the 10 s title poll runs in real time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            // Delivering after idling lets starts recorded by this round's click or by looper
            // tasks reach the service in the same round.
            deliver();
            String screen = screen(activity.get());
            if (!screen.equals(shown)) System.out.println(shown = screen);
        }
        activity.get().finish();
        activity.pause().stop().destroy();
        // Delivers the stop recorded on leaving, so the last printed screen shows no notification.
        deliver();
        System.out.println(screen(activity.get()));
        station.stop(0);
    }

    private static String screen(MainActivity activity) {
        String screen = "title: " + ((TextView) activity.findViewById(R.id.tituloHimno)).getText()
                + " | button: " + ((TextView) activity.findViewById(R.id.playButton)).getText();
        // Without a service, or after it leaves the foreground, there is no notification to
        // describe, and the player is not read.
        if (service == null || shadowOf(service.get()).isForegroundStopped()) return screen + " | no notification";
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        screen += " | notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " [";
        for (Notification.Action action : notification.actions) screen += " " + action.title;
        // The array maps ExoPlayer's playback states 1 to 4 (idle, buffering, ready, ended) to
        // words; index 0 is unused.
        return screen + " ] | player: " + (service.get().isPlaying() ? "playing" : "paused")
                + ", " + new String[] {"", "idle", "buffering", "ready", "ended"}[service.get().getPlayer().getPlaybackState()];
    }
}
