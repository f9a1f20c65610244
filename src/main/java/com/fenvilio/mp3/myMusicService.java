package com.fenvilio.mp3;

import Classes.PlayerState;
import Classes.Song;

import Events.MyEventObj;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays songs from a list with one MediaPlayer. Listeners on eventObj get "playSong" (the Song,
 * when it starts preparing), "onPlay", "onPause", "playingProgress" (a Long of milliseconds, about
 * once a second while playing), "onCompletion" and "onError".
 */
public class myMusicService extends Service {
    public static myMusicService service;
    public static MyEventObj eventObj = new MyEventObj();

    public Song CurrentSong;
    public PlayerState state = PlayerState.pause;
    public MediaPlayer player;
    /**
     * Chosen with "Play next": played after the current song, before the rest of the list.
     */
    public Song play_next_song;
    List<Song> songs = new ArrayList<>();
    /** Position in songs; a "Play next" song leaves it where it is. */
    int index = -1;
    final Handler handler = new Handler();

    final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (state == PlayerState.playing) {
                eventObj.myCallback((long) player.getCurrentPosition(), "playingProgress");
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                resume();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = PlayerState.pause;
                eventObj.myCallback(CurrentSong, "onCompletion");
                playNext();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlayError("error " + what + "/" + extra);
                return true;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Plays song, with list as the songs that next and previous move through.
     */
    public void playSong(List<Song> list, Song song) {
        if (list != null) {
            songs = list;
        }
        index = songs.indexOf(song);
        play(song);
    }

    void play(Song song) {
        CurrentSong = song;
        state = PlayerState.preparing;
        handler.removeCallbacks(progress);
        player.reset();
        eventObj.myCallback(song, "playSong");
        try {
            player.setDataSource(song.downloaded || song.isPhoneSong ? song.path : song.stream);
            player.prepareAsync();
        } catch (Exception ex) {
            onPlayError(ex.getMessage());
        }
    }

    /**
     * The player is left waiting as while preparing: there is nothing to pause or seek until
     * another song is played.
     */
    void onPlayError(String msg) {
        Log.e("myMusicService", "cannot play " + msg);
        state = PlayerState.preparing;
        handler.removeCallbacks(progress);
        eventObj.myCallback(CurrentSong, "onError");
    }

    void resume() {
        player.start();
        state = PlayerState.playing;
        eventObj.myCallback(CurrentSong, "onPlay");
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    public void togglePausePlay() {
        if (state == PlayerState.playing) {
            player.pause();
            state = PlayerState.pause;
            eventObj.myCallback(CurrentSong, "onPause");
        } else if (state == PlayerState.pause && CurrentSong != null) {
            resume();
        }
    }

    public void seek(int ms) {
        if (state != PlayerState.preparing) {
            player.seekTo(ms);
        }
    }

    /**
     * The song chosen with "Play next" when there is one, else the list's next song; nothing after
     * the last.
     */
    public void playNext() {
        if (play_next_song != null) {
            Song next = play_next_song;
            play_next_song = null;
            play(next);
        } else if (index + 1 < songs.size()) {
            play(songs.get(++index));
        }
    }

    /**
     * The list's previous song; the first one starts again.
     */
    public void playPrev() {
        if (CurrentSong != null) {
            index = Math.max(index - 1, 0);
            play(songs.isEmpty() ? CurrentSong : songs.get(index));
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progress);
        player.release();
        service = null;
        super.onDestroy();
    }
}
