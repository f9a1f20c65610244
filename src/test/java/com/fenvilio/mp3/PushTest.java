/*
 * Feeds push payloads straight to the notification extender and watches which activities the
 * application starts. A payload that names an app opens its store page and returns true, but a
 * repeated id is ignored and returns false.
 */
package com.fenvilio.mp3;

import android.content.Intent;

import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message with an app opens that app's store page once per id. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Built as a created service, so the extender has a context from which to start activities.
     */
    final NotificationExtenderBareBonesExample extender =
            Robolectric.buildService(NotificationExtenderBareBonesExample.class).create().get();

    boolean push(String data) throws Exception {
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = new OSNotificationPayload();
        result.payload.additionalData = new JSONObject(data);
        // The return value reports whether the extender handled the payload, as the tests below
        // assert.
        return extender.onNotificationProcessing(result);
    }

    @Test
    public void opensTheStorePageOncePerId() throws Exception {
        assertTrue(push("{\"app\":\"com.example.other\",\"id\":\"7\"}"));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.other", store.getDataString());

        // The same id a second time starts nothing; the first intent was already consumed by
        // getNextStartedActivity.
        assertFalse(push("{\"app\":\"com.example.other\",\"id\":\"7\"}"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void withoutAnAppItReturnsFalse() throws Exception {
        // A payload with no app field is not handled and opens no page.
        assertFalse(push("{\"id\":\"8\"}"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
