package com.fenvilio.mp3;

/**
 * Server settings. bannerAdUnitId and interAdUnitId are the unit ids from the ad-config server,
 * and adUnitsReceived tells whether that server answered with them.
 */
public class Config {
	public static String requestProfileLink = "http://profile.example/profile.php?pk=";
	public static String bannerAdUnitId = "";
	public static String interAdUnitId = "";
	public static boolean adUnitsReceived = false;

	public static String getSearchLink(String phras){
	    return "http://www.songsearch.example/api/search.php?q="+ phras+"&key=YOUR_API_KEY";
    }
}
