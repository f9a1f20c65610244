/*
 * Splash screen that moves to ActivityMain only after both a 1300 ms timer and the interstitial
 * load (success or failure) have finished. Whichever of the two finishes second checks
 * WRITE_EXTERNAL_STORAGE on API 23+, and either continues or requests it; the permission result
 * continues regardless of the grant. In parallel, it fetches two remote flags into the static
 * downloadsBlocked and BlockAllUsers, and fetches ad unit ids into Config. The interstitial starts
 * loading only after the ad-config request completes.
 */
package com.fenvilio.mp3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.Locale;

public class ActivitySplash extends AppCompatActivity{

	/**
	 * Both flags are reset to true on each onCreate and change only when the profile reply parses.
	 */
	public static boolean downloadsBlocked = true;
	public static boolean BlockAllUsers;

	/**
	 * adsFinished is set by the ad listener and waitingFinished by the timer. Each side checks the
	 * other's flag, so the move on happens once both are done.
	 */
	boolean adsFinished = false;
	boolean waitingFinished = false;
	boolean permissionAsked = false;

	boolean h1 = false;
	boolean h2 = false;



	InterstitialAd mInterstitialAd;

	void loadInter(){
		// Uses the server's interstitial id when the ad-config reply supplied one, otherwise the
		// built-in string resource.
		if(Config.adUnitsReceived)mInterstitialAd.setAdUnitId(Config.interAdUnitId);
		else mInterstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));

		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				// The same path runs on load failure, so a missing ad never blocks the splash.
				adsFinished = true;
				Log.e("adsFinished",waitingFinished+"/"+permissionAsked);
				if (waitingFinished == true) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
							permissionAsked = true;
							continueNextPage();
						} else {
							permissionAsked = true;
							ActivityCompat.requestPermissions(ActivitySplash.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);

						}
					} else {
						continueNextPage();
					}
				}
			}

			@Override public void onAdLoaded() {
				super.onAdLoaded();
				adsFinished=true;
				Log.e("adsFinished ld",waitingFinished+"/"+permissionAsked);
				if(waitingFinished==true)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
								!= PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(ActivitySplash.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
							permissionAsked = true;
						} else {
							permissionAsked = true;
							continueNextPage();
						}
					} else {
						continueNextPage();
					}
				}
			}
		});
	}
	/**
	 * Tries the SIM country first and then, except on CDMA phones, the network country. A
	 * two-letter code is lowercased, so "US" becomes "us"; no code or any exception returns
	 * "cant".
	 */
	public String getUserCountry() {

		try {
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toLowerCase(Locale.US);
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {

				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) {// network country code is available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		}
		catch (Exception e) { }
		return "cant";
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Ids are cleared on every start, so only this launch's ad-config reply can set them.
		Config.bannerAdUnitId="";
		Config.interAdUnitId="";
        ProgressBar spinner;
        spinner = (ProgressBar)findViewById(R.id.progressBar2);
        spinner.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		final String countrie =getUserCountry();
		final String language =  Locale.getDefault().getDisplayLanguage();
		Tracker mTracker = ((AppClass) getApplication()).getDefaultTracker();
		mTracker.setScreenName("SpalshScreen");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		BlockAllUsers=true;
		downloadsBlocked=true;
		final String pk = getPackageName();


		// The query carries the package name twice (at the end of the base link and as p=), plus
		// the country code and the display name of the default language.
		Ion.with(this).load(Config.requestProfileLink + getPackageName()+"&c="+countrie+"&l="+language+"&p="+pk).
				asString().setCallback(new FutureCallback<String>() {
			@Override
			public void onCompleted(Exception e, String result) {
				try {
					if (e == null) {
						Log.e("mp3script", "result " + result);
						// The reply is split on commas: field one "1" blocks downloads and field
						// two "1" blocks all users, and any other value clears the flag. "0,1"
						// gives false and true. A reply of "0" sets downloadsBlocked to false,
						// then throws on the second field, leaving BlockAllUsers true.
						String[] separated = result.split(",");
						if(separated[0].equals("1")||separated[0]=="1")downloadsBlocked=true;
						else downloadsBlocked=false;
						if(separated[1].equals("1")||separated[1]=="1")BlockAllUsers=true;
						else BlockAllUsers=false;
					}
				} catch (Exception ee) {
					Log.e("exception", "get mp3 script " + ee.getMessage());
				}
			}
		});



		// Created before the timer and the ad-config request because both of their callbacks use
		// it.
		mInterstitialAd = new InterstitialAd(this);
		new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					waitingFinished = true;
					Log.e("waitingFinished",adsFinished+"/"+permissionAsked);
					if (adsFinished == true) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
								permissionAsked = true;
								continueNextPage();
							} else {
								permissionAsked = true;
								ActivityCompat.requestPermissions(ActivitySplash.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
							}
						} else {
							continueNextPage();
						}
					}
				}
			}, 1300);


		// The reply is expected as "bannerId,interId".
		Ion.with(this).load( "http://adconfig.example/ac.php?p="+getPackageName()).asString().setCallback(new FutureCallback<String>() {

			@Override public void onCompleted(Exception e, String result) {
				if (e == null) {
					// setAdUnitIds needs both ids; a reply without them leaves the built-in unit
					if (result.split(",").length > 1) {

						setAdUnitIds(result);
						Config.adUnitsReceived = true;
					} else Config.adUnitsReceived = false;
				}
				// Called whether or not the request succeeded, so the interstitial always starts
				// loading.
				loadInter();
			}
		});



	}
	/**
	 * Main is started before the interstitial is shown, so the ad appears over the main screen;
	 * the splash then finishes.
	 */
	void continueNextPage(){
			Intent mainIntent = new Intent(ActivitySplash.this, ActivityMain.class);
				ActivitySplash.this.startActivity(mainIntent);
		   if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
				finish();
	}

	@Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// All three permission requests use code 1, and the app continues to main whether or not
		// access was granted.
		if(requestCode==1){
			permissionAsked=true;
			Intent mainIntent = new Intent(ActivitySplash.this, ActivityMain.class);
			ActivitySplash.this.startActivity(mainIntent);
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
			finish();
		}
	}

	/**
	 * Reads the first two comma-separated fields; the caller checks that there are at least two.
	 */
	void setAdUnitIds(String res){
		String[] separated = res.split(",");
		Config.bannerAdUnitId=separated[0];
		Config.interAdUnitId=separated[1];
		Log.e("adUnitIds",Config.bannerAdUnitId+"/"+Config.interAdUnitId);
	}


}
