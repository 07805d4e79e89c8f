/*
 * Stand-in for Google Mobile Ads' AdRequest, written for this app: an empty request built the
 * way the activities build it. It asks for no ads.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
