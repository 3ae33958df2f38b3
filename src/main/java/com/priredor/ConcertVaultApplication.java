/*
 * Application subclass that stores itself in a static field and starts an analytics tracker. It
 * picks App.prefix from the package name, then builds the shared ConcertVaultApi and initialises
 * App.
 */
package com.priredor;

import android.app.Application;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.priredor.api.ConcertVaultApi;

public class ConcertVaultApplication extends Application {
	
	private static ConcertVaultApplication instance;

	private ConcertVaultApi concertVaultApi;
	public GoogleAnalyticsTracker tracker;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		
		//start ga tracker using the singleton getInstance() version
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXX-XX", this);	
				
		
		// The prefix is set before the API and App.init run, so it is already in place when they
		// start.
		if(getPackageName().equals("com.priredor.daytrotter"))
			App.prefix = "/dtandroid/";
		else
			App.prefix = "/wvandroid/";

		concertVaultApi = new ConcertVaultApi(this);
		App.init(this);
	}
	
	/*
	 * stops the google analytics singleton instance
	 * when the app is terminated
	 */
	
	@Override
	public void onTerminate() {
		tracker.stop();
		App.debug("Stopping tracker.");
		super.onTerminate();
	}

	public static ConcertVaultApplication getInstance() {
		// Returns the instance saved in onCreate, or a newly constructed, unregistered object if
		// onCreate has not run yet.
		return (instance != null) ? instance : new ConcertVaultApplication();
	}
	
	public ConcertVaultApi getApi() {
		return concertVaultApi;
	}
	
	

}
