/*
 * Plain record of a collection's ID and name.
 */
package com.priredor.api;

public class Collection {

	public String mCollectionID, mName;

}
