package com.ixdetro.picasso.model.database;

import android.content.Context;

/**
 * Base of the table adapters over DbHelper's database. Each adapter picks the column its id
 * argument is matched against (the key, the cid, ...).
 */
public abstract class DbBaseAdapter {

	/**
	 * Deletes the rows of this id; true when at least one row went.
	 */
	public abstract boolean deleteContent(Context context, String id) throws Exception;

	/**
	 * Whether a row with this id is stored.
	 */
	public abstract boolean hasContent(Context context, String id) throws Exception;
}
