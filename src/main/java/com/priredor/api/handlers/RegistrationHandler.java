/*
 * Builds a SessionResponse from a SAX parse of a registration reply: startDocument makes a fresh
 * response each parse, endElement fills it from closing tags, and getResponse returns it
 * afterwards.
 */
package com.priredor.api.handlers;

import com.priredor.App;
import com.priredor.api.SessionResponse;

public class RegistrationHandler extends AppHandler {

	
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
    	
    	
        // ResultCode counts only under Result, except under the app prefix tested here, where any
        // ResultCode is taken; "0" means success, any other text failure.
        if((currentTag().equals("ResultCode") && parentTag().equals("Result"))||(currentTag().equals("ResultCode") && App.prefix.equals("/dtandroid/"))){ //Did we succeed?
        	if(currentTagContents.equals("0")){
        		mResponse.result = true;
            }else{
            	mResponse.result = false;
            }
	  }
        
	  if((currentTag().equals("Message") && parentTag().equals("Result"))||(currentTag().equals("Message") && App.prefix.equals("/dtandroid/"))){ //Get session message.
		  mResponse.message = currentTagContents;
	  }

      // SessionID has no parent check, so a later SessionID element overwrites an earlier one.
      if(currentTag().equals("SessionID")){ //Get session id.
		  mResponse.sessionID = currentTagContents;
	  }
      
        
        super.endElement(uri, localName, qName);
    }
}
