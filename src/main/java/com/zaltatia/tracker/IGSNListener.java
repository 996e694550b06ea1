/*
 * Callback through which the tracker passes install referrers to the game.
 */
package com.zaltatia.tracker;

public interface IGSNListener {
	void onInstallReferrer(String referrer);
}
