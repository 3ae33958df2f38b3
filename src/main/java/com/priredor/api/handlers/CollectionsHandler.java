/*
 * Collects Collection objects, each made at a Collection start and filled from its CollectionID
 * and Name. The list lives as long as the handler and is not cleared between parses.
 */
package com.priredor.api.handlers;

import com.priredor.api.Collection;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class CollectionsHandler extends AppHandler {

	private Collection mCurrentCollection;
	private ArrayList<Collection> mCollections = new ArrayList<Collection>();

	public ArrayList<Collection> getCollections() {
		return mCollections;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		if (currentTag().equals("Collection")) {
			mCurrentCollection = new Collection();
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (currentTag().equals("CollectionID"))
			mCurrentCollection.mCollectionID = currentTagContents;

		else if (currentTag().equals("Name")) {
			mCurrentCollection.mName = currentTagContents;
			// A collection is appended when its Name closes, not when Collection closes, so one
			// without a Name is never added and one with two Names is added twice.
			mCollections.add(mCurrentCollection);
		}
		super.endElement(uri, localName, qName);
	}
}
