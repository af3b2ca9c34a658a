/*
 * Wraps a single MediaPlayer on the music stream, created lazily, behind class-synchronized static
 * methods. play reuses that player by resetting and preparing it synchronously. stopRingtone
 * pauses playback and also updates the play buttons kept by RtItem and the detail view.
 */
package com.ixdetro.picasso.model.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixdetro.picasso.view.ringtone.RtDetailPlayImageButton;
import com.ixdetro.picasso.view.ringtone.RtItem;

import java.io.File;

public class MPlayerManager {

    private static MPlayerManager getInstance() {
        return MediaPlayerManagerHolder.INSTANCE;
    }

    private static class MediaPlayerManagerHolder{
        public static final MPlayerManager INSTANCE = new MPlayerManager();
    }

    private MediaPlayer mPlayer;

    public static synchronized MediaPlayer getPlayer(){
        if (getInstance().mPlayer == null) {
            getInstance().mPlayer = new MediaPlayer();
            getInstance().mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        return getInstance().mPlayer;
    }

    public static synchronized boolean isPlaying(){
        return getInstance().mPlayer != null && getInstance().mPlayer.isPlaying();
    }

    /**
     * Acts only while playing, so a paused player is neither stopped nor reset.
     */
    public static synchronized void stopPlayer(){
        if (getInstance().mPlayer != null && getInstance().mPlayer.isPlaying()) {
            getInstance().mPlayer.stop();
            getInstance().mPlayer.reset();
        }
    }

    public static synchronized void pausePlayer(){
        if (getInstance().mPlayer != null && getInstance().mPlayer.isPlaying()) {
            getInstance().mPlayer.pause();
        }
    }

    /**
     * Calls start on any existing player, whatever state it is in.
     */
    public static synchronized void unPausePlayer(){
        if (getInstance().mPlayer != null) {
            getInstance().mPlayer.start();
        }
    }

    /**
     * A null file throws here, before the try in play(String) can catch it.
     */
    public static synchronized boolean play(File file){
        return play(file.getAbsolutePath());
    }

    /**
     * prepare() blocks the calling thread until the source is ready; any failure, such as an
     * unreadable path, is caught and reported as false.
     */
    public static synchronized boolean play(String path){
        try {
            MediaPlayer player = getPlayer();
            player.reset();
            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            player.start();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A playing player is paused rather than stopped, so unPausePlayer can resume it; getPlayer
     * here creates the player if none exists yet.
     */
    public static synchronized void stopRingtone(RtDetailPlayImageButton rtDetailPlayImageButton){
        if (getPlayer().isPlaying()) {
            MPlayerManager.pausePlayer();

            if (RtItem.lastPalyRtItem != null) {
                RtItem.lastPalyRtItem.getPlayBtn().setPlaying(false); // 停止
            }
        } else {
            RtItem.resetLastPlayRtItem();
        }

        if (rtDetailPlayImageButton != null) {
            rtDetailPlayImageButton.setPlaying(false);
        }
    }

}
