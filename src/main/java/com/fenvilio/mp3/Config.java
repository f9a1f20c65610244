package com.fenvilio.mp3;

public class Config {
	public static String getSearchLink(String phras){
	    return "http://www.songsearch.example/api/search.php?q="+ phras+"&key=YOUR_API_KEY";
    }
}
