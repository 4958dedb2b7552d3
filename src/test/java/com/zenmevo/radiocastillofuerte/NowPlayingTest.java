package com.zenmevo.radiocastillofuerte;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import station.StationServer;

/** Job 2: the now-playing title, asked of the station stand-in at once and every 10 s. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTheStationsTitleAndFollowsItEveryTenSeconds() throws Exception {
        Path title = folder.newFile().toPath();
        Files.writeString(title, "Castillo fuerte es nuestro Dios\n");
        HttpsServer station = StationServer.start(title, folder.newFile().toPath());
        try {
            TextView text = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tituloHimno);
            awaitText(text, "Castillo fuerte es nuestro Dios");

            Files.writeString(title, "Cuán grande es Él\n");
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            awaitText(text, "Cuán grande es Él");
        } finally {
            station.stop(0);
        }
    }

    @Test
    public void showsTheErrorWhenTheStationIsDown() throws Exception {
        TextView text = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tituloHimno);
        awaitText(text, "Error: No se puede obtener la información de la canción");
    }

    /** Volley answers on its own threads and delivers on the main looper, which the test runs. */
    static void awaitText(TextView text, String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !expected.contentEquals(text.getText()); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(expected, text.getText().toString());
    }
}
