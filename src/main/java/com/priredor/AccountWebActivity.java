/*
 * Shows a web page inside the app, either for membership sign-up or for buying a live session
 * pass, chosen by the launching intent. onCreate takes a URL template from the Preferences store,
 * fills in the current session ID (and, for a pass, the live session ID) and loads it. A progress
 * dialog covers each page load. When a page navigates to the purchase-complete callback, the
 * activity finishes with result code 123 for its caller.
 */
package com.priredor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priredor.util.Util;

public class AccountWebActivity extends Activity {
	WebView mWebView;
	
	@Override
	public void onCreate(Bundle icicle) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(icicle);
		
		setContentView(R.layout.web);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.concert_vault_title);
		
		TextView tv = (TextView)findViewById(R.id.label);
		tv.setText("Membership");
		
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.setWebViewClient(new AccountWebViewClient());
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		SharedPreferences settings = getSharedPreferences("Preferences", MODE_PRIVATE);
		// With the membership extra the signUpURL template is used; otherwise liveSessionID is
		// read from the extras, so that path expects the intent to carry extras.
		if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("membership") == true) {
			Util.showProgressDialog(this, "Loading...", "Loading...");
			String accountURL = settings.getString("signUpURL", "");
			// replaceAll takes a regex, so the braces of the placeholder are escaped;
			// App.getSessionID gives EMPTY_SESSION_ID when the stored session is older than twelve
			// hours.
			accountURL = accountURL.replaceAll("\\{SessionID\\}", App.getSessionID(this));
			mWebView.loadUrl(accountURL);
			App.debug("Loading url: " + accountURL);
		} else {
			tv.setText("Purchase Live Session Pass");
			Util.showProgressDialog(this, "Loading...", "Loading...");
			
			String accountURL = settings.getString("liveURL", "");
			accountURL = accountURL.replaceAll("\\{SessionID\\}", App.getSessionID(this));
			accountURL = accountURL.replaceAll("\\{LiveSessionID\\}", getIntent().getExtras().getString("liveSessionID"));
			mWebView.loadUrl(accountURL);
			App.debug("Loading url: " + accountURL);
		}
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		
		AudioService service = AudioService.getInstance();
		LinearLayout divider = (LinearLayout)findViewById(R.id.divider);
    	Button nowPlaying = (Button)findViewById(R.id.now_playing);
    	// The now-playing button and its divider appear only once the audio service exists and has
    	// been started at least once.
    	if(service != null && !service.neverStarted()) {
    		divider.setVisibility(View.VISIBLE);
        	nowPlaying.setVisibility(View.VISIBLE);
    	} else {
    		divider.setVisibility(View.GONE);
        	nowPlaying.setVisibility(View.GONE);
    	}
	}
	
	private class AccountWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			Util.dismissProgressDialog();
		}
		
		@Override 
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Redirects start new page loads after onPageFinished has already dismissed the
			// dialog, so the dialog is shown again, but only if it is not already visible.
			if(Util.isDialogVisible() == false) {
				Util.showProgressDialog(AccountWebActivity.this, "Loading...", "Loading...");
			}
			
			// The purchase page redirects to this callback once payment has gone through
			if(url.contains("daytrotter://purchasecomplete")) {
				AccountWebActivity.this.setResult(123);
				AccountWebActivity.this.finish();
			}
		}
	}
}
