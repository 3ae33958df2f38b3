/*
 * Hosts the account screens as tabs: a login tab always, plus a second tab opening
 * RegisterActivity only when App.prefix equals App.wvPrefix. onCreate builds the tabs, installs
 * the custom title bar with the now-playing controls hidden, and can start on the second tab when
 * the launching intent asks for registration. While the screen is in the foreground, a receiver
 * for the SWITCH_TABS broadcast flips between the first two tabs.
 */
package com.priredor;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

public class AccountActivity extends TabActivity {
	TabSwitchReceiver mTabSwitchReceiver;
	@Override
	public void onCreate(Bundle icicle) {
		// Window features must be requested before any content is installed, so this comes before
		// super.onCreate and the first getTabHost() call.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		super.onCreate(icicle);
		
		TabHost.TabSpec tabSpec = getTabHost().newTabSpec(getResources().getString(R.string.login));
		Intent intent = new Intent(this, LoginActivity.class);
	    tabSpec.setContent(intent);
        tabSpec.setIndicator(getResources().getString(R.string.login));
        getTabHost().addTab(tabSpec);
        
        if(App.prefix.equals(App.wvPrefix)) {
        	tabSpec = getTabHost().newTabSpec(getResources().getString(R.string.register));
		    intent = new Intent(this, RegisterActivity.class);
	        tabSpec.setContent(intent);
	        tabSpec.setIndicator("Free Trial");
	        getTabHost().addTab(tabSpec);
        }
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.concert_vault_title);
        
        TextView tv = (TextView)findViewById(R.id.label);
    	tv.setText(getResources().getString(R.string.account_label));
        
        LinearLayout divider = (LinearLayout)findViewById(R.id.divider);
    	Button nowPlaying = (Button)findViewById(R.id.now_playing);
    	divider.setVisibility(View.GONE);
    	nowPlaying.setVisibility(View.GONE);
    	
    	// Converts 33 density-independent pixels to pixels for each tab indicator; at density 1.5
    	// this gives (int)49.5 = 49.
    	float scale = this.getResources().getDisplayMetrics().density;
    	for(int q = 0; q < getTabHost().getTabWidget().getChildCount(); q++) {
    		getTabHost().getTabWidget().getChildAt(q).getLayoutParams().height = (int)(33 * scale);
    	}
    	
    	// The wvPrefix check is repeated because tab index 1 exists only when the register tab was
    	// added; App.showRegisterScreen is what sets the register extra.
    	if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("register") == true && App.prefix.equals(App.wvPrefix)) {
    		getTabHost().setCurrentTab(1);
    	}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// A fresh receiver is registered on every resume and unregistered in onPause, so
		// broadcasts switch tabs only while this screen is visible.
		IntentFilter filter = new IntentFilter("com.priredor.concertvault.SWITCH_TABS");
		mTabSwitchReceiver = new TabSwitchReceiver();
		registerReceiver(mTabSwitchReceiver, filter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		unregisterReceiver(mTabSwitchReceiver);
	}
	
	public class TabSwitchReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(getTabHost().getCurrentTab() == 0) {
				getTabHost().setCurrentTab(1);
			} else {
				getTabHost().setCurrentTab(0);
			}
		}
	}
}
