/*
 * Owns the ExoPlayer that plays the radio stream, so audio does not depend on the activity's
 * lifecycle. onCreate stores a static instance, builds the player, sets the stream, requests
 * playback and prepares it; on API 26 and later it also creates the notification channel and runs
 * in the foreground with a notification whose two buttons send ACTION_PAUSE and ACTION_PLAY back
 * to this service. onStartCommand turns those actions into playWhenReady changes, and MainActivity
 * reads state through getInstance and isPlaying. onDestroy releases the player and clears the
 * instance.
 */
package com.zenmevo.radiocastillofuerte;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class RadioService extends Service {
    private SimpleExoPlayer player;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running;
     * MainActivity checks for null before using it.
     */
    private static RadioService instance;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it is driven only by startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        player = new SimpleExoPlayer.Builder(this)
                .setTrackSelector(new DefaultTrackSelector(this))
                .setLoadControl(new DefaultLoadControl())
                .build();


        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(RADIO_STREAM_URL));
        player.setMediaItem(mediaItem);
        // Requesting playback before prepare means audio starts on its own once enough of the
        // stream is buffered.
        player.setPlayWhenReady(true); // Establecer playWhenReady a true aquí
        player.prepare();


        // Below API 26 no channel is created and startForeground is not called, so the service
        // runs as a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Crea un canal de notificación para la reproducción de audio.
            NotificationChannel channel = new NotificationChannel(
                    "RadioChannelId", "Radio Channel", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            // Crea una notificación para indicar que el servicio en segundo plano está en ejecución.
            Notification notification = createNotification("Título de la canción");
            // With MainActivity's NOTIFICATION_ID, a notify() from the activity replaces
            // this notification.
            startForeground(MainActivity.NOTIFICATION_ID, notification);
        }
    }

    /**
     * Reports the requested state rather than audible output, and false once onDestroy has nulled
     * the player.
     */
    public boolean isPlaying() {
        if (player != null) {
            return player.getPlayWhenReady();
        }
        return false;
    }
    public static RadioService getInstance() {
        return instance;
    }

    public SimpleExoPlayer getPlayer() {
        return player;

    }

    private static final String RADIO_STREAM_URL = "https://ssl.aloncast.com:1665/stream?";

    /**
     * Both PendingIntents use request code 0 but carry different actions, so the system treats
     * them as distinct and the pause button does not take over the play button's intent.
     * FLAG_IMMUTABLE is required for PendingIntents on API 31 and later.
     */
    private Notification createNotification(String songTitle) {
        Log.d("RadioService", "createNotification() está siendo llamado.");

        Intent pauseIntent = new Intent(this, RadioService.class);
        pauseIntent.setAction("ACTION_PAUSE");
        PendingIntent pausePendingIntent = PendingIntent.getService(
                this,
                0,
                pauseIntent,
                PendingIntent.FLAG_IMMUTABLE
        );

        Intent playIntent = new Intent(this, RadioService.class);
        playIntent.setAction("ACTION_PLAY");
        PendingIntent playPendingIntent = PendingIntent.getService(
                this,
                0,
                playIntent,
                PendingIntent.FLAG_IMMUTABLE
        );


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "RadioChannelId")
                    .setSmallIcon(R.drawable.radiocastillofuertelogo)
                    .setContentTitle("Reproduciendo")
                    .setContentText("Emisora Ejemplo")
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .addAction(android.R.drawable.ic_media_pause, "Pausar", pausePendingIntent)
                    .addAction(android.R.drawable.ic_media_play, "Reproducir", playPendingIntent);

        return builder.build();
    }

        /**
         * A null intent arrives when the system restarts the service under START_STICKY; it, and
         * any other action, falls through without changing playback.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (intent != null) {
                if ("ACTION_PAUSE".equals(intent.getAction())) {
                    // Detiene la reproducción pausando el motor de audio.
                    if (player != null) {
                        // Pausing keeps the player prepared, so a later ACTION_PLAY resumes with
                        // the same player.
                        player.setPlayWhenReady(false);
                    }
                } else if ("ACTION_PLAY".equals(intent.getAction())) {
                    if (player != null) {
                        // After an error, such as a dropped stream, the player is idle until it is
                        // prepared again.
                        if (player.getPlaybackState() == Player.STATE_IDLE) {
                            player.prepare();
                        }
                        player.setPlayWhenReady(true);
                    }
                }
            }
            // Devuelve START_STICKY para que el servicio se reinicie si es finalizado por el sistema.
            return START_STICKY;
        }
    /**
     * Nulling player and instance makes later isPlaying and MainActivity.isRadioPlaying calls
     * return false instead of touching a released player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
        instance = null;
        // Passing true also removes the foreground notification.
        stopForeground(true); // Detiene la notificación en primer plano cuando el servicio se destruye.
    }
    }
