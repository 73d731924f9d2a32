package com.android.youilauncher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a workspace.xml written by DBSerializer and adds its tapestries, widgets and items under the home
 * tapestry with new ids; image names are taken as files beside the XML file.
 */
class DBDeserializer extends AsyncTask<Void, Void, Void> {
    
    private static final String TAG = "DBDeserializer";
    private static final String NS = "http://schemas.android.com/apk/res/com.android.youilauncher";

    private XmlPullParser mXml;
    private File mXmlFile;
    private Context mContext;
    
    public DBDeserializer(Context ctx, File tapestryXMLFile) {
        mContext = ctx;
        mXmlFile = tapestryXMLFile;
    }

    @Override
    protected Void doInBackground(Void... params) {
        InputStream inStream = null;
        try {
            inStream = new BufferedInputStream(new FileInputStream(mXmlFile));
            mXml = Xml.newPullParser();
            mXml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            mXml.setInput(inStream, "UTF-8");
            
            mXml.nextTag(); // home
            readTapestryContents(LauncherModel.getHomeTapestry(mContext)._id);
            
        } catch (Exception e) {
            Log.e(TAG, "Reading DB from XML file failed: " + mXmlFile, e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                    Log.e(TAG, "Closing input stream", e);
                }
            }
        }
        
        return null;
    }

    /**
     * Reads the elements up to the end tag of the current one into the given tapestry.
     * 
     * @param id
     */
    private void readTapestryContents(long id) throws IOException, XmlPullParserException {
        while (mXml.nextTag() == XmlPullParser.START_TAG) {
            String tag = mXml.getName();
            if ("tapestry".equals(tag)) {
                readTapestry(id);
            } else if ("widget".equals(tag)) {
                readWidget(id);
            } else {
                readPinnedItem(id, tag);
            }
        }
    }

    /**
     * Adds a nested tapestry, the mosaic that opens it and its contents.
     * 
     * @param belongs
     */
    private void readTapestry(long belongs) throws IOException, XmlPullParserException {
        CYITapestryInfo tapestry = new CYITapestryInfo(LauncherModel.createTapestryDatabaseID(mContext));
        tapestry.setInfo(attribute("title"), Integer.parseInt(attribute("tapestryType")),
                Integer.parseInt(attribute("layoutStyle")));
        LauncherModel.addItemToDatabase(mContext, new TapestryInfo(tapestry));

        CYIPinnedItemInfo mosaic = new CYIPinnedItemInfo(LauncherModel.createTapestryDatabaseID(mContext),
                (int) belongs);
        mosaic.setMosaic((int) tapestry._id, null, 0, 0, 0, 0, 0);
        readPositionAttributes(mosaic);
        LauncherModel.addItemToDatabase(mContext, new PinnedItemInfo(mosaic));

        readTapestryContents(tapestry._id);
    }

    /**
     * Adds an app widget of the named provider, if an id can be bound to it.
     * 
     * @param belongs
     */
    private void readWidget(long belongs) throws IOException, XmlPullParserException {
        ComponentName provider = new ComponentName(attribute("widgetPackage"), attribute("widgetClass"));
        AppWidgetHost host = new AppWidgetHost(mContext, Launcher.APPWIDGET_HOST_ID);
        int appWidgetId = host.allocateAppWidgetId();
        if (AppWidgetManager.getInstance(mContext).bindAppWidgetIdIfAllowed(appWidgetId, provider)) {
            LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(appWidgetId);
            widget.setID(LauncherModel.createTapestryDatabaseID(mContext));
            widget.getPinnedItem().belongs = (int) belongs;
            readPositionAttributes(widget.getPinnedItem());
            LauncherModel.addItemToDatabase(mContext, widget);
        } else {
            Log.w(TAG, "Skipping widget of " + provider);
            host.deleteAppWidgetId(appWidgetId);
        }
        mXml.nextTag();
    }

    /**
     * Adds a pinned item, its type taken from its tag.
     * 
     * @param belongs
     * @param tag
     */
    private void readPinnedItem(long belongs, String tag) throws IOException, XmlPullParserException {
        CYIPinnedItemInfo item = new CYIPinnedItemInfo(LauncherModel.createTapestryDatabaseID(mContext),
                (int) belongs);
        String imageName = attribute("imageName");
        String uri = TextUtils.isEmpty(imageName) ? imageName
                : new File(mXmlFile.getParentFile(), imageName).getPath();
        item.setGenericItem(uri, XmlConstants.TAG_TYPES.get(tag), null, 0, 0, 0, 0, 0, attribute("label1"),
                attribute("label2"), attribute("label3"), attribute("intent"), 0);
        readPositionAttributes(item);
        LauncherModel.addItemToDatabase(mContext, new PinnedItemInfo(item));
        mXml.nextTag();
    }

    /**
     * Reads the size and position of an item.
     * 
     * @param item
     */
    private void readPositionAttributes(CYIPinnedItemInfo item) {
        item.width = Float.parseFloat(attribute("width"));
        item.height = Float.parseFloat(attribute("height"));
        item.offsetX = Float.parseFloat(attribute("offsetX"));
        item.offsetY = Float.parseFloat(attribute("offsetY"));
        item.quadrant = Integer.parseInt(attribute("quadrant"));
    }

    /**
     * Returns an attribute of the current element, null when it is missing.
     * 
     * @param name
     */
    private String attribute(String name) {
        return mXml.getAttributeValue(NS, name);
    }
    
}
