// Stand-in for the Android device and its user, under Robolectric: it grants the install-time
// permissions, points the app's network (Ion) at the stand-in server, holds one song in the
// device's music, starts the activities and services that the app asks Android for, answers
// permission requests as a user who taps Allow, and lets time pass.
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class Device {
    /** What the device's media player finds in any song: its length in milliseconds. */
    public static final int SONG_MS = 200_000;
    static StubServer server;

    public final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<?>> activities = new ArrayList<>();
    final List<ServiceController<?>> services = new ArrayList<>();
    final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();

    public Device() throws IOException {
        if (server == null) {
            server = new StubServer();
        }
        server.profileReply = "0,0";
        server.adConfigReply = StubServer.AD_IDS;
        server.fileDelayMs = 0;
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        Ion.getDefault(app).configure().proxy("127.0.0.1", server.port());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));

        ContentValues media = new ContentValues();
        media.put(MediaStore.Audio.Media.TITLE, "Morning Walk");
        media.put(MediaStore.Audio.Media.ARTIST, "Home Band");
        media.put(MediaStore.Audio.Media.ALBUM, "Home Recordings");
        media.put(MediaStore.Audio.Media.DISPLAY_NAME, "Morning Walk.mp3");
        media.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC);
        media.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        Uri song = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, media);
        try (Cursor file = app.getContentResolver().query(song, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            file.moveToFirst();
            Path path = Paths.get(file.getString(0));
            Files.createDirectories(path.getParent());
            Files.copy(StubServer.DIR.resolve("song.mp3"), path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public StubServer server() {
        return server;
    }

    /**
     * Taps the app's icon and returns the screen that the splash leads to.
     */
    public Activity launch() throws Exception {
        final Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The splash waits 1.3 s and for the ad's answer, which offline comes after about a minute.
        for (int i = 0; i < 90 && !splash.isFinishing(); i++) {
            waitFor(() -> false, 2);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            allow(splash);
        }
        return follow();
    }

    /**
     * Starts the activity and the services that the app last asked for; returns the activity, or
     * null when the app asked for none of its own.
     */
    public Activity follow() throws Exception {
        // Android starts an activity asynchronously, after what the main thread already has queued.
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : open(next);
    }

    Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // A scene transition freezes the caller's layout until the new activity has drawn and
        // answered it; Robolectric draws nothing, so the device ends that freeze here.
        for (ActivityController<?> caller : activities) {
            ((ViewGroup) caller.get().getWindow().getDecorView()).suppressLayout(false);
        }
        activities.add(controller);
        for (Intent s = shadowOf(app).getNextStartedService(); s != null; s = shadowOf(app).getNextStartedService()) {
            // Android starts only the services that the app's manifest declares.
            if (app.getPackageManager().resolveService(s, 0) == null) continue;
            services.add(Robolectric.buildService(Class.forName(s.getComponent().getClassName())
                    .asSubclass(Service.class), s).create().startCommand(0, services.size() + 1));
        }
        return controller.get();
    }

    /**
     * The user taps Allow on the activity's latest permission request, if it is still open.
     */
    public void allow(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || answered.contains(request)) {
            return;
        }
        answered.add(request);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /**
     * Lets the main thread run, 20 ms at a time in both its clock and real time (for the network),
     * until done answers true or tries steps have passed; returns done's last answer.
     */
    public boolean waitFor(Callable<Boolean> done, int tries) throws Exception {
        for (int i = 0; i < tries; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return done.call();
    }

    /**
     * The activity's name and the texts it shows.
     */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.append("\n  ").append(text.getText());
            } else if (text.getHint() != null) {
                out.append("\n  [").append(text.getHint()).append("]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Closes what the app opened, as Android does when the app's process ends.
     */
    public void close() {
        Ion.getDefault(app).cancelAll();
        for (ActivityController<?> controller : activities) {
            try {
                controller.destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        for (ServiceController<?> controller : services) {
            controller.destroy();
        }
    }
}
