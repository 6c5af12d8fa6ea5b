/*
 * Positional collection: count items, fetch one by index, add or remove objects.
 */
package com.ixbemex.bee2bee;

public interface BBListDataSource
{
	int numberItems ();
	Object getItem ( int pos );
	void addItem ( Object object );
	void removeItem ( Object object );
}
