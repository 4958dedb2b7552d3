/*
 * Drives MainActivity and RadioService through opening the app, the play/pause button, the two
 * notification actions, a failed stream and leaving. Robolectric only records service starts,
 * stops and PendingIntent sends, so Start.deliver() follows each step that must reach the service.
 * The first delivery creates RadioService and runs onStartCommand with each recorded intent, and a
 * recorded stop destroys the service. Start.service is static and shared by every test, so @After
 * destroys and clears it; otherwise the next test's deliver() would reuse a stale service.
 */
package com.zenmevo.radiocastillofuerte;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Handler;
import android.widget.Button;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.sun.net.httpserver.HttpsServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowService;

import station.StationServer;

/**
 * Opening the app, the play/pause button, the notification's actions and leaving, with
 * Start.deliver() doing the system's part as the start does.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopService() {
        // The null check covers tests that never deliver, and those where a delivered stop has
        // already cleared the field.
        if (Start.service != null) Start.service.destroy();
        Start.service = null;
    }

    /**
     * Assumes that setup() records a service start; if it records none, Start.service stays null
     * and get() throws.
     */
    private static RadioService launch(ActivityController<MainActivity> activity) {
        activity.setup();
        Start.deliver();
        return Start.service.get();
    }

    @Test
    public void openingTheAppPlaysTheStationInTheForeground() {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class);
        RadioService service = launch(activity);

        assertEquals("Pause", ((Button) activity.get().findViewById(R.id.playButton)).getText().toString());
        assertNotNull(activity.get().findViewById(R.id.tituloHimno));
        assertTrue(service.isPlaying());
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel("RadioChannelId"));
        ShadowService foreground = shadowOf(service);
        // Actions are checked by index: 0 is Pausar and 1 is Reproducir, and the later tests and
        // Start.run rely on this order.
        assertEquals(1, foreground.getLastForegroundNotificationId());
        Notification notification = foreground.getLastForegroundNotification();
        assertEquals("RadioChannelId", notification.getChannelId());
        assertEquals("Reproduciendo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Emisora Ejemplo", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Pausar", notification.actions[0].title.toString());
        assertEquals("Reproducir", notification.actions[1].title.toString());
    }

    @Test
    public void playButtonPausesAndResumesThePlayingService() {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class);
        RadioService service = launch(activity);
        Button button = activity.get().findViewById(R.id.playButton);

        button.performClick();
        Start.deliver();
        assertEquals("Play", button.getText().toString());
        assertFalse(service.isPlaying());

        button.performClick();
        Start.deliver();
        assertEquals("Pause", button.getText().toString());
        assertTrue(service.isPlaying());
    }

    @Test
    public void playButtonWithNoServiceSendsPlay() {
        Button button = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.playButton);
        // Drops the start that setup() recorded, so the next recorded start is the one from the
        // click; nothing is delivered, so no service exists.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        button.performClick();
        assertEquals("ACTION_PLAY", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        // The label changes to Pause as soon as the intent is sent, without waiting for a running
        // service.
        assertEquals("Pause", button.getText().toString());
    }

    @Test
    public void notificationActionsPauseAndResumeTheSamePlayer() throws Exception {
        RadioService service = launch(Robolectric.buildActivity(MainActivity.class));
        SimpleExoPlayer player = service.getPlayer();
        Notification.Action[] actions = shadowOf(service).getLastForegroundNotification().actions;

        actions[0].actionIntent.send();
        Start.deliver();
        assertFalse(service.isPlaying());
        // A restart with a null intent, as after the system recreates a sticky service, must
        // return START_STICKY and must not resume playback.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 0));
        assertFalse(service.isPlaying());

        actions[1].actionIntent.send();
        Start.deliver();
        assertTrue(service.isPlaying());
        // Resuming must reuse the player that was paused, not build a new one.
        assertSame(player, service.getPlayer());
    }

    @Test
    public void reproducirAfterTheStreamFailsPreparesThePlayerAgain() throws Exception {
        Path stream = folder.newFile().toPath();
        // The server answers both /currentsong and /stream with this file, so the player receives
        // bytes that are not audio and fails.
        Files.writeString(stream, "no audio");
        HttpsServer station = StationServer.start(stream, stream);
        try {
            RadioService service = launch(Robolectric.buildActivity(MainActivity.class));
            // Waits up to about 10 s of real time, moving the looper 100 ms per round, until the
            // player reports its error.
            for (int i = 0; i < 100 && service.getPlayer().getPlayerError() == null; i++) {
                Thread.sleep(100);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(Player.STATE_IDLE, service.getPlayer().getPlaybackState());

            shadowOf(service).getLastForegroundNotification().actions[1].actionIntent.send();
            Start.deliver();
            // Reproducir on an idle, failed player must prepare it again, so the state moves from
            // STATE_IDLE to STATE_BUFFERING.
            assertEquals(Player.STATE_BUFFERING, service.getPlayer().getPlaybackState());
        } finally {
            station.stop(0);
        }
    }

    @Test
    public void leavingStopsTitlePollingAndTheService() throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class);
        RadioService service = launch(activity);
        // Reflection reads MainActivity's private fields by name, so renaming handler or
        // updateRunnable breaks this test.
        Handler handler = (Handler) field(activity.get(), "handler");
        Runnable poll = (Runnable) field(activity.get(), "updateRunnable");
        assertTrue(handler.hasCallbacks(poll));

        activity.pause().stop().destroy();
        // Delivers the stop that leaving records: the service is destroyed and Start.service
        // becomes null, while the local reference can still be queried.
        Start.deliver();
        assertFalse(handler.hasCallbacks(poll));
        assertNull(Start.service);
        assertNull(service.getPlayer());
        assertFalse(service.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses, and
        // throws NoSuchFieldException when the name is absent.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
