/*
 * Holds one permission-name string constant in a nested permission class.
 */
package com.fenvilio.mp3;

public final class Manifest
{
	public static final class permission
	{
		public static final java.lang.String C2D_MESSAGE="com.playerbeatmusics.mp3.permission.C2D_MESSAGE";
	}
}
