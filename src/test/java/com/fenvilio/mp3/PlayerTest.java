/*
 * Drives playback end to end: each test launches the app, picks a song from a list, follows the
 * intent to the player screen and checks both that screen and the static service instance. The
 * service's state, its current song, its list and its media player are read directly, while
 * broadcasts and clicks stand in for user actions. Time passes only through the main looper, so
 * tests idle it to let queued work, progress ticks and song completion run.
 */
package com.fenvilio.mp3;

import Classes.PlayerState;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import host.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.shadows.util.DataSource.toDataSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback in myMusicService and the player screen. */
public class PlayerTest extends AppTest {
    /**
     * Matches the stream link that the stub search answer gives every song, so the service's data
     * source can be compared against it.
     */
    static final String STREAM = "http://files.songsearch.example/files/song.mp3";
    /**
     * Set by play or by following a tap; each test that touches it must open the player first.
     */
    ActivityPlayer player;

    /** Searches phrase and taps row i, which opens the player. */
    void play(String phrase, int i) throws Exception {
        launch();
        search(phrase);
        row(R.id.search_list, i).performClick();
        // follow idles the main looper before reading the started intent, so the tap's activity
        // start has been queued by then.
        player = (ActivityPlayer) device.follow();
    }

    myMusicService service() {
        return myMusicService.service;
    }

    String title() {
        return player.SongTitle.getText().toString();
    }

    int button() {
        // getCreatedFromResId returns the resource id that the drawable was inflated from, so it
        // compares directly with R.drawable constants.
        return shadowOf(player.PlayBtn1.getDrawable()).getCreatedFromResId();
    }

    void broadcast(String action) {
        device.app.sendBroadcast(new Intent(action));
        // Idling lets the receiver's work run before the test reads any state.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tappingASearchResultPlaysItsStreamInThePlayer() throws Exception {
        play("rain", 0);

        assertEquals("Summer Rain", title());
        assertEquals("Aurora Lane", player.ArtistTitle.getText().toString());
        assertEquals("Aurora Lane", player.ArtitstTitle2.getText().toString());
        assertEquals("3:20", player.MaxDuration.getText().toString());
        assertEquals(PlayerState.playing, service().state);
        assertEquals(toDataSource(STREAM), shadowOf(service().player).getDataSource());
        assertEquals(R.drawable.ic_pause_big, button());
        // Allows up to 100 steps of 20 ms for the cover to arrive over the network from the stub
        // server.
        assertTrue(device.waitFor(() -> player.Cover2.getDrawable() != null, 100));

        // Two seconds of looper time yields "0:02" and a progress of 2, so the seek bar counts in
        // whole seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0:02", player.CurentDuration.getText().toString());
        assertEquals(2, player.seekBar.getProgress());
    }

    @Test
    public void aPhoneSongPlaysFromItsFile() throws Exception {
        launch();
        main.findViewById(R.id.tab_phone).performClick();
        row(R.id.phone_list, 0).performClick();
        player = (ActivityPlayer) device.follow();

        assertEquals("Morning Walk", title());
        assertEquals(toDataSource(service().CurrentSong.path), shadowOf(service().player).getDataSource());
        assertEquals(PlayerState.playing, service().state);
    }

    @Test
    public void thePlayButtonPausesAndResumesByBroadcast() throws Exception {
        play("rain", 0);
        player.PlayBtn1.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(PlayerState.pause, service().state);
        assertEquals(R.drawable.ic_play_bigg, button());

        player.PlayBtn1.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(PlayerState.playing, service().state);
        assertEquals(R.drawable.ic_pause_big, button());
    }

    @Test
    public void nextAndPreviousBroadcastsMoveInTheList() throws Exception {
        play("love", 0);
        broadcast("com.mp3App.ACTION_NEXT");
        assertEquals("Endless Love Road", title());
        assertEquals("The Midnight Owls", player.ArtistTitle.getText().toString());
        assertEquals("Endless Love Road", service().CurrentSong.title);

        broadcast("com.mp3App.ACTION_PREVIEWS");
        assertEquals("Love Me Tender Nights", title());
        // Going back from the first song of the list keeps that song, as the repeated assertion
        // shows.
        broadcast("com.mp3App.ACTION_PREVIEWS");
        assertEquals("Love Me Tender Nights", title());
        assertEquals(PlayerState.playing, service().state);
    }

    @Test
    public void playNextComesAfterTheCurrentSongBeforeTheList() throws Exception {
        play("a", 0);
        String chosen = service().songs.get(3).title;
        // Closing the player returns to the search list, whose row options hold the play-next
        // entry.
        player.finish();
        options(R.id.search_list, 3).findViewById(R.id.play_next).performClick();

        // Every song is 200000 ms long, so waiting 201000 ms carries playback past its end: first
        // to the chosen row 3, then to index 1, after the row 0 that started playback.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Device.SONG_MS + 1000));
        assertEquals(chosen, service().CurrentSong.title);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Device.SONG_MS + 1000));
        assertEquals(service().songs.get(1), service().CurrentSong);
    }

    @Test
    public void anErrorShowsTheLoadingButtonAndStopsTheToggle() throws Exception {
        play("rain", 0);
        // After an error the state goes back to preparing, and a tap on the toggle then leaves it
        // unchanged.
        shadowOf(service().player).invokeErrorListener(1, 0);

        assertEquals(PlayerState.preparing, service().state);
        assertEquals(R.drawable.ic_loading_big, button());
        player.PlayBtn1.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(PlayerState.preparing, service().state);
    }

    @Test
    public void extrasAreNotAvailableYetAndRateUsOpensTheStore() throws Exception {
        play("rain", 0);
        for (int id : new int[]{R.id.next, R.id.prev, R.id.more, R.id.repeat, R.id.shuffle}) {
            player.findViewById(id).performClick();
            assertEquals("Feature not available yet", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        }
        // This is the dialog from the last click in the loop, whose confirm button is reused for
        // both store attempts.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("market://details?id=com.fenvilio.mp3", shadowOf(device.app).getNextStartedActivity().getDataString());

        // without a store app the web page opens
        shadowOf(device.app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenvilio.mp3"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(device.app.getPackageManager()).addResolveInfoForIntent(web, browser);
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(web.getData(), shadowOf(device.app).getNextStartedActivity().getData());
    }

    @Test
    public void theArtistAvatarSearchesTheArtist() throws Exception {
        play("rain", 0);
        player.artistAvatar.performClick();
        // The result is not asserted; the assertions that follow show whether the artist search
        // completed.
        device.waitFor(() -> list(R.id.search_list).getAdapter().getItemCount() == 2, 250);

        assertTrue(player.isFinishing());
        assertEquals("Aurora Lane", ((EditText) main.findViewById(R.id.search_input)).getText().toString());
        assertEquals("Love Me Tender Nights", text(row(R.id.search_list, 0), R.id.title));
        assertNotNull(service().CurrentSong);
    }

    @Test
    public void theAvatarWithoutAServiceOnlyCloses() {
        // Without a service the avatar tap can only close the screen, which is all this test
        // checks.
        myMusicService.service = null;
        ActivityPlayer alone = Robolectric.buildActivity(ActivityPlayer.class).setup().get();
        alone.artistAvatar.performClick();
        assertTrue(alone.isFinishing());
    }
}
