/*
 * Robolectric tests that drive ActivityMain as a user would, through AppTest's helpers, a Device
 * and its file server. They check the search, phone and downloads sections, the option sheet's
 * actions, the one-time prompts and the storage permission flow. Files placed under inDownloads
 * before launch end up in the downloads list, since that list is filled in ActivityMain.onCreate.
 * To force failures, slow downloads or a given sheet, several tests change shared settings: Ion's
 * proxy, the server's fileDelayMs, ActivityOptions.song and ActivitySplash.downloadsBlocked.
 */
package com.fenvilio.mp3;

import Classes.DownloadedClassAdapter;
import Classes.Song;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.koushikdutta.ion.Ion;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its sections and the option sheet. */
public class MainScreenTest extends AppTest {
    /**
     * The same permission name that ActivityMain.checkPermission checks and requests.
     */
    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * The downloads folder, "MP3 Music" under external storage, where the tests place files and
     * expect downloads to land.
     */
    static File inDownloads(String name) {
        return new File(Environment.getExternalStorageDirectory(), "MP3 Music/" + name);
    }

    /**
     * Copies the test mp3 under name. Files.copy throws if the target exists, so each name can be
     * placed only once per test.
     */
    static File placeDownload(String name) throws Exception {
        File file = inDownloads(name);
        file.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/host/song.mp3"), file.toPath());
        return file;
    }

    /**
     * Text of a downloads row's progress field, such as "0%", "Paused", "faild" or "Downloaded".
     */
    String progress(int i) throws Exception {
        return text(row(R.id.downloads_list, i), R.id.progress_textt);
    }

    /**
     * An upper-case phrase is still expected to give two rows, each with a title, artist, album,
     * cover and a background colour drawn from the cover.
     */
    @Test
    public void searchShowsTheMatchingSongsWithCoverAndColour() throws Exception {
        launch();
        search("LOVE");

        View first = row(R.id.search_list, 0);
        assertEquals(2, list(R.id.search_list).getAdapter().getItemCount());
        assertEquals("Love Me Tender Nights", text(first, R.id.title));
        assertEquals("Aurora Lane", text(first, R.id.artist));
        assertEquals("Pop", text(first, R.id.textView2));
        for (int i = 0; i < 2; i++) {
            View row = row(R.id.search_list, i);
            // The background arrives after the row is bound, so the test waits for it.
            device.waitFor(() -> row.findViewById(R.id.bg).getBackground() != null, 100);
            assertNotNull(((ImageView) row.findViewById(R.id.cover)).getDrawable());
            // both rows show the stand-in cover, purple (#6a1b9a) with a white word
            int colour = ((ColorDrawable) row.findViewById(R.id.bg).getBackground()).getColor();
            // Each channel only has to lie within 16 of the expected value rather than match it
            // exactly.
            assertTrue(Math.abs(Color.red(colour) - 0x6a) < 16 && Math.abs(Color.green(colour) - 0x1b) < 16 && Math.abs(Color.blue(colour) - 0x9a) < 16);
        }
    }

    @Test
    public void emptyFailedAndUnmatchedSearches() throws Exception {
        launch();
        // A blank phrase returns before any request is made, so the list still has no adapter.
        search("  ");
        assertNull(list(R.id.search_list).getAdapter());

        // No matches is not a failure: the list gets an empty adapter and no toast appears.
        search("no such song");
        assertEquals(0, list(R.id.search_list).getAdapter().getItemCount());
        assertNull(ShadowToast.getLatestToast());

        // Routes Ion through a proxy at local port 1; the following search is expected to fail and
        // show the failure toast.
        Ion.getDefault(device.app).configure().proxy("127.0.0.1", 1);
        search("love");
        assertEquals(main.getString(R.string.search_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneSectionListsTheDeviceMusic() throws Exception {
        launch();
        // Tapping the tab must show the phone list, whose first row comes from the device's music
        // sorted by title.
        main.findViewById(R.id.tab_phone).performClick();

        assertEquals(View.VISIBLE, list(R.id.phone_list).getVisibility());
        assertEquals("Morning Walk", text(row(R.id.phone_list, 0), R.id.title));
        assertEquals("Home Band", text(row(R.id.phone_list, 0), R.id.artist));
    }

    @Test
    public void downloadsSectionListsTheFolderWithAnAddMoreFooter() throws Exception {
        // Placed before launch because the downloads list is filled in onCreate; the upper-case
        // extension is still stripped from the row's title.
        placeDownload("Night Drive.MP3");
        launch();
        main.findViewById(R.id.tab_downloads).performClick();

        // One song plus a footer row, whose view type is 1.
        assertEquals(2, list(R.id.downloads_list).getAdapter().getItemCount());
        assertEquals(1, list(R.id.downloads_list).getAdapter().getItemViewType(1));
        assertEquals("Night Drive", text(row(R.id.downloads_list, 0), R.id.title));
        assertEquals("Downloaded", progress(0));

        // Tapping the footer opens the search section with the box focused, as selectSearchInput
        // does.
        row(R.id.downloads_list, 1).performClick();
        assertEquals(View.VISIBLE, list(R.id.search_list).getVisibility());
        assertTrue(main.findViewById(R.id.search_input).hasFocus());
    }

    @Test
    public void downloadWritesTheTaggedFileAndAsksToRateOnce() throws Exception {
        launch();
        search("rain");
        ActivityOptions sheet = options(R.id.search_list, 0);
        // Download closes the sheet, switches to the downloads section and asks the user to rate
        // the app.
        sheet.findViewById(R.id.download).performClick();

        assertTrue(sheet.isFinishing());
        assertEquals(View.VISIBLE, list(R.id.downloads_list).getVisibility());
        SweetAlertDialog rate = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.rate_title), rate.getTitleText());
        assertTrue(device.waitFor(() -> progress(0).equals("Downloaded"), 200));
        // The file is named after the title. Its ID3v2 tags carry the title and artist, and the
        // album appears as both album and genre.
        ID3v2 tags = new Mp3File(inDownloads("Summer Rain.mp3")).getId3v2Tag();
        assertEquals("Summer Rain", tags.getTitle());
        assertEquals("Aurora Lane", tags.getArtist());
        assertEquals("Pop", tags.getAlbum());
        assertEquals("Pop", tags.getGenreDescription());

        // Dismissed, not rated: showRateUs must not build a second dialog, because the asked flag
        // is already saved.
        rate.dismiss();
        main.showRateUs();
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void pauseCancelsARunningDownload() throws Exception {
        // A slow file keeps the download running while the test pauses it.
        device.server().fileDelayMs = 3000;
        launch();
        search("rain");
        options(R.id.search_list, 0).findViewById(R.id.download).performClick();
        // A download that has just started shows 0% at once.
        assertEquals("0%", progress(0));

        // Pausing from the downloads row's own sheet stops the download, and the row then reads
        // Paused.
        options(R.id.downloads_list, 0).findViewById(R.id.pause).performClick();
        assertEquals("Paused", progress(0));

        // Resuming through the Song makes the sheet offer pause again.
        DownloadedClassAdapter.getList().get(0).resumeDownloading();
        assertEquals(View.VISIBLE, options(R.id.downloads_list, 0).findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void aRowScrolledOffFollowsOnlyItsOwnSong() throws Exception {
        // Eight finished files plus the new download make a list longer than the screen.
        for (int i = 0; i < 8; i++) {
            placeDownload("Song " + i + ".mp3");
        }
        device.server().fileDelayMs = 3000;
        launch();
        search("rain");
        options(R.id.search_list, 0).findViewById(R.id.download).performClick();
        // Waits until row 4 is laid out before scrolling.
        row(R.id.downloads_list, 4);
        // Scrolls 40 pixels at a time, 20 times, so rows are reused for other songs while the
        // download runs.
        for (int i = 0; i < 20; i++) {
            list(R.id.downloads_list).scrollBy(0, 40);
            // Waits with a condition that never holds, so each pause lasts its whole limit.
            device.waitFor(() -> false, 1);
        }
        main.findViewById(R.id.tab_search).performClick();
        // Pausing from the search result's sheet must change only that song's row; the first four
        // rows must still read Downloaded.
        options(R.id.search_list, 0).findViewById(R.id.pause).performClick();
        main.selectDownload();

        for (int i = 0; i < 4; i++) {
            assertEquals("Downloaded", progress(i));
        }
    }

    @Test
    public void aFailedDownloadRestartsFromTheRowButton() throws Exception {
        launch();
        search("rain");
        // The failing proxy is set after the search, so only the download fails.
        Ion.getDefault(device.app).configure().proxy("127.0.0.1", 1);
        options(R.id.search_list, 0).findViewById(R.id.download).performClick();
        // "faild" is the exact text the row shows after a failure.
        assertTrue(device.waitFor(() -> progress(0).equals("faild"), 200));

        // Back to the server's own port, so the retry can succeed.
        Ion.getDefault(device.app).configure().proxy("127.0.0.1", device.server().port());
        // The row's action button restarts the failed download, which must finish with a non-empty
        // file.
        row(R.id.downloads_list, 0).findViewById(R.id.action_btn).performClick();
        assertTrue(device.waitFor(() -> progress(0).equals("Downloaded"), 200));
        assertTrue(inDownloads("Summer Rain.mp3").length() > 0);
    }

    @Test
    public void deleteRemovesTheRowAndTheFile() throws Exception {
        placeDownload("First.mp3");
        placeDownload("Second.mp3");
        launch();
        main.selectDownload();
        // The second row's title, read before deletion, names the file that must disappear.
        String doomed = text(row(R.id.downloads_list, 1), R.id.title);

        options(R.id.downloads_list, 1).findViewById(R.id.delete).performClick();
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.delete_title), confirm.getTitleText());
        // Confirming deletes the file; the list then holds two items, the remaining song and the
        // footer.
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        assertFalse(inDownloads(doomed + ".mp3").exists());
        assertEquals(2, list(R.id.downloads_list).getAdapter().getItemCount());
        assertNotEquals(doomed, text(row(R.id.downloads_list, 0), R.id.title));
    }

    @Test
    public void aFailedDeleteTurnsTheDialogIntoTheError() throws Exception {
        File file = placeDownload("Gone.mp3");
        launch();
        main.selectDownload();
        ActivityOptions sheet = options(R.id.downloads_list, 0);
        // The file is removed behind the app after the sheet opens, so the confirmed delete fails.
        assertTrue(file.delete());

        sheet.findViewById(R.id.delete).performClick();
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        // On failure the same dialog stays open and turns into an error dialog.
        assertTrue(confirm.isShowing());
        assertEquals(main.getString(R.string.error), confirm.getTitleText());
        assertEquals(SweetAlertDialog.ERROR_TYPE, confirm.getAlerType());
    }

    @Test
    public void shareSendsTheStoreLink() throws Exception {
        launch();
        search("rain");
        options(R.id.search_list, 0).findViewById(R.id.share).performClick();

        Intent send = shadowOf(device.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end with the app's store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.fenvilio.mp3"));
    }

    @Test
    public void theTutorialPointsAtTheFirstRowOnce() throws Exception {
        launch();
        search("love");
        // After the first search the hint popup is showing, with the options text.
        PopupWindow hint = shadowOf(device.app).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        assertEquals(main.getString(R.string.tuto_options), ((TextView) hint.getContentView()).getText().toString());
        hint.dismiss();

        // A second search must not show another popup, because the flag was saved.
        search("rain");
        assertSame(hint, shadowOf(device.app).getLatestPopupWindow());
    }

    @Test
    public void theInfoRowStaysHiddenOnceTapped() throws Exception {
        launch();
        search("love");
        ActivityOptions sheet = options(R.id.search_list, 0);
        // Tapping the info row hides it, and the next sheet, opened for another song, keeps it
        // hidden.
        sheet.findViewById(R.id.infoholder).performClick();
        assertEquals(View.GONE, sheet.findViewById(R.id.infoholder).getVisibility());
        sheet.finish();

        assertEquals(View.GONE, options(R.id.search_list, 1).findViewById(R.id.infoholder).getVisibility());
    }

    @Test
    public void withoutStorageTheDownloadAsksAndGoesOnWhenAllowed() throws Exception {
        launch();
        search("rain");
        // Permission is denied after the search, so only the download is affected.
        shadowOf(device.app).denyPermissions(WRITE);
        ActivityOptions sheet = options(R.id.search_list, 0);
        sheet.findViewById(R.id.download).performClick();

        // The sheet shows a toast and requests with code 1, and nothing is added to the downloads.
        assertEquals("Accept permissions", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(sheet).getLastRequestedPermission().requestCode);
        assertEquals(0, list(R.id.downloads_list).getAdapter().getItemCount());
        // a refusal is not asked again at once
        ShadowActivity.PermissionsRequest asked = shadowOf(sheet).getLastRequestedPermission();
        // A denial must not trigger another request, so the last request object stays the same.
        sheet.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(sheet).getLastRequestedPermission());

        // Once the permission is granted the download goes on: the sheet closes and the list holds
        // the song plus the footer.
        device.allow(sheet);
        assertTrue(sheet.isFinishing());
        assertEquals(2, list(R.id.downloads_list).getAdapter().getItemCount());
    }

    /** Which of download, pause and delete the option sheet shows for song. */
    static String shown(Song song) {
        // ActivityOptions reads this static song when it is built, so it is set first.
        ActivityOptions.song = song;
        ActivityOptions sheet = Robolectric.buildActivity(ActivityOptions.class).setup().get();
        String out = "";
        // Names of the visible buttons, in this order and joined by spaces, for example "download
        // pause".
        for (int id : new int[]{R.id.download, R.id.pause, R.id.delete}) {
            if (sheet.findViewById(id).getVisibility() == View.VISIBLE) {
                out += " " + sheet.getResources().getResourceEntryName(id);
            }
        }
        return out.trim();
    }

    static Song song() {
        // A fresh song with title T, album Pop, artist A and a stream address in the eleventh
        // place.
        return new Song("T", "", "", "Pop", "", "", "", "A", "", "", "http://files.songsearch.example/files/song.mp3", "");
    }

    @Test
    public void theSheetFollowsTheSongState() {
        // The flag is static, so it is set here before the checks and set true only at the end.
        ActivitySplash.downloadsBlocked = false;
        Song song = song();
        assertEquals("download", shown(song));
        // the system recreates the sheet, as on rotation
        assertEquals("T", text(Robolectric.buildActivity(ActivityOptions.class).setup().recreate().get().getWindow().getDecorView(), R.id.textView5));
        // Each added flag changes the buttons: a started download adds delete, downloading swaps
        // delete for pause, and a finished download leaves only delete.
        song.EntredDownloadProcess = true;
        assertEquals("download delete", shown(song));
        song.downloading = true;
        assertEquals("download pause", shown(song));
        song.downloaded = true;
        assertEquals("delete", shown(song));
        Song phone = song();
        // A phone song gets no actions at all.
        phone.isPhoneSong = true;
        assertEquals("", shown(phone));

        // With downloads blocked, even a new song shows no actions.
        ActivitySplash.downloadsBlocked = true;
        assertEquals("", shown(song()));
    }

    @Test
    public void deletingSongsThatAreNotListed() throws Exception {
        launch();
        // A file placed after launch is not in the downloads list, yet deleting its Song still
        // removes the file and returns true.
        File file = placeDownload("Loose.mp3");
        Song loose = DownloadedClassAdapter.getSongInfo(main, file);
        loose.path = file.getPath();
        loose.downloaded = true;
        assertTrue(loose.delete());
        assertFalse(file.exists());

        // A slowed download is deleted while it runs. The first delete succeeds, a second returns
        // false, the list is empty, and even after waiting the file does not appear.
        device.server().fileDelayMs = 1000;
        Song started = song();
        started.startDownload(main);
        assertTrue(started.delete());
        assertFalse(started.delete());
        assertEquals(0, DownloadedClassAdapter.getList().size());
        device.waitFor(() -> false, 75);
        assertFalse(inDownloads("T.mp3").exists());
    }
}
