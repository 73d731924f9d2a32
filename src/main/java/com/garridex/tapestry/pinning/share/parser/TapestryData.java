/*
 * Loads every tapestry row from the launcher's content provider on a background thread and
 * rebuilds the parent/child tree from each row's parent id. It returns a depth-first flattened
 * list with each entry's nesting level set. The first row's parent value is taken as the root id,
 * and a home entry with that id is placed first. Loading starts in the constructor, and
 * onPostExecute delivers the root id and list to the listener on the main thread.
 */
package com.garridex.tapestry.pinning.share.parser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.garridex.tapestry.pinning.share.parser.listener.TapestryResultListener;
import com.youilabs.widget_library.CYITapestryInfo;

import java.util.ArrayList;

public class TapestryData {

    /**
     * Stays -1 when the cursor has no rows. In that case the home entry and the tree search both
     * use -1.
     */
    private int rootID = -1;

    public TapestryData(final Context cx, final TapestryResultListener listener) {

        new AsyncTask<Void, Void, ArrayList<CYITapestryInfo>>() {

            @Override
            protected ArrayList<CYITapestryInfo> doInBackground(Void... params) {
                // Columns are read by position: 0 is the id, 1 the name, 2 the parent ("belongs")
                // id.
                Cursor cursor = cx.getContentResolver().query(Uri.parse("content://com.android.youilauncher.settings/tapestries_AllTaps"), null, "", null, "");

                int id;
                String name;
                int belongs;
                ArrayList<CYITapestryInfo> db = new ArrayList<CYITapestryInfo>();
                while (cursor.moveToNext()) {
                    id = cursor.getInt(0);
                    name = cursor.getString(1);
                    belongs = cursor.getInt(2);
                    db.add(new CYITapestryInfo(id, name, belongs));

                    if (cursor.isFirst())
                        rootID = belongs;
                }
                cursor.close();

                // The home entry is its own parent and has no children attached, so it flattens as
                // a single level-0 row.
                CYITapestryInfo home = new CYITapestryInfo(rootID, "tapestry_home_name", rootID);
                ArrayList<CYITapestryInfo> allTaps = getAllCYITapestryInfo(db, rootID, rootID);
                allTaps.add(0, home);

                // For example, rows A(id 2, belongs 1) and B(id 3, belongs 2) give root 1 and the
                // tree [home, A[B]]. That flattens to home at level 0, A at level 0 and B at level
                // 1.
                return flatten(allTaps, 0);
            }

            @Override
            protected void onPostExecute(ArrayList<CYITapestryInfo> res) {
                listener.onResult(rootID, res);
            }

        }.execute();
    }

    /**
     * Pre-order walk: each node is emitted before its children. It writes level onto the given
     * objects themselves rather than onto copies.
     */
    private ArrayList<CYITapestryInfo> flatten(ArrayList<CYITapestryInfo> input, int level) {
        ArrayList<CYITapestryInfo> result = new ArrayList<CYITapestryInfo>();
        for (CYITapestryInfo o : input) {
            o.level = level;
            result.add(o);
            if (o.getSubtapestries().size() > 0)
                result.addAll(flatten(o.getSubtapestries(), level + 1));
        }
        return result;
    }

    /**
     * Collects the children of the given parent id and recurses into each one to attach its
     * subtree. Any entry whose id equals rootID is skipped, so the root never nests under itself.
     * setSubtapestry is true only below the top level. The walk expects the parent links to form a
     * tree.
     */
    private ArrayList<CYITapestryInfo> getAllCYITapestryInfo(ArrayList<CYITapestryInfo> db, int rootID, int belongs) {

        ArrayList<CYITapestryInfo> parent = new ArrayList<CYITapestryInfo>();
        ArrayList<CYITapestryInfo> tapestryDBList = getCYITapestryInfo(db, belongs);

        CYITapestryInfo entry;
        ArrayList<CYITapestryInfo> subTapestries;
        long id;
        for (int i = 0; i < tapestryDBList.size(); i++) {
            entry = tapestryDBList.get(i);
            id = entry.getTapestryID();
            if (id != rootID) {
                subTapestries = getAllCYITapestryInfo(db, rootID, (int) id);
                entry.setSubtapestry(belongs != rootID);
                entry.setSubtapestries(subTapestries);
                parent.add(entry);
            }
        }

        return parent;
    }

    /**
     * Linear filter over all rows, run once per visited node.
     */
    private ArrayList<CYITapestryInfo> getCYITapestryInfo(ArrayList<CYITapestryInfo> db, int belongs) {
        ArrayList<CYITapestryInfo> tapestryList = new ArrayList<CYITapestryInfo>();

        for (CYITapestryInfo tap : db) {
            if (tap.getBelongs() == belongs){
                tapestryList.add(tap);
            }
        }

        return tapestryList;
    }

}
