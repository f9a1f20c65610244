/*
 * Shows the actions for one song in a small sheet: play, play next, download, pause, delete and
 * share. onCreate fills in the title, artist and cover and wires each button. It also subscribes
 * to the song's download events, so setupView redraws the buttons whenever a download starts,
 * finishes, fails or is canceled. Most actions hand their work to the shared ActivityMain.main or
 * to the music service and then close the sheet. onDestroy removes the listeners it collected, so
 * the song stops calling into a finished screen.
 */
package com.fenvilio.mp3;

import Classes.DownloadedClassAdapter;
import Classes.Song;

import Events.Event;

import Interfaces.EventHandler;

import Listner_you.Listner;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * Option sheet for one song. The caller sets the static song, and Songs for play, before starting
 * it. onCreate reads song without a null check, and onDestroy clears both once the sheet is
 * finished; a sheet that the system recreates keeps them.
 */
public class ActivityOptions extends AppCompatActivity {
    public static Song song;
    public  static List<Song> Songs;
    /**
     * Handles returned by addEventListner, kept so that onDestroy can remove every subscription
     * made in onCreate.
     */
    public List<Listner> listners = new ArrayList<Listner>();
    boolean tutoShowed=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
           // Any exception from hiding the title bar is ignored, so the sheet still opens.
           requestWindowFeature(Window.FEATURE_NO_TITLE);
        }catch (Exception ex){}
        setContentView(R.layout.option_layout);

        // The cover loads only for a non-empty URL, and the placeholder shows while it loads.
        if(song.img!=null&&!song.img.equals("")) {
            Ion.with(this)
                    .load(song.img)
                    .withBitmap()
                    .placeholder(R.drawable.profile_holder)
                    .intoImageView((ImageView) findViewById(R.id.imageView3));
        }
        ((TextView)findViewById(R.id.textView5)).setText(song.title);
        ((TextView)findViewById(R.id.textView6)).setText(song.artist);

        findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing raises a downloadCanceled event, but the sheet closes right after it.
                song.pauseDownloading();
                finish();
            }
        });
        findViewById(R.id.play_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a running service, the tap only closes the sheet.
                if(myMusicService.service!=null){
                    myMusicService.service.play_next_song=song;
                }
                finish();
            }
        });

        listners.add(song.eventObj.addEventListner("downloadFinished",new EventHandler() {
            @Override
            public void callback(Event event) {
                setupView();
            }
        }));
        listners.add(song.eventObj.addEventListner("downloadFaild",new EventHandler() {
            @Override
            public void callback(Event event) {
                setupView();
            }
        }));
        listners.add(song.eventObj.addEventListner("downloadStart",new EventHandler() {
            @Override
            public void callback(Event event) {
                setupView();
            }
        }));
        listners.add(song.eventObj.addEventListner("downloadCanceled",new EventHandler() {
            @Override
            public void callback(Event event) {
                setupView();
            }
        }));

        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, the tap stops here after the toast.
                if(!ActivityMain.main.checkPermission(ActivityOptions.this)) {
                    Toast.makeText(ActivityOptions.this,"Accept permissions",Toast.LENGTH_LONG).show();
                    return;
                }
                // ActivityMain.main is passed as the download's activity, so progress and
                // completion keep posting to it after this sheet closes. The download screen is
                // selected before the sheet finishes.
                DownloadedClassAdapter.addSong(ActivityOptions.song,ActivityMain.main);
                ActivityMain.main.selectDownload();
                finish();
                ActivityMain.main.showInter();
                ActivityMain.main.showRateUs();
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is a string resource followed by a store link built from this
                // app's package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.download_mp3_music)+" https://play.google.com/store/apps/details?id="+getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                finish();
            }
        });
        setupView();

        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Songs is the queue handed to the player together with the chosen song.
                ActivityMain.main.playSong(ActivityOptions.Songs, song);
                finish();
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The song is captured before finish because onDestroy clears the static song when
                // the sheet is finishing, and the dialog's confirm runs later.
                final Song sn=song;

                finish();

                // The dialog is shown on the main activity because this sheet is already
                // finishing.
                final SweetAlertDialog s=new SweetAlertDialog(ActivityMain.main, SweetAlertDialog.WARNING_TYPE);
                s.setCancelable(true);
                s.setCancelText(getString(R.string.cancel));
                        s.setConfirmText(getString(R.string.ok_delete));
                 s.setContentText(getString(R.string.delete_msg))
                        .setTitleText(getString(R.string.delete_title))

                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                               // A false result keeps the dialog open and turns it into an error
                               // message.
                               if(sn.delete()){
                                 sDialog.dismiss();
                               }else {
                                  sDialog.setTitleText(getString(R.string.error));
                                   sDialog.setContentText(getString(R.string.error_msg));
                                   sDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                               }

                            }
                        });
                s.show();
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startTuto();
            }
        }, 300);

    }

    void startTuto(){


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted result for request code 1 replays the download tap, which checks the permission
        // again before adding the song; a refusal is not asked again.
        if(requestCode==1&&grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
            findViewById(R.id.download).callOnClick();
        }
    }

    /**
     * The download, pause and delete rows are first made visible, except download while downloads
     * are blocked. One branch then hides rows by state, checked in this order: downloaded,
     * downloading, phone song, other. For example, a song whose download failed is neither
     * downloaded nor downloading, so it falls to the last branch. There delete stays visible
     * because EntredDownloadProcess is still true.
     */
    public void setupView(){
        if(!ActivitySplash.downloadsBlocked) {
            findViewById(R.id.download).setVisibility(View.VISIBLE);
            findViewById(R.id.download_separator).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.pause).setVisibility(View.VISIBLE);
        findViewById(R.id.pause_separator).setVisibility(View.VISIBLE);
        findViewById(R.id.delete).setVisibility(View.VISIBLE);
        findViewById(R.id.delete_separator).setVisibility(View.VISIBLE);
        if(song.downloaded){
            findViewById(R.id.download).setVisibility(View.GONE);
            findViewById(R.id.download_separator).setVisibility(View.GONE);
            findViewById(R.id.pause).setVisibility(View.GONE);
            findViewById(R.id.pause_separator).setVisibility(View.GONE);

            // For a downloaded song the download hint row is hidden along with the download and
            // pause rows.
            findViewById(R.id.info_sprt).setVisibility(View.GONE);
            findViewById(R.id.infoholder).setVisibility(View.GONE);
        }else if(song.downloading){

            findViewById(R.id.add_favorite).setVisibility(View.GONE);
            findViewById(R.id.favorite_separatore).setVisibility(View.GONE);
            findViewById(R.id.delete).setVisibility(View.GONE);
            findViewById(R.id.delete_separator).setVisibility(View.GONE);
            findViewById(R.id.info_sprt).setVisibility(View.GONE);
            findViewById(R.id.infoholder).setVisibility(View.GONE);
        }else if(song.isPhoneSong){
            findViewById(R.id.download).setVisibility(View.GONE);
            findViewById(R.id.download_separator).setVisibility(View.GONE);
            findViewById(R.id.pause).setVisibility(View.GONE);
            findViewById(R.id.pause_separator).setVisibility(View.GONE);
            findViewById(R.id.delete).setVisibility(View.GONE);
            findViewById(R.id.delete_separator).setVisibility(View.GONE);
            findViewById(R.id.add_favorite).setVisibility(View.GONE);
            findViewById(R.id.favorite_separatore).setVisibility(View.GONE);
            findViewById(R.id.info_sprt).setVisibility(View.GONE);
            findViewById(R.id.infoholder).setVisibility(View.GONE);
        }else {
            findViewById(R.id.add_favorite).setVisibility(View.GONE);
            findViewById(R.id.favorite_separatore).setVisibility(View.GONE);
            // Delete appears for an entry that is not downloading only if it once started a
            // download, such as one that was paused or failed.
            if(!song.EntredDownloadProcess) {
                findViewById(R.id.delete).setVisibility(View.GONE);
                findViewById(R.id.delete_separator).setVisibility(View.GONE);
            }
            findViewById(R.id.pause).setVisibility(View.GONE);
            findViewById(R.id.pause_separator).setVisibility(View.GONE);
        }
        // The hint row stays hidden once it has been tapped, which is remembered by the stored
        // preference value 1.
        if(prefloader.LoadPref("download_info_clicked",this)==1||ActivitySplash.downloadsBlocked){
            findViewById(R.id.info_sprt).setVisibility(View.GONE);
            findViewById(R.id.infoholder).setVisibility(View.GONE);
        }
        findViewById(R.id.infoholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.info_sprt).setVisibility(View.GONE);
                findViewById(R.id.infoholder).setVisibility(View.GONE);
                prefloader.SavePref("download_info_clicked","1",ActivityOptions.this);
            }
        });
        // Blocked downloads override every branch above and hide the download row even for a song
        // that is still downloading.
        if(ActivitySplash.downloadsBlocked){
            findViewById(R.id.download).setVisibility(View.GONE);
            findViewById(R.id.download_separator).setVisibility(View.GONE);
            findViewById(R.id.info_sprt).setVisibility(View.GONE);
            findViewById(R.id.infoholder).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // removeEventListner gets the whole handle list, and any exception during cleanup is
            // ignored.
            if(song!=null&&song.eventObj!=null) {
                song.eventObj.removeEventListner(listners);
            }
        }catch (Exception ex){}
        try {
            listners.clear();
            listners=null;
            if(isFinishing()) {
                song=null;
                Songs=null;
            }


        }catch (Exception ex){}
    }
}
