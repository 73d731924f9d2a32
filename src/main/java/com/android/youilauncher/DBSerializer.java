/*
 * Exports the home tapestry to an XML file on a background thread and collects the image files
 * that pinned items refer to. doInBackground opens the stream, and writeHomeTapestry emits the
 * root element. writeTapestryContents then dispatches each item by type, recursing into nested
 * tapestries through writeTapestry. The serializer and the image list are instance state shared by
 * every writer method, so they are valid only during one doInBackground run. The result is the
 * image list on success, or null if any exception occurs.
 */
package com.android.youilauncher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

class DBSerializer extends AsyncTask<Void, Void, List<File>> {
    
    private static final String TAG = "DBSerializer";

    private XmlSerializer mXml;
    private File mXmlFile;
    private Context mContext;
    /**
     * Filled by writePinnedItem and returned to the caller, which packages these files alongside
     * the XML.
     */
    private List<File> mImageFiles;
    
    public DBSerializer(Context ctx, File tapestryXMLFile) {
        mContext = ctx;
        mXmlFile = tapestryXMLFile;
    }

    @Override
    protected List<File> doInBackground(Void... params) {
        // A fresh list per run, created before any writing so writePinnedItem can append to it.
        mImageFiles = new LinkedList<File>();
        
        OutputStream outStream = null;
        try {
            // FileOutputStream creates the file or replaces its existing contents.
            outStream = new BufferedOutputStream(new FileOutputStream(mXmlFile));
            mXml = Xml.newSerializer();
            mXml.setOutput(outStream, "UTF-8");
            mXml.startDocument("UTF-8", null);
            
            writeHomeTapestry();
            
            mXml.endDocument();
            
        } catch (Exception e) {
            Log.e(TAG, "Writing DB to XML file failed: " + mXmlFile, e);
            return null;
        } finally {
            // The stream is closed in finally on both paths; a close failure is only logged, so a
            // successful write still returns the list.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception e) {
                    Log.e(TAG, "Closing output stream", e);
                }
            }
        }
        
        return mImageFiles;
    }

    /**
     * Writes the home tapestry and everything pinned in it.
     */
    private void writeHomeTapestry() throws IOException {
        CYITapestryInfo homeTapestry = LauncherModel.getHomeTapestry(mContext);
        
        // Binds the "launcher" prefix to the namespace that writeAttribute uses, so attributes
        // come out as launcher:name; it must precede startTag so the root element declares it.
        mXml.setPrefix("launcher", "http://schemas.android.com/apk/res/com.android.youilauncher");
        mXml.startTag(null, "home");

        writeAttribute("title", homeTapestry.name);
        // Nested items become child elements of home because they are written before endTag closes
        // it.
        writeTapestryContents(homeTapestry._id);

        mXml.endTag(null, "home");
    }

    /**
     * Writes every item pinned in the given tapestry.
     * 
     * @param id
     */
    private void writeTapestryContents(long id) throws IOException {
        List<CYIPinnedItemInfo> mosaicContents = LauncherModel.getPinnedItemsInTapestry(mContext, id);
        // Types other than the two handled specially fall to writePinnedItem, whose element name
        // comes from XmlConstants.TYPE_TAGS.
        for (CYIPinnedItemInfo item : mosaicContents) {
            switch (item.type) {
            case 1: // tapestry
                writeTapestry(item);
                break;
            case 14: // app widget
                writeWidget(item);
                break;
            default:
                writePinnedItem(item);
                break;
            }
        }
    }

    /**
     * Writes a nested tapestry and its contents.
     * 
     * @param mosaic
     */
    private void writeTapestry(CYIPinnedItemInfo mosaic) throws IOException {
        Log.i(TAG, "writing mosaic " + mosaic);
        // The child tapestry is looked up through mosaic.subtapestry, and its contents are written
        // recursively, so element nesting in the XML follows the tapestry tree.
        CYITapestryInfo tapestry = LauncherModel.getTapestry(mContext, mosaic.subtapestry);
        
        mXml.startTag(null, "tapestry");

        writeAttribute("title", tapestry.name);
        writeAttribute("layoutStyle", String.valueOf(tapestry.layoutStyle));
        writeAttribute("tapestryType", String.valueOf(tapestry.subject));

        // Attributes must all be written before writeTapestryContents starts child elements,
        // because XmlSerializer accepts attribute() only directly after startTag.
        writePositionAttributes(mosaic);

        writeTapestryContents(tapestry._id);
        
        mXml.endTag(null, "tapestry");
    }

    /**
     * Writes an app widget by its provider.
     * 
     * @param widget
     */
    private void writeWidget(CYIPinnedItemInfo widget) throws IOException {
        Log.i(TAG, "writing widget " + widget);
        AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
        // The widget is recorded by its provider's package and class rather than by its widget id.
        AppWidgetProviderInfo widgetInfo = manager.getAppWidgetInfo(widget.appWidgetId);
        if (widgetInfo == null) {
            return; // its provider is gone
        }
        
        mXml.startTag(null, "widget");
        
        writeAttribute("widgetPackage", widgetInfo.provider.getPackageName());
        writeAttribute("widgetClass", widgetInfo.provider.getClassName());
        
        writePositionAttributes(widget);
        
        mXml.endTag(null, "widget");
    }

    /**
     * Writes a pinned item and remembers its image file.
     * 
     * @param item
     */
    private void writePinnedItem(CYIPinnedItemInfo item) throws IOException {
        Log.i(TAG, "writing pinned item " + item);
        String typeTag = XmlConstants.TYPE_TAGS.get(item.type);
        mXml.startTag(null, typeTag);
        
        // item.uri is treated as a file path: only the file name goes into the XML, while the full
        // File is kept for packaging.
        File imageFile = new File(item.uri);
        mImageFiles.add(imageFile);

        writeAttribute("imageName", imageFile.getName());
        writeAttribute("label1", item.label1);
        writeAttribute("label2", item.label2);
        writeAttribute("label3", item.label3);
        writeAttribute("intent", item.intentURI);
        
        writePositionAttributes(item);
        
        mXml.endTag(null, typeTag);
    }

    /**
     * Writes the size and position of an item.
     * 
     * @param item
     */
    private void writePositionAttributes(CYIPinnedItemInfo item)
            throws IOException {
        // All five values are written as decimal strings; for example, width 2 becomes
        // launcher:width="2".
        writeAttribute("width", String.valueOf(item.width));
        writeAttribute("height", String.valueOf(item.height));
        writeAttribute("offsetX", String.valueOf(item.offsetX));
        writeAttribute("offsetY", String.valueOf(item.offsetY));
        writeAttribute("quadrant", String.valueOf(item.quadrant));
    }

    /**
     * Writes an attribute, skipping null values.
     * 
     * @param name
     * @param value
     */
    private void writeAttribute(String name, String value)
            throws IOException {
        // A null value omits the attribute instead of writing an empty string, so a missing label
        // leaves no trace in the XML.
        if (value != null) {
            mXml.attribute("http://schemas.android.com/apk/res/com.android.youilauncher", name, value);
        }
    }
    
}
