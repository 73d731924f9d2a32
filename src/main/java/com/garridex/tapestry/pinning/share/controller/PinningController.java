/*
 * Turns a share result into one or more pin intents and hands them to PinningHandler on background
 * tasks. createPinningIntent picks the path by type code: a list of gallery results, a ready-made
 * intent for types 5 and 6, or a single typed result. pinItem converts a single result into label,
 * image and launch-intent extras through putExtras. Each path shows the confirmation toast before
 * the pin runs and records an analytics event where the item type has one. createAndRenameTapestry
 * separately creates a custom tapestry and notifies a listener with its new ID.
 */
package com.garridex.tapestry.pinning.share.controller;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.Gravity;
import android.widget.Toast;

import com.android.youilauncher.Launcher;
import com.android.youilauncher.LauncherModel;
import com.android.youilauncher.R;
import com.android.youilauncher.TapestryInfo;
import com.cedarsoftware.util.io.JsonReader;
import com.cedarsoftware.util.io.JsonWriter;
import com.garridex.cache.api.KoboImageCache;
import com.garridex.ostracking.Analytics;
import com.garridex.pinning.types.BrowserResult;
import com.garridex.pinning.types.GalleryResult;
import com.garridex.pinning.types.MusicResult;
import com.garridex.pinning.types.OEmbedResult;
import com.garridex.pinning.types.TextResult;
import com.garridex.tapestry.analytics.TapestryAnalytics;
import com.garridex.tapestry.pinning.PinningHandler;
import com.garridex.tapestry.pinning.share.parser.listener.TapestryCreateListener;
import com.garridex.util.Utils;
import com.youilabs.widget_library.CYITapestryInfo;

import java.util.ArrayList;

public class PinningController {
	
	/**
	 * Extra key under which the readability flag is put on a website's launch intent.
	 */
	private final String READABILITY_TAG = "Readability";
	
	private void showCompleteToast(Context cx, int type) {
		
		String message;
		// Type 4 gets the plural message. In pinItem this also covers music albums, whose type is
		// rewritten to 4 before the toast.
		if (type == 4) {
			message = cx.getString(R.string.pinned_items_toast);
		} else {
			message = cx.getString(R.string.pinned_item_toast);
		}
		Toast confirmationToast = Toast.makeText(cx,
				message, Toast.LENGTH_LONG);
		confirmationToast.setGravity(Gravity.CENTER, 0, 0);
		confirmationToast.show();
		
		
	}
	
	@SuppressWarnings("unchecked")
	public void createPinningIntent(Context cx, int type, Object inputResult, int tapestryID) {
		switch (type) {
		case 4:
			pinMultipleImagesAndVideos(cx, type, (ArrayList<GalleryResult>) inputResult, tapestryID);
			break;
			
		// Type 5 records PinnedBook and then shares type 6's path, where trackPinTypeEvent may add
		// a second event from the intent's own item type.
		case 5:
			Analytics.trackEvent(cx, "Pinning", "Pin", "PinnedBook", 0);
			// falls through
			
		case 6:
			trackPinTypeEvent(cx, (Intent) inputResult);
			pinSpotlightOrBook(cx, type, (Intent) inputResult, tapestryID);
			break;
			
		default:
			pinItem(cx, type, tapestryID, inputResult);
			break;
		}
	}
	
	private void pinSpotlightOrBook(final Context cx, int type, final Intent itemData, int tapestryID) {
		
		showCompleteToast(cx, type);
		
		// Writes into the caller's intent so PinningHandler pins the item into the chosen
		// tapestry.
		itemData.putExtra("com.android.youilauncher.PIN_ITEM_TAPESTRY_ID", tapestryID);
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				PinningHandler ph = new PinningHandler();
				ph.parseIntentAndPin(cx, itemData);
				return null;
			}
		}.execute();
	}
	
	private void pinItem(final Context cx, int type, int tapestryID, Object inputResult) {
		
		// Every pin gets a fresh GUID and the target tapestry ID first. A type code with no branch
		// below leaves only these two extras.
		final Intent i = new Intent("com.android.youilauncher.PIN_ITEM_INTENT");
		i.putExtra("com.android.youilauncher.PIN_ITEM_GUID", Utils.newGUID());
		i.putExtra("com.android.youilauncher.PIN_ITEM_TAPESTRY_ID", tapestryID);
		
		if (type == 0) {
			
			OEmbedResult _oembedResult = (OEmbedResult) inputResult;
			// OEmbed results become item type 9. The whole result's JSON goes in label2, and the
			// endpoint URL in label3 is what putExtras turns into the launch intent.
			putExtras(i, _oembedResult.title, // Title
					JsonWriter.toJson(inputResult), // Info for oembed
					_oembedResult.endpointURL, // Launch Intent back the video
												// as a regular video.
					_oembedResult.thumbnail_URI, // Thumbnail URI
					9, false); // Type
		} else if (type == 1) {
			
			BrowserResult _browseResult = (BrowserResult) inputResult;
			// The page URL doubles as the title when pageTitle is null or blank; for example, a
			// title of "  " shows the URL instead.
			String pageTitle = _browseResult.pageURL;
			if(_browseResult.pageTitle != null && !_browseResult.pageTitle.trim().isEmpty()) {
				pageTitle = _browseResult.pageTitle;
			}
			putExtras(i, pageTitle, _browseResult.pageURL, _browseResult.pageURL, _browseResult.screenshot_URI,
					6, _browseResult.isReadability);
			
		} else if (type == 2) {
			
			GalleryResult _galleryResult = (GalleryResult) inputResult;
			
			putGalleryExtras(cx, _galleryResult.isImage, _galleryResult.contentURI, i);
			
		} else if (type == 3) {
			TextResult _textResult = (TextResult) inputResult;
			// Kobo text is type 11, with the result's JSON in label3 so putExtras can read its
			// launchIntent back. Other text is type 18, with launchIntent in label3 directly.
			if (_textResult.fromKobo) {
				putExtras(i, _textResult.text, _textResult.title, JsonWriter.toJson(_textResult), null,
						11, false);
			} else {
				putExtras(i, _textResult.text, null, _textResult.launchIntent, null, 18, false);
			}
		} else if (type == 7) {
			MusicResult _mediaResult = (MusicResult) inputResult;
			
			if (_mediaResult.isSevenDigital) {
				// isSeven must be set before putExtras runs, because putExtras reads it to store
				// the launch string unchanged instead of wrapping it in a VIEW intent. Albums
				// become type 4 and songs type 5.
				i.putExtra("isSeven", true);
				type = _mediaResult.isAlbum ? 4 : 5;
				putExtras(i, _mediaResult.title, _mediaResult.artist, _mediaResult.SevendigiLaunchIntent,
						_mediaResult.iconURI, type, false);
			} else {
				type = _mediaResult.isAlbum ? 4 : 5;
				putExtras(i, _mediaResult.title, _mediaResult.artist, _mediaResult.shortURI, _mediaResult.iconURI,
						type, false);
			}
		}
		
		showCompleteToast(cx, type);

		
		asyncPin(cx, i);
	}
	
	private void pinMultipleImagesAndVideos(final Context cx, int type, final ArrayList<GalleryResult> itemData, final int tapestryID) {
		
		showCompleteToast(cx, type);
		
		// Intents are built in the background because each video pulls a frame for its thumbnail.
		// onPostExecute then passes the array to asyncPin, which starts a second background task.
		new AsyncTask<Void, Void, Intent[]>() {
			
			@Override
			protected Intent[] doInBackground(Void... arg0) {
				
				Intent[] intentsToPin = new Intent[itemData.size()];
				for (int j = 0; j < itemData.size(); j++) {
					
					Intent i = new Intent("com.android.youilauncher.PIN_ITEM_INTENT");
					i.putExtra("com.android.youilauncher.PIN_ITEM_GUID", Utils.newGUID());
					i.putExtra("com.android.youilauncher.PIN_ITEM_TAPESTRY_ID", tapestryID);
					GalleryResult galleryResult = itemData.get(j);
					putGalleryExtras(cx, galleryResult.isImage, galleryResult.contentURI, i);
					
					intentsToPin[j] = i;
				}
				return intentsToPin;
			}
			
			@Override
			protected void onPostExecute(Intent[] result) {
				asyncPin(cx, result);
			}
			
		}.execute();
		
	}
	
	public void asyncPin(final Context cx, final Intent... intents) {
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				// Intents are tracked and pinned one after another, in array order, within this
				// single task.
				for (int i = 0; i < intents.length; i++) {
					trackPinTypeEvent(cx, intents[i]);
					new PinningHandler().parseIntentAndPin(cx, intents[i]);
				}
				return null;
			}
		}.execute();
		
	}
	
	private void trackPinTypeEvent(Context cx, Intent intent) {
		// A value of -1 marks an intent with no item type and records nothing. Types without a
		// case below are not recorded either.
		int type = intent.getIntExtra("com.android.youilauncher.PIN_ITEM_TYPE", -1);
		if (type != -1) {
			switch (type) {
			case 2:
				Analytics.trackEvent(cx, "Pinning", "Pin",
						"PinnedBook", 0);
				break;
			case 4:
				Analytics.trackEvent(cx, "Pinning", "Pin",
						"PinnedAlbum", 0);
				break;
			case 5:
				Analytics.trackEvent(cx, "Pinning", "Pin",
						"PinnedSong", 0);
				break;
			case 6:
				Analytics.trackEvent(cx, "Pinning", "Pin",
						"PinnedWebsite", 0);
				break;
			case 9:
				Analytics.trackEvent(cx, "Pinning", "Pin",
						"PinnedVideo", 0);
				break;
			case 10:
				Analytics.trackEvent(cx, "Pinning", "Pin",
						"PinnedImage", 0);
				break;
			case 11:
				Analytics.trackEvent(cx, "Pinning", "Pin",
						"PinnedQuotedText", 0);
				break;
			case 18:
				Analytics.trackEvent(cx, "Pinning", "Pin",
						"PinnedGenericText", 0);
				break;
			default:
				break;
			}
		}
	}
	
	private void putGalleryExtras(Context cx, boolean isImage, Uri contentURI, Intent i) {
		if (isImage) {
			// Images use the content URI as the pin image and leave label2 and label3 empty.
			putExtras(i, "image/*", "", "", contentURI, 10, false);
		} else {
			Parcelable thumbURI = getThumbnailForVideoUri(cx, contentURI);
			String type = "video/*";
			// getThumbnailForVideoUri returns the video URI itself when no frame was cached, so
			// equality detects that case and the item is labelled as an image.
			if (thumbURI.equals(contentURI)) {
				// This would only happen if we could not dig the thumb out.
				type = "image/*";
			}
			putExtras(i, type, contentURI.toString(), "", thumbURI, 10, false);
		}
	}
	
	private void putExtras(Intent i, String label1, String label2, String label3, Parcelable tapestryIconURI,
			int type, boolean isReadability) {
		
		i.putExtra("com.android.youilauncher.PIN_ITEM_IMAGE", tapestryIconURI);
		i.putExtra("com.android.youilauncher.PIN_ITEM_LABEL1", label1);
		i.putExtra("com.android.youilauncher.PIN_ITEM_LABEL2", label2);
		i.putExtra("com.android.youilauncher.PIN_ITEM_LABEL3", label3);
		i.putExtra("com.android.youilauncher.PIN_ITEM_TYPE", type);
		
		if (type == 10) {
			i.putExtra("com.android.youilauncher.PIN_ITEM_IMAGE_IS_URI", true);
			
			Intent launchIntent = new Intent(Intent.ACTION_VIEW);
			if (label1.contentEquals("video/*")) {
				// Means we are opening a local video file
				launchIntent.setData(Uri.parse(label2));
				i.putExtra("com.android.youilauncher.PIN_ITEM_TYPE", 9);
			} else {
				launchIntent.setDataAndType((Uri) tapestryIconURI, "image/*");
			}
			launchIntent.putExtra("com.android.youilauncher.PIN_ITEM_TYPE", type);
			i.putExtra("com.android.youilauncher.PIN_ITEM_INTENT", launchIntent.toUri(Intent.URI_INTENT_SCHEME));
		} else if (type == 6) {
			// Websites open label2, the page URL, with the readability flag attached.
			Intent launchIntent = new Intent(Intent.ACTION_VIEW);
			launchIntent.setData(Uri.parse(label2));
			launchIntent.putExtra("com.android.youilauncher.PIN_ITEM_TYPE", type);
			launchIntent.putExtra(READABILITY_TAG, isReadability);
			i.putExtra("com.android.youilauncher.PIN_ITEM_INTENT", launchIntent.toUri(Intent.URI_INTENT_SCHEME));
			
		} else if (type == 9) {
			// OEmbed videos open label3, the endpoint URL, and are tagged with source OEMBED.
			Intent launchIntent = new Intent(Intent.ACTION_VIEW);
			launchIntent.setData(Uri.parse(label3));
			launchIntent.putExtra("com.android.youilauncher.PIN_ITEM_TYPE", type);
			launchIntent.putExtra("com.android.youilauncher.PIN_ITEM_SOURCE", "OEMBED");
			i.putExtra("com.android.youilauncher.PIN_ITEM_INTENT", launchIntent.toUri(Intent.URI_INTENT_SCHEME));
		} else if (type == 5 || type == 4) {
			
			if (i.getBooleanExtra("isSeven", false)) {
				
				i.putExtra("com.android.youilauncher.PIN_ITEM_INTENT", label3);
				
			} else {
				Intent launchIntent = new Intent(Intent.ACTION_VIEW);
				launchIntent.setData(Uri.parse(label3));
				launchIntent.putExtra("com.android.youilauncher.PIN_ITEM_TYPE", type);
				i.putExtra("com.android.youilauncher.PIN_ITEM_INTENT", launchIntent.toUri(Intent.URI_INTENT_SCHEME));
			}
		} else if (type == 11) {
			// label3 holds the TextResult JSON written by pinItem, and reading it back recovers
			// the launchIntent.
			TextResult _textResult = (TextResult) JsonReader.toJava(label3);
			i.putExtra("com.android.youilauncher.PIN_ITEM_INTENT", _textResult.launchIntent);
		} else if (type == 18) {
			i.putExtra("com.android.youilauncher.PIN_ITEM_INTENT", label3);
		}
	}
	
	private Parcelable getThumbnailForVideoUri(Context cx, Uri videoURI) {
		Uri thumbURI = videoURI;
		
		MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
		try {
			mediaRetriever.setDataSource(cx, videoURI);
			KoboImageCache imageCache = KoboImageCache.getInstance(cx,
					0);
			// Takes a representative frame, stores it in the image cache and uses the URI the
			// cache returns. Any exception leaves the video URI as the result.
			thumbURI = imageCache.addBitmapToCache(cx, mediaRetriever.getFrameAtTime());
		} catch (Exception e) {
			// fall back to the video URI itself
			thumbURI = videoURI;
		} finally {
			try {
				// Release runs in finally, so the retriever is freed on both paths, and errors
				// from release are ignored.
				mediaRetriever.release();
			} catch (Exception e) {
				// nothing more to free
			}
		}
		return thumbURI;
	}
	
	public void createAndRenameTapestry(Context cx, int parentID, String newName, TapestryCreateListener listener) {
		// The steps run in order: allocate a database ID, call addTapestryListeners on the
		// workspace, add the new child of parentID to the launcher, render it natively and send an
		// analytics event. Finally the listener gets the name, the parent and the ID narrowed to
		// int.
		long tapID = LauncherModel.createTapestryDatabaseID(cx);
		
		Launcher.getInstance().getWorkspace().addTapestryListeners();
		
		CYITapestryInfo tapestry = new CYITapestryInfo(tapID);
		tapestry.setInfo(parentID, newName, 3, CYITapestryInfo.TAPESTRY_SUBJECT_CUSTOM);
		Launcher.getInstance().addTapestry(tapestry);

		PinningHandler ph = new PinningHandler();
		ph.renderTapestryItemOnNative(tapestry);
				
		TapestryInfo ti = new TapestryInfo(tapestry);
		TapestryAnalytics.sendTapestryEvent(cx, 1, ti);

		listener.onTapestryCreate(newName, parentID, (int)tapID);
	}
}
