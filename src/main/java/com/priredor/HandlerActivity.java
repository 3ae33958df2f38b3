package com.priredor;

import android.content.Intent;

/**
 * Methods an activity exposes for UI-thread work, list refresh and broadcasts.
 */
public interface HandlerActivity {
	public void runOnUiThread(Runnable runnable);
	public void refreshList();
	public void sendBroadcast(Intent i);
}
