// Stand-in for the Crittercism crash-reporting agent (a service, not served here): it accepts the
// app's call and reports nothing.
package com.crittercism.app;

public class Crittercism {

	/**
	 * The username is dropped here, while the real agent attaches it to the crash reports it sends
	 * later.
	 */
	public static void setUsername(String username) {
	}
}
