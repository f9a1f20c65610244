/*
 * Full-screen now-playing view that reads the current song and state from the static
 * myMusicService.service and fills in the titles, artist avatar, blurred cover and duration. It
 * then keeps these up to date through listeners registered on myMusicService.eventObj. The seek
 * bar works in whole seconds, while the service and its events work in milliseconds. The play
 * button does not call the service directly; it sends a "com.mp3App.ACTION_PLAY" broadcast, which
 * AudioPlayerBroadcastReceiver turns into togglePausePlay. Listeners are registered only if the
 * service existed when onCreate ran, and onDestroy removes them.
 */
package com.fenvilio.mp3;

import Classes.HelperClass;
import Classes.PlayerState;
import Classes.Song;

import Events.Event;

import Interfaces.EventHandler;

import Listner_you.Listner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class ActivityPlayer extends AppCompatActivity {
    ImageView PlayBtn1,prev,next,artistAvatar,Cover2;
    SeekBar seekBar;
    TextView SongTitle,ArtistTitle,ArtitstTitle2,MaxDuration,CurentDuration;
    /**
     * Handles returned by addEventListner, kept so onDestroy can unregister them in one call; this
     * stays null when the service was absent in onCreate.
     */
    public List<Listner> playerListeners;
   /**
    * Snapshot of myMusicService.service taken in onCreate. The play button and the initial fill
    * test this copy, while the seek, avatar, next and prev handlers re-read the static field at
    * click time.
    */
   myMusicService service;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requestWindowFeature has to run before setContentView; any exception is swallowed so
            // the screen still opens.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }catch(Exception ex){}
        setContentView(R.layout.activity_player);
        this.overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
        ImageView back = ((ImageView)findViewById(R.id.imageView15));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               if(fromUser){
                   // Progress is in seconds because the max is set to duration/1000, so progress
                   // 75 seeks to 75000 ms. Only user drags seek; the setProgress calls from
                   // playingProgress events arrive with fromUser false and so don't feed back into
                   // seek.
                   if(myMusicService.service!=null)myMusicService.service.seek(progress*1000);
               }

            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        artistAvatar = (ImageView) findViewById(R.id.artistAvatar);
        PlayBtn1 = (ImageView) findViewById(R.id.PlayBtn1);
        next = (ImageView)findViewById(R.id.next);
        prev = (ImageView)findViewById(R.id.prev);
        Cover2 = (ImageView)findViewById(R.id.Cover2);
        SongTitle = (TextView)findViewById(R.id.SongTitle);
        ArtitstTitle2 = (TextView)findViewById(R.id.ArtitstTitle2);
        ArtistTitle = (TextView)findViewById(R.id.ArtistTitle);
        MaxDuration = (TextView)findViewById(R.id.MaxDuration);
        CurentDuration = (TextView)findViewById(R.id.CurentDuration);

        service = myMusicService.service;

        artistAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs a search for the current artist in the main activity; the screen closes
                // whether or not a song was playing.
                if(myMusicService.service!=null&&myMusicService.service.CurrentSong!=null)
                    ActivityMain.main.search(myMusicService.service.CurrentSong.artist,false);
                finish();
            }
        });
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionNotAvailable();
            }
        });
        findViewById(R.id.repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionNotAvailable();
            }
        });
        findViewById(R.id.shuffle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionNotAvailable();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(myMusicService.service!=null) {
                    showOptionNotAvailable();
                }
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(myMusicService.service!=null){
                    showOptionNotAvailable();
                }
            }
        });
        PlayBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through a broadcast, so the same receiver path handles this button and the
                // notification controls.
                if(service!=null)
                {
                    Intent i=new Intent("com.mp3App.ACTION_PLAY");
                    sendBroadcast(i);
                }
            }
        });
        if(service!=null){
            Song s=myMusicService.service.CurrentSong;
            if(s!=null){
                SongTitle.setText(s.title);ArtitstTitle2.setText(s.artist);ArtistTitle.setText(s.artist);
               // The artist image is fetched only for a non-empty URL; a failed load falls back to
               // the placeholder drawable.
               if(s.artist_image!=null && !s.artist_image.equals("")) {
                    Ion.with(this).load(s.artist_image).withBitmap().placeholder(R.drawable.profile_holder).asBitmap()
                            .setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception e, Bitmap result) {
                                    if(e==null && result!=null){
                                        artistAvatar.setImageBitmap(result);
                                    }else{
                                        artistAvatar.setImageResource(R.drawable.profile_holder);}
                                }
                            });

                }
                if(s.img!=null && !s.img.equals("")) {
                    Ion.with(this).load(s.img).withBitmap().placeholder(R.drawable.profile_holder).asBitmap()
                            .setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception e, Bitmap result) {
                                    if(e==null && result!=null) {
                                        // The blurred bitmap is shown only if fastblur returned
                                        // one that is not recycled; a failed download clears the
                                        // cover instead.
                                        Bitmap blured = Classes.ImageUtils.fastblur(result, 0.3f, 15);
                                        if(blured!=null && !blured.isRecycled())
                                            Cover2.setImageBitmap(blured);
                                    }else{
                                        Cover2.setImageBitmap(null);}
                                }
                            });
                }else Cover2.setImageBitmap(null);
            }
            // Duration is read only in pause or playing state. The bar max is in seconds, so
            // 215000 ms gives a max of 215, and the label shows the formatted full length.
            if(myMusicService.service.state==PlayerState.pause||myMusicService.service.state==PlayerState.playing)
            {
               int durr= myMusicService.service.player.getDuration();
                seekBar.setMax(durr/1000);
                MaxDuration.setText(HelperClass.getTimeFromMillis(durr));
            }
            // In any state other than these three, the button keeps the image from the layout.
            if(myMusicService.service.state==PlayerState.pause)PlayBtn1.setImageResource(R.drawable.ic_play_bigg);
            else if(myMusicService.service.state==PlayerState.playing)PlayBtn1.setImageResource(R.drawable.ic_pause_big);
            else if(myMusicService.service.state==PlayerState.preparing)PlayBtn1.setImageResource(R.drawable.ic_loading_big);

            this.playerListeners = new ArrayList<>();
            this.playerListeners.add(myMusicService.eventObj.addEventListner("onPause", new EventHandler() {  @Override public void callback(Event e) {
                 PlayBtn1.setImageResource(R.drawable.ic_play_bigg);
            }
            }));
            this.playerListeners.add(myMusicService.eventObj.addEventListner("playingProgress", new EventHandler() {
                @Override public void callback(Event e) {
                    // The event carries a boxed long of milliseconds. For example, 75500 sets the
                    // bar to 75 and the label to the time for 75500 ms.
                    long  p=(long)e.obj; seekBar.setProgress((int) (p / 1000)); CurentDuration.setText(HelperClass.getTimeFromMillis((int) p));
                }
            }));
            this.playerListeners.add(myMusicService.eventObj.addEventListner("onPlay", new EventHandler() {
                @Override public void callback(Event e) { PlayBtn1.setImageResource(R.drawable.ic_pause_big); }
            }));
            this.playerListeners.add(myMusicService.eventObj.addEventListner("playSong", new EventHandler() {
                @Override public void callback(Event e) {
                    Song s=(Song)e.obj;
                   SongTitle.setText(s.title);ArtitstTitle2.setText(s.artist);ArtistTitle.setText(s.artist);
                    // A new song shows the loading icon until an onPlay event swaps in the pause
                    // icon.
                    PlayBtn1.setImageResource(R.drawable.ic_loading_big);
                   // The length label is refreshed from player.getDuration at the moment the
                   // playSong event arrives.
                   MaxDuration.setText(""+HelperClass.getTimeFromMillis(myMusicService.service.player.getDuration()));
                       if(s.img!=null && !s.img.equals(""))
                       Ion.with(ActivityPlayer.this).load(s.img).withBitmap().placeholder(R.drawable.profile_holder).asBitmap()
                               .setCallback(new FutureCallback<Bitmap>() {
                                   @Override public void onCompleted(Exception e, Bitmap result) {
                                       if (e == null && result != null)
                                       {
                                           Bitmap blured= Classes.ImageUtils.fastblur(result,0.3f,15);
                                           if(blured!=null && !blured.isRecycled())
                                               Cover2.setImageBitmap(blured); }
                                       else {  Cover2.setImageBitmap(null);}
                                   }
                               });
                       else {Cover2.setImageBitmap(null);}
                   // the avatar shows the artist's image, as when the screen opens
                   Ion.with(artistAvatar).placeholder(R.drawable.profile_holder).error(R.drawable.profile_holder).load(s.artist_image);

                }
            }));
            this.playerListeners.add(myMusicService.eventObj.addEventListner("onCompletion", new EventHandler() {
                @Override public void callback(Event e) {
                }
            }));
            this.playerListeners.add(myMusicService.eventObj.addEventListner("onError", new EventHandler() {
                @Override public void callback(Event e) {
                    // An error shows the loading icon rather than the play icon.
                    PlayBtn1.setImageResource(R.drawable.ic_loading_big);
                }
            }));

        }
    }
    /**
     * Dialog shared by every unfinished control. Cancel (labelled R.string.ok) closes it, and
     * confirm asks ActivityMain.main to open the rating page.
     */
    void showOptionNotAvailable(){
        SweetAlertDialog s= new SweetAlertDialog(this,SweetAlertDialog.NORMAL_TYPE);
        s.setTitleText("Feature not available yet").setContentText("Wait for the next update !\n you can support us by rating the app");
        s.setCancelText(getString(R.string.ok));
        s.setConfirmText(getString(R.string.rateus)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
               ActivityMain.main.openAppForRating();
            }
        });
        s.showCancelButton(true);
        s.show();
    }
    @Override public void onBackPressed(){
        super.onBackPressed();
        this.overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
    }
    @Override protected void onDestroy() {
        // listeners are only registered when the service was running in onCreate
        if(this.playerListeners!=null) {
            // The whole list is handed to removeEventListner. It is then cleared and nulled, so a
            // later onDestroy finds null and skips this block.
            myMusicService.eventObj.removeEventListner(this.playerListeners);
            this.playerListeners.clear();
            this.playerListeners =null;
        }
        super.onDestroy();
    }
}
