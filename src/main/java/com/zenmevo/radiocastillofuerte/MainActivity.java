/*
 * Plays nothing itself in the main path: it shows a play/pause button and a song-title line for a
 * radio stream whose audio runs in RadioService. onCreate starts that service, starts a
 * self-repeating Handler task that fetches the current title over HTTP with Volley every 10
 * seconds, and wires the button to send ACTION_PAUSE or ACTION_PLAY intents to the service. The
 * button reads playback state from the service's static instance through isRadioPlaying, which
 * also sets flagValue as a side effect. The SurfaceHolder callbacks, when invoked, run a separate
 * MediaPlayer on the same stream URL. onDestroy stops polling, the request queue and the service.
 */
package com.zenmevo.radiocastillofuerte;

import android.app.Notification;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

public class MainActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
    private SimpleExoPlayer player;
    private PlayerView playerView;
    /**
     * Same value as RadioService's stream URL; in this class it feeds only the MediaPlayer created
     * in surfaceCreated.
     */
    private static final String RADIO_STREAM_URL = "https://ssl.aloncast.com:1665/stream?";
    private Button playButton;
    private TextView tituloHimno;
    /**
     * Built during field initialization on the thread that constructs the activity, so posted
     * runnables run on the UI thread, where setText on the title view is allowed.
     */
    private Handler handler = new Handler();
    private UiModeManager uiModeManager;
    private boolean isPlaying = false;
    private MediaPlayer mediaPlayer;
    private Handler handlertv;
    /**
     * In milliseconds: 10000 ms gives one title request every 10 seconds.
     */
    private static final long TIEMPO_DE_ACTUALIZACION = 10000;
    private MediaSessionCompat mediaSession;
    /**
     * Package-private so RadioService passes the same id to startForeground.
     */
    static final int NOTIFICATION_ID = 1;
    private VideoView videoView;
    private Intent radioServiceIntent;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    private AudioManager audioManager;
    private Button botonplay;
    /**
     * Stays 0 until isRadioPlaying finds a running service with a player, then becomes 1 when
     * playing and 2 when paused; the click handler pauses only when it is 1.
     */
    private int flagValue;
    private RequestQueue queue;


    /**
     * Each run sends one title request and reschedules itself without waiting for the response, so
     * the loop continues until onDestroy removes it.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updatetituloHimno(tituloHimno);
            // Vuelve a programar esta misma tarea después del tiempo de actualización
            handler.postDelayed(this, TIEMPO_DE_ACTUALIZACION);
        }

    };
    /**
     * Posts a custom-layout notification on the "RadioChannelId" channel, which RadioService
     * creates on API 26 and later, under NOTIFICATION_ID with a fixed station name and an empty
     * artist line.
     */
    private void showNowPlayingNotification() {
        RemoteViews customView = new RemoteViews(getPackageName(), R.layout.notification_tv);
        // Configura los elementos de la interfaz de usuario
        customView.setTextViewText(R.id.notificationTitle, "Emisora Ejemplo");
        customView.setTextViewText(R.id.notificationArtist, "");
        Log.d("Card", "showNowPlayingNotification: ");


        // Crea y muestra la notificación
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "RadioChannelId")
                .setSmallIcon(R.drawable.logo)
                .setCustomContentView(customView)
                .setCustomBigContentView(customView)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true); // Para que la notificación no se pueda eliminar

        Notification notification = builder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // Verifica permisos antes de mostrar (solo necesario en Android 13+)
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the notification permission the built notification is dropped silently and
            // nothing is posted.
            return;
        }

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new MediaPlayer is made each time a surface is created, and its video output is bound
        // to that surface.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(holder);
        try {
            mediaPlayer.setDataSource(RADIO_STREAM_URL);
            // prepareAsync returns at once; playback begins later in onPrepared. An exception from
            // setDataSource is only printed, leaving the player unprepared and silent.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.release();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }


    /**
     * Starts the field mediaPlayer rather than the mp argument. The error listener returns false,
     * which by the MediaPlayer contract means the completion listener is then called as well.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Se llama cuando se produce un error en la reproducción
                    return false;
                }
            });

            mediaPlayer.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tituloHimno = findViewById(R.id.tituloHimno);
        uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        setContentView(R.layout.activity_main);

        playButton = findViewById(R.id.playButton);
        // Starts as "Pause" because the service's onCreate sets playWhenReady to true, so playback
        // begins as soon as the service starts.
        playButton.setText("Pause");
        // post only queues the runnable, so the first request runs after onCreate returns, by
        // which time tituloHimno has been reassigned below from the inflated layout.
        startUpdatingTituloHimno();
        tituloHimno = findViewById(R.id.tituloHimno);

        radioServiceIntent = new Intent(this, RadioService.class);
        Log.d("RadioService", "Iniciando RadioService");
        // Creates the service if it is not running; this intent has no action, so onStartCommand
        // does nothing with it and playback comes from the service's onCreate.
        startService(radioServiceIntent);

        tituloHimno = findViewById(R.id.tituloHimno);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRadioPlaying runs first and refreshes flagValue; if it returns false, && skips
                // the flag check. Example: service playing gives true and flag 1, so a pause is
                // sent; with no service running, a play intent is sent, which also creates the
                // service.
                if (isRadioPlaying() && flagValue==1) {
                    // Si la radio está reproduciéndose, pausamos el servicio.
                    Intent pauseIntent = new Intent(MainActivity.this, RadioService.class);
                    pauseIntent.setAction("ACTION_PAUSE");
                    startService(pauseIntent);
                    // The label shows the action the next click will request, not the current
                    // state.
                    playButton.setText("Play"); // Cambia el texto del botón
                } else {
                    // Si no está reproduciéndose, iniciamos el servicio.
                    Intent playIntent = new Intent(MainActivity.this, RadioService.class);
                    playIntent.setAction("ACTION_PLAY");
                    startService(playIntent);
                    playButton.setText("Pause"); // Cambia el texto del botón
                }
            }
        });


    }

    private void startUpdatingTituloHimno() {
        // Programa la primera actualización inmediatamente
        handler.post(updateRunnable);
    }

    /**
     * The first poll creates the Volley queue, and every later one (every 10 seconds) reuses it. The
     * response body is shown in the TextView exactly as received.
     */
    private void updatetituloHimno(final TextView txt) {
        final String url = "https://ssl.aloncast.com:1665/currentsong?sid=1";
        // Created on the first poll only and reused afterwards; onDestroy stops it.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Actualiza el TextView con el nuevo himno
                        if (tituloHimno != null) {

                            // Volley delivers this callback on the main thread, so the view can be
                            // updated directly.
                            tituloHimno.setText(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Maneja el error de la solicitud
                tituloHimno.setText("Error: No se puede obtener la información de la canción");
                // The title keeps this message until a later poll succeeds.
                Log.e("Error", "Error al obtener información de la canción: " + error.getMessage());
            }
        });

        queue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // stopService ends RadioService, and its onDestroy releases the ExoPlayer. Removing the
        // callbacks stops further title polling after the activity is gone, and stopping the queue
        // ends its threads.
        super.onDestroy();
        releasePlayer();
        handler.removeCallbacks(updateRunnable);
        if (queue != null) {
            queue.stop();
        }
        stopService(radioServiceIntent);
    }
    /**
     * Stops and releases the ExoPlayer held in this activity's field if one exists, then nulls it
     * so a repeat call does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
    /**
     * Returns false and leaves flagValue unchanged when the service or its player is absent.
     * Otherwise it returns the service's playWhenReady state, which is true while the stream is
     * still buffering, before any sound is heard.
     */
    private boolean isRadioPlaying() {
        Log.d("RadioService", "isRadioPlaying4" + RadioService.getInstance());
        if (RadioService.getInstance() != null && RadioService.getInstance().getPlayer() != null) {
            boolean playing = RadioService.getInstance().isPlaying();
            Log.d("RadioService", "isRadioPlaying: " + playing);
                if (playing == true){
                    flagValue=1;
                }
                if (playing == false){
                    flagValue= 2;
                }
            return playing;
        } else {
            Log.d("RadioService", "isRadioPlaying2: ");
        }
        Log.d("RadioService", "isRadioPlaying3");
        return false;
    }


}
