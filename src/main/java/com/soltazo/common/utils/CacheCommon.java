/*
 * Row object of the cache table; its public fields are the columns the cache methods query and
 * write.
 */
package com.soltazo.common.utils;

/**
 * A row of the CacheCommon table: data (as text) cached under a name and an optional key.
 */
public class CacheCommon {

	public String name;
	/** "" when the data was cached without a key. */
	public String cacheKey;
	public String data;
}
