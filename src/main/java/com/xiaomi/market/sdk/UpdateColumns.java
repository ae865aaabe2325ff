/*
 * Interface holding the column name constant used for row ids.
 */
package com.xiaomi.market.sdk;

public interface UpdateColumns
{
	String _ID = "_id";
}
