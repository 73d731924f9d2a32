package com.garridex.tapestry.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.android.youilauncher.LauncherModel;
import com.android.youilauncher.PinnedItemInfo;
import com.android.youilauncher.TapestryInfo;
import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryInfo;

import java.util.List;

/**
 * An AsyncTask that sends the init event and reports the contents of the home tapestry.
 */
public class InitialAnalyticsTask extends AsyncTask<Void, Void, Void> {
	private Context mContext;

	public InitialAnalyticsTask(Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Sent before any item event, so the init record precedes everything this walk reports.
		TapestryAnalytics.sendTapestryInitEvent(mContext);

		// Start with the home tapestry
		CYITapestryInfo home = LauncherModel.getHomeTapestry(mContext);

		// The walk starts at the home tapestry and recurses through sub-tapestries, so nesting
		// depth sets recursion depth.
		reportTapestryContents(home._id);

		return null;
	}

	/**
	 * Send events for all the contents of a tapestry.
	 * @param id
	 */
	private void reportTapestryContents(long id) {
		List <CYIPinnedItemInfo> items = LauncherModel.getPinnedItemsInTapestry(mContext, id);

		for (CYIPinnedItemInfo item : items) {
			switch (item.type) {
			// These item types are not reported
			case 12:
			case 14:
				break;

			// Tapestries need to be traversed downward.
			case 1:
				// Type 1 items link to another tapestry through subtapestry; that tapestry is
				// reported first, then its contents.
				reportTapestry(item);
				break;

			// Otherwise just report the event
			default:
				reportPinnedItem(item);
				break;
			}
		}
	}

	/**
	 * Report a tapestry event and then traverse into the tapestry.
	 * @param mosaic
	 */
	private void reportTapestry(CYIPinnedItemInfo mosaic) {
		CYITapestryInfo tapestry = LauncherModel.getTapestry(mContext, mosaic.subtapestry);
		TapestryAnalytics.sendTapestryEvent(mContext, 1, new TapestryInfo(tapestry));

		reportTapestryContents(tapestry._id);
	}

	/**
	 * Report a pinned item
	 * @param item
	 */
	private void reportPinnedItem(CYIPinnedItemInfo item) {
		// Every item found at start-up is reported with event type 1.
		TapestryAnalytics.sendTapestryEvent(mContext, 1, new PinnedItemInfo(item));
	}
}
