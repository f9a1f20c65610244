/*
 * Routes the three player broadcast actions, matched case-insensitively, to the running service's
 * togglePausePlay, playNext and playPrev. Nothing happens when no service instance exists.
 */
package com.fenvilio.mp3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AudioPlayerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.e("PlayerBroadcastReceiver","intent action = "+action);

		if(myMusicService.service!=null){

			if(action.equalsIgnoreCase("com.mp3App.ACTION_PLAY")) {
					myMusicService.service.togglePausePlay();

			}else if(action.equalsIgnoreCase("com.mp3App.ACTION_NEXT")) {
						myMusicService.service.playNext();

			}else if(action.equalsIgnoreCase("com.mp3App.ACTION_PREVIEWS")) {
						myMusicService.service.playPrev();
			}
		}

	}

}
