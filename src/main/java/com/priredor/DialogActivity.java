/*
 * Shows the dialog layout as an activity's whole content and calls finish again when destroyed.
 */
package com.priredor;

import android.app.Activity;
import android.os.Bundle;

public class DialogActivity extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.dialog);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.finish();
	}
	
}
