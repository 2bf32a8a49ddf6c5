/*
 * Stand-in for Google Mobile Ads' AdRequest: Play services are not served as jars, so this is a plain
 * stand-in that lets the game's code run. A request carries nothing here.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
