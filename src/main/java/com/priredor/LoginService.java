/*
 * Starts a thread on creation that runs App.signIn for this service, off the main thread, and lets
 * bound clients reach the service instance through its binder.
 */
package com.priredor;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class LoginService extends Service {

	private final IBinder mBinder = new LoginBinder();

	public void onCreate() {
		super.onCreate();

		// This thread will sign us into the website.
		Runnable loginOperation = new Runnable() {
			public void run() {		
				App.signIn(LoginService.this);
			}
		};

		new Thread(loginOperation).start();
	}

	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class LoginBinder extends Binder {
		LoginService getService() {
			return LoginService.this;
		}
	}
}
