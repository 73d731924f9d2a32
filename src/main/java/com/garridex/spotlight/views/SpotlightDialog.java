/*
 * Shows one discovery item in a themed dialog. The item comes either from a SpotlightData passed
 * to the constructor or from a guid looked up on a background task, and it is handed to
 * JointSpotlightView with a view type chosen from its type code. The dialog receives the view's
 * button callbacks, and most actions post a discovery event to a content provider, send an
 * analytics event through SpotlightTracking, then launch an intent and dismiss. A broadcast
 * receiver is registered in onStart and unregistered in onStop; it updates the book view when a
 * matching purchase or download finishes. A rating set through onUserRating is only reported when
 * the dialog stops.
 */
package com.garridex.spotlight.views;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.youilauncher.R;
import com.garridex.cache.api.KoboImageCache;
import com.garridex.content.DiscoveryEvent;
import com.garridex.content.DiscoveryItemUserState;
import com.garridex.spotlight.data.BookData;
import com.garridex.spotlight.data.DiscoveryBridge;
import com.garridex.spotlight.data.SpotlightData;
import com.garridex.tapestry.utils.ReadingAppExchangeHelper;

public class SpotlightDialog extends Dialog implements BookSpotlightListener, LinkSpotlightListener {
	
	/**
	 * Content provider table that postDiscoveryEvent inserts every event into, off the main
	 * thread.
	 */
	public static final Uri DISCOVERY_EVENT_CONTENT_URI = Uri.parse("content://com.garridex.providers.DiscoveryItemContentProvider/discovery_event");
	
	/**
	 * Set only by the guid constructor; when it is non-null, onCreate loads the item in the
	 * background instead of using data.
	 */
	private String guid;
	/**
	 * Holds the item on screen; the action handlers read it, and setData replaces it once loading
	 * ends.
	 */
	private SpotlightData data;
	
	public SpotlightDialog(Context context, SpotlightData data) {
		super(context, R.style.Theme_Spotlight);
		this.data = data;
	}
	
	public SpotlightDialog(Context context, final String guid) {
		super(context, R.style.Theme_Spotlight);
		this.guid = guid;
	}
	
	private JointSpotlightView mainView;
	private View loadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.spolight_main);
		
		// Both views must be found here, before setData runs, because setData switches their
		// visibility.
		mainView = (JointSpotlightView)findViewById(R.id.spotlight_main_view);
		loadingView = findViewById(R.id.spotlight_scroll_progress);
		
		// If the data constructor received null, neither branch runs and the loading layout simply
		// stays on screen.
		if (guid != null) {
			new DataLoadingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (data != null) {
			// Book items get their reading status filled in before display; the guid path does the
			// same on its worker thread.
			if (data instanceof BookData) {
				ReadingAppExchangeHelper.INSTANCE.fillBookStatusInfo(getContext(), (BookData)data);
			}
			setData(data);
		}
	}
	
	/**
	 * Looks the item up by guid first, then falls back to treating the guid as a volume ID; a null
	 * result reaches setData, which dismisses the dialog.
	 */
	private class DataLoadingTask extends AsyncTask<Void, Void, SpotlightData> {
		@Override
		protected SpotlightData doInBackground(Void... params) {
			SpotlightData data = DiscoveryBridge.INSTANCE.find(getContext(), guid);
			
			if (data == null) {
				data = DiscoveryBridge.INSTANCE.findByVolumeID(getContext(),guid);
			}
			
			if (data != null && data instanceof BookData) {
				ReadingAppExchangeHelper.INSTANCE.fillBookStatusInfo(getContext(), (BookData)data);
			}
			
			return data;
		}
		
		@Override
		protected void onPostExecute(SpotlightData result) {
			// Runs on the main thread, so setData may touch the views from here.
			setData(result);
		}
	}
	
	/**
	 * On null the dialog is dismissed; otherwise the item is shown, the loading view is replaced
	 * by the main view, discovery event type 5 is posted and a page view is recorded.
	 */
	private void setData(SpotlightData data) {
		this.data = data;
		
		if (this.data == null) {
			dismiss();
		} else {
			mainView.show(getType(this.data.getType()), this.data, this);
			
			mainView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			
			postDiscoveryEvent(5);
			SpotlightTracking.INSTANCE.trackPage(getContext(), this.data);
		}
	}
	
	/**
	 * Type codes 1 and 5 both give MUSIC, and any code not listed falls back to WEB. For example,
	 * type 3 gives BOOK, while types 7 and 8 both give WEB.
	 */
	private SpolightViewType getType(int type) {
		SpolightViewType viewType;
		switch (type) {
			case 1: viewType = SpolightViewType.MUSIC; break;
			case 2: viewType = SpolightViewType.IMAGE; break;
			case 4: viewType = SpolightViewType.MAP; break;
			case 6: viewType = SpolightViewType.VIDEO; break;
			case 3: viewType = SpolightViewType.BOOK; break;
			case 5: viewType = SpolightViewType.MUSIC; break;
			default: viewType = SpolightViewType.WEB;
		}
		return viewType;
	}

	@Override
	protected void onStart() {
		super.onStart();		
		
		// One receiver serves both actions, so the single unregister in onStop removes both
		// registrations.
		getContext().registerReceiver(receiver, new IntentFilter("com.kobobooks.android.PurchaseComplete"));
		getContext().registerReceiver(receiver, new IntentFilter("com.kobobooks.android.DownloadComplete"));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		getContext().unregisterReceiver(receiver);
		
		// A rating above zero, stored by onUserRating, is reported here as event type 4. Its key
		// is the volume ID for type 3 items and the URL otherwise, and it is then tracked as
		// RateBook. CloseWindow is tracked on every stop.
		if (data != null && data.getUserRating() > 0) {
			DiscoveryEvent event = createDiscoveryEvent(4);
			event.setRating(data.getUserRating());
			// The cast relies on every type 3 item being a BookData.
			if (data.getType() == 3) {
				BookData bookData = (BookData)data;
				event.setKey(bookData.getVolumnID());
			} else {
				event.setKey(data.getUrl());
			}
			postDiscoveryEvent(event);
			
			SpotlightTracking.INSTANCE.trackEvent(getContext(), data, "RateBook");
		}
		
		SpotlightTracking.INSTANCE.trackEvent(getContext(), data, "CloseWindow");
	}
	
	@Override
	public void onRelatedItem(int position) {
	}

	@Override
	public void onClose() {
		dismiss();
	}
	
	@Override
	public void onNotInterest() {
		// The key follows the same rule as the rating event: the volume ID for type 3, the URL
		// otherwise.
		DiscoveryEvent event = createDiscoveryEvent(1);
		event.setUserState(DiscoveryItemUserState.NOT_INTERESTED);
		if (data != null) {
			if (data.getType() == 3) {
				BookData bookData = (BookData)data;
				event.setKey(bookData.getVolumnID());
			} else {
				event.setKey(data.getUrl());
			}
		}
		postDiscoveryEvent(event);
		
		SpotlightTracking.INSTANCE.trackEvent(getContext(), data, "NotInterested");
		
		// Also marks the item through DiscoveryBridge on a background task before the dialog
		// closes.
		sendNotInterestToService();
		dismiss();
	}

	@Override
	public void onPinIt() {
		// The application context is captured because the pin task keeps running after the dialog
		// is dismissed.
		Context ctx = getContext().getApplicationContext();
		// When the item's image has no bitmap, nothing happens at all, not even dismissal.
		final Bitmap img = data.getImage().getBitmap();
		if (img != null) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					
					KoboImageCache cache = KoboImageCache.getInstance(ctx, 0);
					
					// The bitmap is stored in the image cache, and the pin request carries its URI
					// rather than the bitmap, as the IMAGE_IS_URI extra declares.
					Uri bitmapURI = cache.addBitmapToCache(ctx, img);
					
					
					Intent in = new Intent("com.garridex.intent.BACKGROUND_PINNING");
					
					in.putExtra("com.android.youilauncher.PIN_ITEM_LABEL1", data.getTitle());
					in.putExtra("com.android.youilauncher.PIN_ITEM_LABEL2", data.getSubTitle() != null ? data.getSubTitle() : "");
					in.putExtra("com.android.youilauncher.PIN_ITEM_LABEL3", data.getShortDesc());
					in.putExtra("com.android.youilauncher.PIN_ITEM_GUID", data.getID());
					in.putExtra("com.android.youilauncher.PIN_ITEM_SOURCE", "com.garridex.spotlight.PinningSource");
					
					int pinType;
					
					// Map the spotlight item type to the launcher's pin type
					switch (data.getType()) {
						// For example, type 2 gives pin type 10, and a type the switch does not
						// list gives 6.
						case 3: 
							pinType = 2;
							break;
						case 1:
							pinType = 4;
							break;
						case 2:
							pinType = 10;
							break;
						case 6:
							pinType = 9;
							break;
						case 5:
							// SevenDigital tracks are pinned like audio items
							if (data.getPartner().contains("SevenDigital")) {
								pinType = 4;
							} else {
								pinType = 5;
							}
							break;
						default:
							pinType = 6;
							break;
					}
					in.putExtra("com.android.youilauncher.PIN_ITEM_TYPE", pinType);
					
					// An item with an empty URL has no open intent and is pinned without one.
					Intent openIntent = getOpenIntent();
					// The open intent is serialised with toUri so that it travels as a string
					// extra.
					in.putExtra("com.android.youilauncher.PIN_ITEM_INTENT", openIntent != null ? openIntent.toUri(Intent.URI_INTENT_SCHEME) : null);
					in.putExtra("com.android.youilauncher.PIN_ITEM_IMAGE_IS_URI", true);
					in.putExtra("com.android.youilauncher.PIN_ITEM_IMAGE", bitmapURI);

					// NEW_TASK is needed because an application context, not an activity, starts
					// this activity.
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						ctx.startActivity(in);
					} catch (Exception e) {
						android.util.Log.e("PINNING", "Pinning intent not found");
					}
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			// Tracking and dismissal happen right away, without waiting for the pin task to
			// finish.
			SpotlightTracking.INSTANCE.trackEvent(getContext(), data, "PinIt");
			this.dismiss(); 
		}
	}
	
	/**
	 * Builds the intent used by pinning and by onLinkOpen. Books get the reading app's read
	 * intent, and items whose partner string matches get an explicit intent to that partner app's
	 * external action activity. All other items get ACTION_VIEW on the item URL, or null when the
	 * URL is unusable.
	 */
	private Intent getOpenIntent() {
		Intent intent = null;
		
		if (data instanceof BookData) {
			BookData bookData = (BookData)data;
			intent = ReadingAppExchangeHelper.INSTANCE.getReadBookIntent(bookData.getVolumnID(), bookData.getTrackingURL());
		} else if (data.getPartner().contains("SevenDigital")) {
			intent = new Intent();
			intent.setClassName("uk.co.sevendigital.android", "uk.co.sevendigital.android.library.shop.SDIExternalActionActivity");
			// Without a track ID the album is viewed; with one, the track ID is parsed to a long
			// and played. Both branches parse the release ID to a long for the album extra.
			if (data.getTrackID() == null) {
				intent.setAction("uk.co.sevendigital.android.intent.action.VIEW_ALBUM");
			} else {
				intent.setAction("uk.co.sevendigital.android.intent.action.PLAY_TRACK");
				intent.putExtra("TRACKID", Long.parseLong(data.getTrackID()));
			}
			intent.putExtra("ALBUM_NAME", data.getAlbum());
			intent.putExtra("ALBUM_SDI_ID", Long.parseLong(data.getReleaseID()));
		} else {
			Uri uri = getURI();
			if (uri != null) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
			}
		}
		
		return intent;
	}
	
	/**
	 * Logs and returns null when the URL is null, empty, or makes Uri.parse throw;
	 * TextUtils.isEmpty counts both null and "" as empty.
	 */
	private Uri getURI() {
		final String url = data.getUrl();
		Uri uri = null;
		if (!TextUtils.isEmpty(url)) {
			try {
				uri = Uri.parse(url);
			} catch (Exception e) {
				Log.e("SpotlightDialog", "incorrectURL=" + url, e);
			}
		} else {
			Log.e("SpotlightDialog", "emptyURL=[" + url + "]");
		}
		
		return uri;
	}
	
	/**
	 * Dismisses whether or not an intent was given or started, so a null intent simply closes the
	 * dialog.
	 */
	private void open(Intent intent) {
		if (intent != null) {
			try {
				getContext().startActivity(intent);
			} catch (Exception e) {
				Log.e("SpotlightDialog", "openIntentFailed", e);
			}
		}
		
		dismiss();
	}

	@Override
	public void onLinkOpen() {
		// Posts event type 3, then tracks the type-specific label from getLinkLabel.
		postDiscoveryEvent(3);
		SpotlightTracking.INSTANCE.trackEvent(getContext(), data, SpotlightTracking.INSTANCE.getLinkLabel(data));
		open(getOpenIntent());
	}

	@Override
	public void onUserRating(int stars) {
		// Only stored on the item; onStop turns it into an event.
		data.setUserRating(stars);
	}

	@Override
	public void onQuickBuy() {
		// This handler never dismisses the dialog. The dialog therefore stays open and its
		// receiver stays registered for the purchase and download broadcasts.
		postDiscoveryEvent(2);
		SpotlightTracking.INSTANCE.trackEvent(getContext(), data, "BuyNow");
		// The cast requires the shown item to be a BookData.
		BookData bookData = (BookData)data;
		Intent intent = ReadingAppExchangeHelper.INSTANCE.getQuickBuyIntent(bookData.getVolumnID(), bookData.getTitle(), bookData.getPrice(), bookData.getTrackingURL());
		if (intent != null) {
			try {
				getContext().startActivity(intent);
			} catch (Exception e) {
				Log.e("SpotlightDialog", "openIntentFailed", e);
			}
		}
	}
	
	/**
	 * Dispatches on the action, and both actions carry the volume ID in the ContentID extra.
	 * Broadcasts with any other action are ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			final String action = intent.getAction();
			if ("com.kobobooks.android.PurchaseComplete".equals(action)) {
				final String volID = intent.getStringExtra("ContentID");
				SpotlightDialog.this.onPurchaseComplete(volID);
			} else if ("com.kobobooks.android.DownloadComplete".equals(action)) {
				final String volID = intent.getStringExtra("ContentID");
				SpotlightDialog.this.onDownloadComplete(volID);
			}
		}
	};
	
	/**
	 * Acts only when the broadcast volume ID equals the shown book's. It then tracks
	 * QuickBuyComplete and calls showReadingNow(true) on the book view, if there is one.
	 */
	protected void onPurchaseComplete(String volID) {
		if (data instanceof BookData) {
			BookData bookData = (BookData)data;
			
			if (!TextUtils.isEmpty(volID) && volID.equals(bookData.getVolumnID())) {
				SpotlightTracking.INSTANCE.trackEvent(getContext(), data, "QuickBuyComplete");
				if (mainView != null) {
						BookSpolightView bookSpolightView = mainView.getBookView();
						if (bookSpolightView != null) {
							bookSpolightView.showReadingNow(true);
						}
					}
			}
		}
	}
	
	/**
	 * Uses the same matching as onPurchaseComplete, but tracks BookDownloadComplete and passes
	 * false to showReadingNow.
	 */
	protected void onDownloadComplete(String volID) {
		if (data instanceof BookData) {
			BookData bookData = (BookData)data;
			
			if (!TextUtils.isEmpty(volID) && volID.equals(bookData.getVolumnID())) {
				SpotlightTracking.INSTANCE.trackEvent(getContext(), data, "BookDownloadComplete");
				if (mainView != null) {
						BookSpolightView bookSpolightView = mainView.getBookView();
						if (bookSpolightView != null) {
							bookSpolightView.showReadingNow(false);
						}
					}
			}
		}
	}
	
	@Override
	public void onPreview() {
		// When previews are not allowed, control falls through to onRead, which opens the book
		// instead.
		BookData bookData = (BookData)data;
		if (!bookData.allowsPreview()) {
			//Preview Disabled. Redirect to open
			onRead();
		} else {
			SpotlightTracking.INSTANCE.trackEvent(getContext(), data, "Preview");
			Intent in = ReadingAppExchangeHelper.INSTANCE.getPreviewBook(bookData.getVolumnID(), bookData.getTrackingURL());
			try {
				// The preview request is broadcast, not started as an activity.
				getContext().sendBroadcast(in);
			} catch (Exception e) {
				Log.e("SpotlightDialog", "onPreview", e);
			}
			dismiss();
		}
	}
	
	@Override
	public void onRead() {
		postDiscoveryEvent(3);
		// Posts event type 3 and reuses the Preview label that onPreview tracks.
		SpotlightTracking.INSTANCE.trackEvent(getContext(), data, "Preview");
		BookData bookData = (BookData)data;
		open(ReadingAppExchangeHelper.INSTANCE.getReadBookIntent(bookData.getVolumnID(), bookData.getTrackingURL()));
	}
	
	/**
	 * Every event carries the item ID and the current time; callers then add a key, a rating or a
	 * user state.
	 */
	private DiscoveryEvent createDiscoveryEvent(int type) {
		DiscoveryEvent event = new DiscoveryEvent();
		event.setEventType(type);
		event.setDiscoveryItemId(data.getID());
		event.setTimestampToNow();
		
		return event;
	}
	
	private void postDiscoveryEvent(int type) {
		postDiscoveryEvent(createDiscoveryEvent(type));
	}
	
	/**
	 * The insert runs on the thread pool and its failures are only logged, so callers never wait
	 * for it or see an error.
	 */
	private void postDiscoveryEvent(final DiscoveryEvent event) {
		final Context context = getContext();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
				    ContentValues values = DiscoveryEvent.toContentValue(event);
				    context.getContentResolver().insert(DISCOVERY_EVENT_CONTENT_URI, values);
				} catch (Exception e) {
					Log.e("PINNING", "Couldn't report discovery event.", e);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Uses the same key rule as the events: the volume ID for type 3, the URL otherwise. Does
	 * nothing when no item is set.
	 */
	private void sendNotInterestToService() {
		if (data != null) {
			final Context context = getContext().getApplicationContext();
			String id;
			if (data.getType() == 3) {
				BookData bookdata = (BookData) data;
				id = bookdata.getVolumnID();
			} else {
				id = data.getUrl();
			}
			final String key = id;
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					DiscoveryBridge.INSTANCE.markNotInterested(context, key, data.getType());
					return null;
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
