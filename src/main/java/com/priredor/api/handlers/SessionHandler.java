/*
 * Parses a session reply with SAX into a SessionResponse that startDocument recreates for each
 * parse and getResponse returns once parsing ends.
 */
package com.priredor.api.handlers;

import com.priredor.api.SessionResponse;

public class SessionHandler extends AppHandler {

    private SessionResponse mResponse;

    public SessionResponse getResponse(){
        return mResponse;
    }

    @Override
    public void startDocument() {
    	super.startDocument();
        mResponse = new SessionResponse();
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Success means a Name directly under Result reads exactly "OK"; any other text sets
        // result false.
        if(currentTag().equals("Name") && parentTag().equals("Result")){ //Did we succeed?
        	if(currentTagContents.equals("OK")){
        		mResponse.result = true;
            }else{
            	mResponse.result = false;
            }
	  }
	  // Only a SessionID under CVCustomerSessionLight is taken; one anywhere else is ignored.
	  if(currentTag().equals("SessionID") && parentTag().equals("CVCustomerSessionLight")){ //Get session id.
		  mResponse.sessionID = currentTagContents;
	  }
	  // vip is only ever set to true here, so it keeps its default unless an IsWVIPMember element
	  // reads exactly "true".
	  if(currentTag().equals("IsWVIPMember") && currentTagContents.equals("true")){ //VIP?
		  mResponse.vip = true;
	  }
        super.endElement(uri, localName, qName);
    }
}
