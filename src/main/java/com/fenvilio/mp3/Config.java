package com.fenvilio.mp3;

public class Config {
	public static String getSearchLink(String phras){
	    return "http://www."+ phras+"&key=YOUR_API_KEY";
    }
}
