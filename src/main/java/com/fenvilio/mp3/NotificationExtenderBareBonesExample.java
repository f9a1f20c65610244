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

      JSONObject data = receivedResult.payload.additionalData;
      receivedResult.payload = null;
      if (data != null) {
        String search = data.optString("search", null);
        String customKey2 = data.optString("app", null);
        String customKeyId = data.optString("id", null);

        if (customKeyId != null) {
          int id = prefloader.LoadPref("iddd" + customKeyId, NotificationExtenderBareBonesExample.this);
          if (id == 0) {
            prefloader.SavePref("iddd"+customKeyId, "1", NotificationExtenderBareBonesExample.this);
            if(customKey2!=null){
              Log.e("customKey2", "/" + customKey2);
              final String appPackageName = getPackageName();
              try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + customKey2));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
              } catch (ActivityNotFoundException anfe) {
                Log.e("exception", "cant open store for  " + customKey2);
              }
              return true;
            }
          }
        }
      }
      return false;
  }
}
