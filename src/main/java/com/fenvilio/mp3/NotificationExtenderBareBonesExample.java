/*
 * Handles incoming push notifications that carry "app" and "id" in their additional data. For an
 * id not seen before, it records the id in preferences and opens the store page of the given
 * package. It returns true in that case, so the notification is not displayed; every other case
 * returns false.
 */
package com.fenvilio.mp3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;

public class NotificationExtenderBareBonesExample extends NotificationExtenderService {

  @Override
  protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

      // The additional data is read out before the payload field is nulled.
      JSONObject data = receivedResult.payload.additionalData;
      receivedResult.payload = null;
      if (data != null) {
        String appPackage = data.optString("app", null);
        String customKeyId = data.optString("id", null);

        if (customKeyId != null) {
          // The preference under "iddd" plus the id is 0 until it is saved as "1". A repeat push
          // with the same id therefore skips to return false; the id is marked even when "app" is
          // missing.
          int id = prefloader.LoadPref("iddd" + customKeyId, NotificationExtenderBareBonesExample.this);
          if (id == 0) {
            prefloader.SavePref("iddd"+customKeyId, "1", NotificationExtenderBareBonesExample.this);
            if(appPackage!=null){
              Log.e("appPackage", "/" + appPackage);
              try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
              } catch (ActivityNotFoundException anfe) {
                Log.e("exception", "cant open store for  " + appPackage);
              }
              return true;
            }
          }
        }
      }
      return false;
  }
}
