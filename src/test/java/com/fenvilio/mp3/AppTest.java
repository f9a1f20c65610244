package com.fenvilio.mp3;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the app on the stand-in device; the user's steps on the main screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    Device device;
    ActivityMain main;

    @Before
    public void start() throws Exception {
        device = new Device();
    }

    @After
    public void stop() {
        device.close();
    }

    void launch() throws Exception {
        main = (ActivityMain) device.launch();
    }

    RecyclerView list(int id) {
        return (RecyclerView) main.findViewById(id);
    }

    /** Types phrase into the box, taps Search and waits for the answer. */
    void search(String phrase) throws Exception {
        final RecyclerView.Adapter<?> before = list(R.id.search_list).getAdapter();
        ((EditText) main.findViewById(R.id.search_input)).setText(phrase);
        main.findViewById(R.id.search_btn).performClick();
        device.waitFor(() -> list(R.id.search_list).getAdapter() != before || ShadowToast.getLatestToast() != null, 250);
        device.waitFor(() -> false, 3);
    }

    /** Row i of a list once it is laid out. */
    View row(final int listId, final int i) throws Exception {
        device.waitFor(() -> list(listId).getChildCount() > i, 100);
        return list(listId).getChildAt(i);
    }

    /** Taps the dots of row i and returns the option sheet. */
    ActivityOptions options(int listId, int i) throws Exception {
        row(listId, i).findViewById(R.id.dotes3).performClick();
        return (ActivityOptions) device.follow();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
