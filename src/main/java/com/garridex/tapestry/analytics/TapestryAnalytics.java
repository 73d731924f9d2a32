/*
 * Turns launcher changes into analytics events and writes them as rows to a content provider.
 * Callers pass a numeric event type and either a pinned item or a tapestry to sendTapestryEvent,
 * which finds parent tapestry guids through LauncherModel, fills a TapestryEvent through the
 * populate helpers and hands it to sendToServer. A static override flag and parent id, set through
 * setOverrideUpdateEvent, turn the next event into a move and are shared by all callers. Init and
 * launch events bypass the type dispatch and are sent directly.
 */
package com.garridex.tapestry.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.youilauncher.BaseTapestryInfo;
import com.android.youilauncher.LauncherModel;
import com.android.youilauncher.PinnedItemInfo;
import com.android.youilauncher.TapestryInfo;
import com.garridex.content.TapestryEvent;
import com.garridex.pinning.types.OEmbedResult;
import com.youilabs.widget_library.CYITapestryInfo;
import com.youilabs.widget_library.CYITapestryView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TapestryAnalytics {
	/**
	 * The init event is an insert of empty values here; every other event goes to the tapestry URI
	 * through sendToServer.
	 */
	public static final Uri AUTHORITY_INIT_TAPESTRY = Uri.parse("content://com.garridex.providers.DiscoveryItemContentProvider/initial_tapestry");
	public static final Uri AUTHORITY_TAPESTRY = Uri.parse("content://com.garridex.providers.DiscoveryItemContentProvider/tapestry");

	/**
	 * One-shot state: sendTapestryEvent clears this flag at its end, so an override covers a
	 * single event.
	 */
	private static boolean OVERRIDE_UPDATE_EVENT = false;
	private static int OVERRIDE_UPDATE_PARENT_ID = -1;
	
    /**
     * Failures are only logged, so callers never see an exception from the provider.
     */
    public static void sendTapestryInitEvent(Context cx) {
        try {
        	cx.getContentResolver().insert(AUTHORITY_INIT_TAPESTRY, new ContentValues());
        } catch (Exception e) {
            Log.e("TapestryAnalytics", "Could not set tapestry init event", e);
        }
    }
    /**
     * The four wrappers only delegate to CYITapestryView, turning stored quadrant sizes and
     * offsets into the mesh units reported for pinned items.
     */
    private static int Quadrant2MeshLenX(float fLenX) {
		return CYITapestryView.quadrant2MeshLenX(fLenX);
	}
	private static int Quadrant2MeshLenY(float fLenY) {
		return CYITapestryView.quadrant2MeshLenY(fLenY);
	}
	private static int Quadrant2MeshX(float fX, int nQuadrant) {
		return CYITapestryView.quadrant2MeshX(fX, nQuadrant);
	}
	private static int Quadrant2MeshY(float fY, int nQuadrant) {
		return CYITapestryView.quadrant2MeshY(fY, nQuadrant);
	}
    /**
     * Only pinned items with a guid that sit in a known tapestry, and tapestries, produce events;
     * event types other than 1 to 4 send nothing, and any other BaseTapestryInfo subtype sends
     * nothing.
     */
    public static void sendTapestryEvent(Context cx, int tapestryEventType,
            BaseTapestryInfo info) {
        TapestryEvent event = new TapestryEvent();

        // While an override is set, the event is reported as a move (type 3)
        if(OVERRIDE_UPDATE_EVENT){
            tapestryEventType = 3;
        }

        event.setEventType(tapestryEventType);
        if (info instanceof PinnedItemInfo) {
            PinnedItemInfo pif = (PinnedItemInfo) info;

            // belongs holds the id of the tapestry that contains the item, and that tapestry's
            // guid becomes the event's parent id.
            long belongs = pif.getPinnedItem().belongs;
            CYITapestryInfo tapestry = LauncherModel.getTapestry(cx, belongs);

            // If the belongs is -1, that means it's in no tapestry, therefore the event would have no parent. Ignore.
            // If the pinned item has no guid or its tapestry is not found, ignore.
            if (belongs != -1 && pif.getPinnedItem().guid != null && tapestry != null) {
                String guid = tapestry.guid;

                switch (tapestryEventType) {
                // Types 1 and 4 share the full item fill and the same log tag, which appears only
                // if the event cannot be converted.
                case 1:
                case 4:
                    // Sub-tapestry items are not reported here
                    if (pif.getPinnedItem().type != 1){
                        populatePinnedItem(tapestryEventType, event, pif, guid);
                        sendToServer(cx, event, "Pinned Create");
                    }
                    break;

                case 2:
                    // A delete carries just the item and parent guids, with none of the item's
                    // content.
                    if(pif.getPinnedItem().type != 1){
                        event.setId(pif.getPinnedItem().guid);
                        event.setParentId(guid);
                        sendToServer(cx, event, "Pinned Delete");
                    }
                    break;

                case 3:
                    if (pif.getPinnedItem().type != 1) {
                        // For a pinned item, the id is the item's guid and the parent id is the guid of its tapestry
                        event.setId(pif.getPinnedItem().guid);
                        event.setParentId(guid);
                    }
                    //If the pinned item is a Tapestry, The event ID should be the ID of the tapestry and the parent ID should be the parent of that tapestry
                    else{
                        // A sub-tapestry item points at its child through subtapestry, so the move
                        // is reported under the child tapestry's guid.
                        CYITapestryInfo pointsToTapestry = LauncherModel.getTapestry(cx, pif.getPinnedItem().subtapestry);
                        event.setId(pointsToTapestry.guid);
                        event.setParentId(guid);
                    }
                    sendToServer(cx, event, "Pinned Move");
                    break;

                default:
                    break;
                }
            }
        } else if (info instanceof TapestryInfo) {
            TapestryInfo tif = (TapestryInfo) info;

            // Stays 0 for a move without the override; the lookup below then decides whether the
            // container fallback is used.
            long parentTapestryID = 0;
            if(tapestryEventType != 3){
                // Ask the launcher provider for the parent of this tapestry
                parentTapestryID = cx.getContentResolver()
                        .call(Uri.parse("content://com.android.youilauncher.settings/tapestries_AllTaps"),
                                "GetParentTapestryForChild", String.valueOf(tif.getID()), null)
                        .getLong("com.garridex.PINNING_INTENT_KEY");
            } else if(OVERRIDE_UPDATE_EVENT){
                parentTapestryID = OVERRIDE_UPDATE_PARENT_ID;
            }

            CYITapestryInfo parentTapestry = LauncherModel.getTapestry(cx, parentTapestryID);
            if (parentTapestry == null) {
                // Fall back to the tapestry the container belongs to
                parentTapestry = LauncherModel.getTapestry(cx, tif.getTapestryContainer().getBelongs());
            }

            // The move case reads this guid; the delete case does its own lookup by the same id.
            CYITapestryInfo currentTapestry = LauncherModel.getTapestry(cx, tif.getID());

            switch (tapestryEventType){
            case 1:
                // A create with no parent found is dropped.
                if (parentTapestry != null) {
                    populateTapestryItem(tapestryEventType, event, tif, parentTapestry.guid);
                    sendToServer(cx, event, "Tapestry Create");
                }
                break;

            // A delete carries only the tapestry guid and tapestry type 1, with no parent id.
            case 2:
                CYITapestryInfo doomedTapestry = LauncherModel.getTapestry(cx, tif.getID());
                event.setId(doomedTapestry.guid);
                event.setTapestryType(1);
                sendToServer(cx, event, "Tapestry Delete");
                break;

            case 3:
                event.setId(currentTapestry.guid);
                event.setParentId(parentTapestry != null ? parentTapestry.guid : null);
                sendToServer(cx, event, "Tapestry Move");
                break;

            case 4:
                // The top-level tapestry has no parent, so its update carries no parent id.
                populateTapestryItem(tapestryEventType, event, tif, parentTapestry != null ? parentTapestry.guid : null);
                sendToServer(cx, event, "Tapestry Update");
                break;

            default:
                break;
            }
        }
        // Clearing here means that even an event that sent nothing uses up the override.
        if(OVERRIDE_UPDATE_EVENT){
            OVERRIDE_UPDATE_EVENT = false;
        }
    }

    private static void sendToServer(Context cx, TapestryEvent event, String TapestryEventTag) {
        ContentValues cv = TapestryEvent.toContentValue(event);
        // A null conversion means the event is logged and dropped; nothing is retried.
        if (cv == null) {
            Log.e("TapestryAnalytics", "Error with tapestry event id " + event + " -- "
                    + TapestryEventTag);
        } else {
            try {
                cx.getContentResolver().insert(AUTHORITY_TAPESTRY, cv);
            } catch (Exception e) {
                Log.e("TapestryAnalytics", "Could not send event", e);
            }
        }
    }
    
    /**
     * A launch is event type 6 and carries only the guid, with no parent or content.
     */
    public static void sendTapestryLaunchEvent(Context cx, String guid) {
        TapestryEvent event = new TapestryEvent();
        event.setId(guid);
        event.setEventType(6);
        sendToServer(cx, event, "Pinned Item Launch");
    }

    /**
     * The parent id is read only while the flag is set and for a tapestry event, where it replaces
     * the provider lookup.
     */
    public static void setOverrideUpdateEvent(boolean flag, int parentTapestryId){
        OVERRIDE_UPDATE_EVENT = flag;
        OVERRIDE_UPDATE_PARENT_ID = parentTapestryId;
    }

    private static void populateTapestryItem(int tapestryEventType, 
    		TapestryEvent event, TapestryInfo tif, String parentTapestryID) {
        event.setEventType(tapestryEventType);
        event.setTapestryType(1);
        // The id comes from the container's guid, while move and delete use the guid of the
        // tapestry found by getID.
        event.setId(tif.getTapestryContainer().getGuid());
        event.setTitle(tif.getTapestryContainer().name);
        event.setDescription(tif.getTapestryContainer().name); // Same as the title
        event.setParentId(parentTapestryID);

        // Tapestries report no geometry, so all four are 0.
        event.setHeight(0);
        event.setWidth(0);
        event.setX(0);
        event.setY(0);

        event.setPartner("None");

        // 'Z' is a literal, and the time is in UTC. SS is milliseconds padded to two digits, not
        // hundredths: 5 ms gives ".05", 345 ms gives ".345".
        final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String formattedDate = utcFormat.format(new Date());
        event.setCreatedDate(formattedDate);
        event.setModifiedDate(formattedDate);
    }

    private static void populatePinnedItem(int tapestryEventType, TapestryEvent event, PinnedItemInfo pif, String tapestryGUID) {
        event.setEventType(tapestryEventType);
        event.setId(pif.getPinnedItem().guid);
        event.setDescription(pif.getPinnedItem().label1);
        event.setParentId(tapestryGUID);

        event.setHeight(Quadrant2MeshLenY(pif.getPinnedItem().height));

        event.setWidth(Quadrant2MeshLenX(pif.getPinnedItem().width));
        // A drop position wins over the stored offsets; the cast truncates toward zero, so 12.9
        // becomes 12 and -0.5 becomes 0.
        if(pif.getDropPos()!=null){
        	event.setX((int)pif.getDropPos().getX());
            event.setY((int)pif.getDropPos().getY());
        }else{
            // No drop position, so convert the stored quadrant offsets
            event.setX(Quadrant2MeshX(pif.getPinnedItem().offsetX, pif.getPinnedItem().quadrant));
            event.setY(Quadrant2MeshY(pif.getPinnedItem().offsetY, pif.getPinnedItem().quadrant));
        }


        event.setPartner("None");

        // This formatter has no time zone set, unlike the one in populateTapestryItem.
        final String formattedDate = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SS'Z'").format(new Date());

        event.setCreatedDate(formattedDate);
        event.setModifiedDate(formattedDate);

        // Maps the launcher item type to the reported tapestry type; an unlisted item type leaves
        // the tapestry type unset and sends only the common fields.
        switch (pif.getPinnedItem().type) {
        case 4:
            event.setTapestryType(2);
            populateRdio(event, pif);
            break;

        case 2:
            event.setTapestryType(4);
            event.setVolumeId(pif.getPinnedItem().guid);
            break;

        case 6:
            event.setTapestryType(11);
            event.setUrl(pif.getPinnedItem().label2);
            break;

        case 11:
            event.setTapestryType(6);
            event.setText(pif.getPinnedItem().label1);
            event.setTitle(pif.getPinnedItem().label2);
            // This item type carries no position data, so the chapter and range fields are all
            // sent as "0".
            event.setChapterPath("0");
            event.setEndOffset("0");
            event.setEndPath("0");
            event.setStartOffset("0");
            event.setStartPath("0");
            break;

        case 9:
            event.setTapestryType(7);
            // label2 is parsed as oEmbed JSON; if parsing returns null, only the tapestry type is
            // added.
            OEmbedResult oembed = OEmbedResult.fromJSON(pif.getPinnedItem().label2);
            if (oembed != null) {
                event.setAuthor(oembed.author_name);
                event.setAuthorUrl(oembed.author_url);
                event.setHtml(null);
                event.setProvider(oembed.provider_name);
                event.setProviderUrl(oembed.provider_url);
                event.setType(oembed.type);
            }

            break;

        case 5:
            // Shares the label mapping of item type 4 but reports tapestry type 8.
            event.setTapestryType(8);
            populateRdio(event, pif);

            break;

        case 10:
            event.setTapestryType(9);
            break;

        case 18:
            event.setTapestryType(5);
            event.setText(pif.getPinnedItem().label1);
            break;

        default:
            break;
        } // switch
    } // populatePinnedItem


    /**
     * Overrides the partner "None" set earlier, and reads label1 as the title, label2 as the
     * artist and label3 as the url.
     */
    private static void populateRdio(TapestryEvent event, PinnedItemInfo pif) {
        event.setArtist(pif.getPinnedItem().label2);
        event.setTitle(pif.getPinnedItem().label1);
        event.setPartner("RDIO");
        event.setUrl(pif.getPinnedItem().label3);
        event.setReleasedYear("0");
    }
}
