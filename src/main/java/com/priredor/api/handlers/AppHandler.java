/*
 * Base SAX handler that keeps the names of open elements on a stack and collects the text received
 * since the latest element start, so subclasses can pick fields by current and parent tag.
 * startDocument creates the stack, so it must come first. Subclasses call super.startElement first
 * and super.endElement last, because the pop happens there.
 */
package com.priredor.api.handlers;

import com.priredor.util.Util;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AppHandler extends DefaultHandler {

	protected String currentTagContents;
	protected Stack<String> mTagStack;

	protected String currentTag() {
		return mTagStack.peek();
	}

	protected String parentTag() {
		// Throws when fewer than two elements are open.
		return mTagStack.get(mTagStack.size() - 2);
	}

	@Override
	public void startDocument() {
		mTagStack = new Stack<String>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		currentTagContents = "";
		mTagStack.add(localName);

	}

	@Override
	public void characters(char ch[], int start, int length) {
		currentTagContents += new String(Util.get(ch, start, length));

	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		mTagStack.pop();

	}

}
