/*
 * Stand-in for JcPlayer's player view (com.example.jean.jcplayer), which no registry here serves:
 * the current track's title and a play/pause control over Android's MediaPlayer, and a playback
 * notification.
 */
package com.example.jean.jcplayer.view;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.example.jean.jcplayer.model.JcAudio;

import java.io.IOException;
import java.util.List;

/**
 * This has only a title and a play/pause button. JcPlayer's own view also has next and previous
 * buttons and a seek bar.
 */
public class JcPlayerView extends LinearLayout {

    private static final String CHANNEL_ID = "jcplayer";
    private static final int NOTIFICATION_ID = 100;

    private final TextView titleView;
    private final Button playPauseButton;
    private List<JcAudio> playlist;
    private JcPlayerManagerListener listener;
    private MediaPlayer mediaPlayer;
    private JcAudio currentAudio;
    private boolean prepared;

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(16, 16, 16, 16);
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        playPauseButton = new Button(context);
        playPauseButton.setText("Play");
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });
        addView(playPauseButton);
    }

    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    public void initPlaylist(List<JcAudio> playlist, JcPlayerManagerListener listener) {
        this.playlist = playlist;
        this.listener = listener;
    }

    public void playAudio(final JcAudio audio) {
        kill();
        currentAudio = audio;
        titleView.setText(audio.getTitle());
        playPauseButton.setText("Pause");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                prepared = true;
                player.start();
                if (listener != null) {
                    listener.onPlaying(audio);
                }
            }
        });
        try {
            mediaPlayer.setDataSource(audio.getPath());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("JcPlayerView", "cannot play " + audio.getPath(), e);
        }
    }

    private void togglePlayPause() {
        if (mediaPlayer == null) {
            if (currentAudio != null) {
                playAudio(currentAudio);
            }
        } else if (!prepared) {
            return;
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setText("Play");
        } else {
            mediaPlayer.start();
            playPauseButton.setText("Pause");
        }
    }

    /** Stops playback and releases the player. */
    public void kill() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
            playPauseButton.setText("Play");
        }
    }

    /** Posts a notification with the current track's title; nothing while no track was chosen. */
    public void createNotification(int iconResource) {
        if (currentAudio == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(getContext(), CHANNEL_ID)
                .setSmallIcon(iconResource)
                .setContentTitle(currentAudio.getTitle())
                .setContentText(mediaPlayer != null && mediaPlayer.isPlaying() ? "Playing" : "Paused")
                .build());
    }
}
