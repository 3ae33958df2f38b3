/*
 * Wraps the JDK's built-in SAX factory, makes it namespace-aware once, and forwards parser
 * creation and feature settings to it, so every parser the app builds fills in local names.
 */
package com.priredor;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The device's SAX parser: Android's SAXParserFactory.newInstance() hands out namespace-aware
 * parsers, which fill in the local names the app's handlers read. Under Robolectric the JDK's
 * factory answers instead, so the host names this one in javax.xml.parsers.SAXParserFactory.
 */
public class DeviceSaxParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance ignores the javax.xml.parsers.SAXParserFactory property; newInstance
	 * would resolve to this class again and recurse.
	 */
	private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

	public DeviceSaxParserFactory() {
		factory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return factory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		// Features go straight to the inner factory, which keeps the namespace awareness set in
		// the constructor for every parser.
		factory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return factory.getFeature(name);
	}
}
