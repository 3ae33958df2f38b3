/*
 * Copies configuration values from XML into the private "Preferences" SharedPreferences file under
 * short keys, one per matching element. Each value is written as it closes, through an editor
 * opened in the constructor.
 */
package com.priredor.api.handlers;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHandler extends AppHandler {

	SharedPreferences.Editor editor;

	public PreferencesHandler(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("Preferences",
				Context.MODE_PRIVATE);
		// The editor is kept for the handler's life, and all puts go through it.
		editor = prefs.edit();
	}

	public void endElement(String $namespaceURI, String $localName,
			String $qName) {
		if (currentTag().equals("DaytrotterMobileMembershipSignUpUrl")) {
			editor.putString("signUpURL", currentTagContents);
		} else if (currentTag()
				.equals("DaytrotterMobileLiveSessionPurchaseUrl")) {
			editor.putString("liveURL", currentTagContents);
		} else if (currentTag().equals("DaytrotterFreeTrialLengthInDays")) {
			editor.putString("trialLength", currentTagContents);
		} else if (currentTag().equals("ImageServerHostname")) {
			editor.putString("imageServer", currentTagContents);
		} else if (currentTag().equals("DaytrotterMobileLiveSessionIntroText")) {
			editor.putString("liveSessionDescription", currentTagContents);
		} else if (currentTag().equals("DaytrotterImageSmallConcertUrlTemplate")) {
			editor.putString("imageSmallTemplate", currentTagContents);
		}

		// commit runs on every closing element, matched or not, and writes the editor's pending
		// changes synchronously.
		editor.commit();
		super.endElement($namespaceURI, $localName, $qName);
	}

}
