/*
 * Reads one alert from a SAX stream, taking the message text, name and numeric type from leaf
 * elements as each one closes; the constants give the three type codes.
 */
package com.priredor.api;

import com.priredor.api.handlers.AppHandler;

public class AlertMessage extends AppHandler {

	public static final int INFO_MESSAGE = 1;
	public static final int REMIND_MESSAGE = 2;
	public static final int LOCKOUT_MESSAGE = 3;

	public String mMessageName;
	public String mMessage;
	public int mMessageType;

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (currentTag().equals("Message"))
			mMessage = currentTagContents;
			
		else if (currentTag().equals("Name"))
			mMessageName = currentTagContents;

		else if (currentTag().equals("MobileMessageTypeID")) {
			// Non-numeric text makes parseInt throw, which ends the parse.
			mMessageType = Integer.parseInt(currentTagContents);

		}
		super.endElement(uri, localName, qName);
	}

}
