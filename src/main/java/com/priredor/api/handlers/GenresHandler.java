/*
 * Collects Genre objects, starting one at each Genre element.
 */
package com.priredor.api.handlers;

import com.priredor.api.Genre;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class GenresHandler extends AppHandler {

	private ArrayList<Genre> mGenres;
	private Genre mCurrentGenre;

	public ArrayList<Genre> getGenres() {
		return mGenres;
	}

	public void startDocument() {
		super.startDocument();
		mGenres = new ArrayList<Genre>();
	}

	public void startElement(String $namespaceURI, String $localName,
			String $qName, Attributes $attrs) {
		super.startElement($namespaceURI, $localName, $qName, $attrs);
		if (currentTag().equals("Genre")) {
			mCurrentGenre = new Genre();
		}
	}

	public void endElement(String $namespaceURI, String $localName,
			String $qName) {
		if (currentTag().equals("GenreID")) {
			mCurrentGenre.mGenreID = currentTagContents;
		} else if (currentTag().equals("Name")) {
			mCurrentGenre.mName = currentTagContents;
			// A genre is added when its Name closes, not when Genre closes. A GenreID after Name
			// still updates the same object, but a second Name would add the genre twice.
			mGenres.add(mCurrentGenre);
		}
		super.endElement($namespaceURI, $localName, $qName);
	}
}
