/*
 * Stand-in for JcPlayer's listener (see JcPlayerView): told when a track starts to play.
 */
package com.example.jean.jcplayer.view;

import com.example.jean.jcplayer.model.JcAudio;

public interface JcPlayerManagerListener {
    void onPlaying(JcAudio audio);
}
