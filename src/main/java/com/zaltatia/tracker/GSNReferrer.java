package com.zaltatia.tracker;

import android.content.Context;

/**
 * Hands the Play Store's install referrer to the tracker as a Google source.
 */
public class GSNReferrer {
	/**
	 * The context is unused; installSource reports the referrer as Type GG.
	 */
	public static void onInstallReferrer(Context context, String referrer){
		GSNTracker.installSource(referrer);
	}
}
