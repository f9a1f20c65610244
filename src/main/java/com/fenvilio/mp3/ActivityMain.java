/*
 * Main screen that shows one of three lists at a time, with a tab for each: online search results,
 * the device's music and the downloads. onCreate must run first. It binds the views, publishes the
 * activity in the static main, starts myMusicService, fills the downloads list through
 * DownloadedClassAdapter before DownloadedFragment wraps it, and queries MediaStore once for the
 * phone list. search fetches a JSON array with Ion and swaps in a new MainRecyclerAdpter, while
 * playSong hands a list to the running service and opens the player. One-time prompts, the
 * tutorial hint and the rate dialog, are remembered through prefloader flags.
 */
package com.fenvilio.mp3;

import Adapters.DownloadedRecyclerAdpter;
import Adapters.MainRecyclerAdpter;
import Adapters.PhoneSongsRecyclerAdpter;

import Classes.DownloadedClassAdapter;
import Classes.Song;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen with three sections: online search results, the phone's songs and the downloads.
 */
public class ActivityMain extends AppCompatActivity {
    /**
     * Set in onCreate so other screens can reach the latest instance; it is null before the first
     * onCreate.
     */
    public static ActivityMain main;
    /**
     * Built in onCreate around the downloads list and replaced each time the activity is created.
     */
    public static DownloadedFragment downloadedFragment;

    EditText searchInput;
    RecyclerView searchList, phoneList, downloadsList;
    TextView tabSearch, tabPhone, tabDownloads;
    /**
     * Loaded once in onCreate; showInter shows it only after loading has finished.
     */
    InterstitialAd mInterstitialAd;

    /**
     * The downloads section: DownloadedClassAdapter's list through DownloadedRecyclerAdpter.
     */
    public static class DownloadedFragment {
        /**
         * The most recently built section, set by the constructor.
         */
        public static DownloadedFragment main;
        /**
         * Wraps the list that DownloadedClassAdapter.getList returned at construction, so the
         * notify methods below only tell the view that this list changed.
         */
        final DownloadedRecyclerAdpter adapter;

        DownloadedFragment(RecyclerView view) {
            adapter = new DownloadedRecyclerAdpter(DownloadedClassAdapter.getList());
            view.setAdapter(adapter);
            main = this;
        }

        public void NotifyItemsChanged() {
            adapter.notifyDataSetChanged();
        }

        /**
         * As with any RecyclerView adapter, the item should already be gone from the list, and
         * position is its index before the removal.
         */
        public void NotifyItemRemoval(int position) {
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Published before the service, lists and listeners are set up, so code reached from them
        // can use ActivityMain.main.
        main = this;
        // playSong depends on myMusicService.service, which is assigned only in the service's own
        // onCreate.
        startService(new Intent(this, myMusicService.class));

        searchInput = (EditText) findViewById(R.id.search_input);
        searchList = (RecyclerView) findViewById(R.id.search_list);
        phoneList = (RecyclerView) findViewById(R.id.phone_list);
        downloadsList = (RecyclerView) findViewById(R.id.downloads_list);
        tabSearch = (TextView) findViewById(R.id.tab_search);
        tabPhone = (TextView) findViewById(R.id.tab_phone);
        tabDownloads = (TextView) findViewById(R.id.tab_downloads);
        // Without a layout manager a RecyclerView lays out no rows.
        for (RecyclerView list : new RecyclerView[]{searchList, phoneList, downloadsList}) {
            list.setLayoutManager(new LinearLayoutManager(this));
        }

        // The downloads list is prepared and filled before DownloadedFragment takes it from
        // getList.
        DownloadedClassAdapter.init();
        DownloadedClassAdapter.getDownloadedData(this);
        downloadedFragment = new DownloadedFragment(downloadsList);
        // The phone list is read only here, so music added later appears only after the activity
        // is created again.
        phoneList.setAdapter(new PhoneSongsRecyclerAdpter(getPhoneSongs()));

        // Any editor action, whatever its id, runs the search, and returning true consumes it.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(searchInput.getText().toString(), true);
                return true;
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchInput.getText().toString(), true);
            }
        });
        tabSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSearchInput();
            }
        });
        tabPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(phoneList, tabPhone);
            }
        });
        tabDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDownload();
            }
        });
        // The search section is the one shown at start.
        select(searchList, tabSearch);

        mInterstitialAd = new InterstitialAd(this);
        // Uses the unit id from Config once Config.adUnitsReceived is set, else the one in the
        // resources.
        mInterstitialAd.setAdUnitId(Config.adUnitsReceived ? Config.interAdUnitId : getString(R.string.inter_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The device's music from MediaStore, each song marked as a phone song with its file path.
     */
    List<Song> getPhoneSongs() {
        List<Song> songs = new ArrayList<>();
        // Only rows flagged as music are read, sorted by title. The projection order fixes the
        // column indices read below: 0 title, 1 artist, 2 album, 3 file path.
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor gives an empty list rather than an error.
        if (c == null) {
            return songs;
        }
        while (c.moveToNext()) {
            // Title, album and artist fill the constructor's first, fourth and eighth places;
            // every other place is empty.
            Song s = new Song(c.getString(0), "", "", c.getString(2), "", "", "", c.getString(1), "", "", "", "");
            s.isPhoneSong = true;
            // The service plays phone songs from this path instead of a stream address.
            s.path = c.getString(3);
            songs.add(s);
        }
        c.close();
        return songs;
    }

    /**
     * Shows list and hides the other two, and colours only tab as selected; a list outside the
     * three would leave all of them hidden.
     */
    void select(RecyclerView list, TextView tab) {
        for (RecyclerView l : new RecyclerView[]{searchList, phoneList, downloadsList}) {
            l.setVisibility(l == list ? View.VISIBLE : View.GONE);
        }
        for (TextView t : new TextView[]{tabSearch, tabPhone, tabDownloads}) {
            t.setTextColor(ContextCompat.getColor(this, t == tab ? R.color.primary : R.color.text_light));
        }
    }

    public void selectDownload() {
        select(downloadsList, tabDownloads);
    }

    /**
     * Besides switching section, focuses the box and asks for the soft keyboard so the user can
     * type at once.
     */
    public void selectSearchInput() {
        select(searchList, tabSearch);
        searchInput.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Loads the songs matching phrase into the search section. From the player (fromBox false) the
     * phrase is written into the box too.
     */
    public void search(String phrase, boolean fromBox) {
        // A null, empty or whitespace-only phrase returns before the section or the list change,
        // so earlier results stay.
        if (phrase == null || phrase.trim().equals("")) {
            return;
        }
        if (!fromBox) {
            // Typed searches already have the text in the box; other callers write it there so the
            // box matches the results.
            searchInput.setText(phrase);
        }
        select(searchList, tabSearch);
        String link;
        try {
            // The phrase is trimmed and form-encoded before Config.getSearchLink sees it, so " no
            // such song " becomes "no+such+song".
            link = Config.getSearchLink(URLEncoder.encode(phrase.trim(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch only satisfies the checked
            // exception.
            return;
        }
        Ion.with(this).load(link).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                List<Song> songs = new ArrayList<>();
                try {
                    if (e != null) {
                        // Rethrown so that a network error and a bad body both reach the toast
                        // below.
                        throw e;
                    }
                    // A body that is not a JSON array throws and also ends in the toast.
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        Song s = Song.parseSong(array.optJSONObject(i));
                        // Entries for which parseSong returns null are skipped, not shown as empty
                        // rows.
                        if (s != null) {
                            songs.add(s);
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(ActivityMain.this, R.string.search_failed, Toast.LENGTH_LONG).show();
                    // On failure the previous results stay in place.
                    return;
                }
                // True until startTuto2 stores "1"; LoadPref gives 0 for an unset key.
                boolean tuto = prefloader.LoadPref("tuto2_shown", ActivityMain.this) == 0;
                // A fresh adapter for each search; an empty array gives an empty list, with no
                // toast.
                searchList.setAdapter(new MainRecyclerAdpter(songs, tuto));
            }
        });
    }

    /**
     * Points the user at a row's options icon, once.
     */
    public void startTuto2(final View dots) {
        // Stored before the popup is shown, so the hint is offered only once even if it never
        // appears.
        prefloader.SavePref("tuto2_shown", "1", this);
        TextView hint = new TextView(this);
        hint.setText(R.string.tuto_options);
        hint.setTextColor(ContextCompat.getColor(this, R.color.text_light));
        hint.setPadding(24, 16, 24, 16);
        // The popup is focusable. With outside touches enabled, a tap elsewhere closes it, and so
        // does a tap on the text.
        final PopupWindow popup = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.primary)));
        popup.setOutsideTouchable(true);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // The row is bound before it is attached; the post runs once it is on screen.
        dots.post(new Runnable() {
            @Override
            public void run() {
                // No hint is shown once the activity is finishing.
                if (!isFinishing()) {
                    popup.showAsDropDown(dots);
                }
            }
        });
    }

    /**
     * True when the storage permission is granted; otherwise asks for it on activity with request
     * code 1.
     */
    public boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Returns false at once. The answer comes later to activity's onRequestPermissionsResult
        // with code 1, so the caller must try again after a grant.
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        return false;
    }

    public void showInter() {
        // Nothing happens while the ad is still loading or if it failed to load.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Asks once to rate the app.
     */
    public void showRateUs() {
        // The flag is saved before the dialog appears, so cancelling or dismissing it also counts
        // as asked.
        if (prefloader.LoadPref("rate_us_asked", this) == 1) {
            return;
        }
        prefloader.SavePref("rate_us_asked", "1", this);
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.rate_title))
                .setContentText(getString(R.string.rate_msg))
                .setCancelText(getString(R.string.later))
                .setConfirmText(getString(R.string.rateus))
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        openAppForRating();
                    }
                })
                .show();
    }

    /**
     * Opens the app's store page in the store app, or on the web when there is none.
     */
    public void openAppForRating() {
        try {
            // Tries the store app's scheme first. ActivityNotFoundException means no app handles
            // it, and the web page opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Plays song, with list as what comes next and before, and opens the player.
     */
    public void playSong(List<Song> list, Song song) {
        // The service keeps list for next and previous. This call needs the service started in
        // onCreate to exist already.
        myMusicService.service.playSong(list, song);
        startActivity(new Intent(this, ActivityPlayer.class));
    }
}
