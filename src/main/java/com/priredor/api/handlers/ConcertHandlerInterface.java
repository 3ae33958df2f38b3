/*
 * Lets callers read the concerts a handler collected, as ArtistHandler does through getConcerts.
 */
package com.priredor.api.handlers;

import com.priredor.api.Concert;

import java.util.ArrayList;

public interface ConcertHandlerInterface {
	public ArrayList<Concert> getConcerts();
}
