/*
 * Shows the shared list layout with no adapter or data of its own.
 */
package com.priredor;

import android.app.ListActivity;
import android.os.Bundle;

public class LoadingActivity extends ListActivity {
	
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.list);	
	}
}
