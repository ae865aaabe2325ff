/*
 * Two sources an update download can come from, carrying no data.
 */
package com.xiaomi.market.sdk;

/**
 * Download source
 */
public enum DownloadSource 
{
	MARKET,

	DOWNLOAD_MANAGER;
}
