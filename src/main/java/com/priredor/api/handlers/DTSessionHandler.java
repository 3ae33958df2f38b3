/*
 * Reads an authentication response into a SessionResponse created in startDocument, setting its
 * fields as matching elements close. The membership status goes to a static field on App rather
 * than into the response, so it outlives this handler.
 */
package com.priredor.api.handlers;

import com.priredor.App;
import com.priredor.api.SessionResponse;

public class DTSessionHandler extends AppHandler {
	
	private SessionResponse mResponse;
	
	public SessionResponse getResponse() {
		return mResponse;
	}
	
	public void startDocument() {
		super.startDocument();
		mResponse = new SessionResponse();
	}
	
	public void endElement(String $namespaceURI, String $localName,
			String $qName) {
		if (currentTag().equals("AuthenticationStatusID")) {
			// Only the text "0" counts as success; any other status leaves result false.
			if (currentTagContents.equals("0")) {
				mResponse.result = true;
			} else {
				mResponse.result = false;
			}
		}
		if(currentTag().equals("MembershipStatusID")){
			// Integer.parseInt throws NumberFormatException on non-numeric text.
			App.sDaytrotterMemberStatus = Integer.parseInt(currentTagContents);
		}
		if(currentTag().equals("IsLegacyDaytrotterCustomer")){
			// The legacy check matches "True" exactly, while the VIP check below matches lowercase
			// "true".
			if(currentTagContents.equals("True")){
				mResponse.legacy = true;
			} else {
				mResponse.legacy = false;
			}
		}
		if(currentTag().equals("SessionID") && parentTag().equals("CVCustomerSessionLight")){
			mResponse.sessionID = currentTagContents;
		}		
		if(currentTag().equals("IsWVIPMember") && currentTagContents.equals("true")){
			// vip is only ever set to true here, never back to false.
			mResponse.vip = true;
		}
		super.endElement($namespaceURI, $localName, $qName);
	}
	
}
