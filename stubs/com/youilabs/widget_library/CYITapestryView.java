// Stand-in for the tapestry widget library's native tapestry renderer (com.youilabs.widget_library.CYITapestryView).
// It draws nothing: it keeps what the launcher hands it, runs posted work on the main thread and reports through
// its listeners the changes the launcher leaves to the renderer. Written from its callers.
package com.youilabs.widget_library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public class CYITapestryView extends View {

    /** Mesh units of one quadrant; the tapestry is two quadrants wide and two high. */
    private static final int MESH_QUADRANT_SIZE = 1024;

    public interface AnalyticsListener {
        void onTrackPageView(String page);
        void onTrackEvent(String category, String action, String optLabel, int optValue);
    }

    public interface PinnedItemListener {
        void onPinnedItemSelected(int pinnedItemId);
        void onPinnedItemUnselected(int pinnedItemId);
        void onPinnedItemAnimStarted(int pinnedItemId, int tapestryId);
        void onPinnedItemAnimEnded(int pinnedItemId, int tapestryId);
        void onPinnedItemDragStarted(int pinnedItemId);
        void onPinnedItemDragEnded(int pinnedItemId);
        void onPinnedItemTapped(int pinnedItemId, String tapestryGUID);
        void onPinnedItemChangedTapestry(int pinnedItemId, int tapestryId);
        void clearAnimationsDeleted(int pinnedItemId);
    }

    public interface ScrollListener {
        void onTapestryScrolled(float fPercentage);
    }

    public interface TapestryDatabaseUpdateListener {
        void onDatabaseUpdated_UpdatePinnedItem(long itemId, int itemType, String intentURI, int belongs,
                float x, float y, float w, float h, int quadrant, int mruCounter);
        void onDatabaseUpdated_MoveTapestry(long tapestryId, String name, int layoutStyle);
        void onDatabaseUpdated_CreateMosaicPinnedItem(long pinnedItemID, int belongs, int targetId, String uri,
                float x, float y, float w, float h, int style);
        void onDatabaseUpdated_CreateTapestry(long tapestryId, String name, int subject, int layoutStyle);
        void onDatabaseUpdated_DeletePinnedItem(long pinnedItemId);
        void onDatabaseUpdated_DeleteTapestry(long tapestryId);
    }

    public interface TapestryRequestListener {
        void onEmptyTapestryLongClick(long tapestryId, boolean fixedTitle);
        String onGetTapestryGUID(long tapestryId);
        void onTapestryRename(long tapestryId, String name);
        void onDeleteConfirmation();
        void onNewHomeTapestry(int tapestryId);
        void onTapestryEntering(int tapestryId);
        void onTapestryEntered(int tapestryId);
        void onDropNative(boolean isHomeTapestry, int quadrant, float xValue, float yValue, int tapestryId);
    }

    public interface WidgetListener {
        void onWidgetResized(int pinnedItemId, int appWidgetId, int width, int height);
        void onRequestNativeWidgetsDraw(int reason);
        void onRequestPlatformWidgetsDraw(int reason);
    }

    public interface DiscoveryItemClickListener {
        void onDiscoveryItemClick(String guid, Context context);
    }

    /** Hands out the database ids of the tapestries and items the renderer creates. */
    public interface UniqueIdGenerator {
        long createTapestryDatabaseID();
    }

    public static class TapestryState implements Serializable {
        public int m_nCurTapestryID;
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final LinkedHashMap<Long, CYITapestryInfo> mTapestries = new LinkedHashMap<Long, CYITapestryInfo>();
    private final LinkedHashMap<Long, CYIPinnedItemInfo> mItems = new LinkedHashMap<Long, CYIPinnedItemInfo>();
    private final HashMap<String, String> mLocalizedStrings = new HashMap<String, String>();
    private final HashMap<Long, Bitmap> mWidgetTextures = new HashMap<Long, Bitmap>();
    private final HashSet<Integer> mShownWidgetMeshes = new HashSet<Integer>();
    private final List<Runnable> mReadyQueue = new ArrayList<Runnable>();
    private final List<PinnedItemListener> mPinnedItemListeners = new ArrayList<PinnedItemListener>();

    private ScrollListener mScrollListener;
    private TapestryDatabaseUpdateListener mDatabaseListener;
    private WidgetListener mWidgetListener;
    private TapestryRequestListener mRequestListener;
    private AnalyticsListener mAnalyticsListener;
    private UniqueIdGenerator mIdGenerator;
    private DiscoveryItemClickListener mDiscoveryListener;

    private boolean mReady;
    private boolean mPaused;
    private boolean mDragging;
    private int mHomeTapestryId = -1;
    private int mCurrentTapestryId = -1;
    private int mDiscoveryBarTapestryId;
    private long mPendingDeleteId = -1;

    public CYITapestryView(Context context) {
        super(context);
    }

    // ---- setup and lifecycle ----

    public void setPreserveEGLContextOnPause(boolean preserve) {
        // nothing is rendered, so there is no context to keep
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void focusLost() {
        mDragging = false;
    }

    public void focusGained() {
    }

    public void unbind() {
        mReadyQueue.clear();
        mPinnedItemListeners.clear();
    }

    public boolean isReady() {
        return mReady;
    }

    public void postReady(Runnable r) {
        if (mReady) {
            mMainHandler.post(r);
        } else {
            mReadyQueue.add(r);
        }
    }

    public void queueEvent(Runnable r) {
        mMainHandler.post(r);
    }

    public void queueEventAfterRender(Runnable r) {
        mMainHandler.post(r);
    }

    public void requestRender() {
        postInvalidate();
    }

    // ---- listeners ----

    public void setOnScrollListener(ScrollListener l) {
        mScrollListener = l;
    }

    public void setOnDatabaseUpdateListener(TapestryDatabaseUpdateListener l) {
        mDatabaseListener = l;
    }

    public void setOnWidgetListener(WidgetListener l) {
        mWidgetListener = l;
    }

    public void setTapestryRequestListener(TapestryRequestListener l) {
        mRequestListener = l;
    }

    public void setAnalyticsListener(AnalyticsListener l) {
        mAnalyticsListener = l;
    }

    public void setUniqueIdGenerator(UniqueIdGenerator g) {
        mIdGenerator = g;
    }

    public void setDiscoveryItemClickListener(DiscoveryItemClickListener l) {
        mDiscoveryListener = l;
    }

    public void addPinnedItemListener(PinnedItemListener l) {
        if (!mPinnedItemListeners.contains(l)) {
            mPinnedItemListeners.add(l);
        }
    }

    public void removePinnedItemSelectionListener(PinnedItemListener l) {
        mPinnedItemListeners.remove(l);
    }

    // ---- loading ----

    public void loadTapestryItemInfo(CYITapestryInfo info) {
        mTapestries.put(info._id, info);
    }

    public void loadPinnedItem(CYIPinnedItemInfo item) {
        mItems.put(item._id, item);
    }

    /** Finds the home tapestry (subject 0, layout style 0), enters it and runs the work posted for ready. */
    public void loadComplete() {
        for (CYITapestryInfo t : mTapestries.values()) {
            if (t.subject == 0 && t.layoutStyle == 0) {
                mHomeTapestryId = (int) t._id;
            }
        }
        if (mCurrentTapestryId == -1 || !mTapestries.containsKey((long) mCurrentTapestryId)) {
            mCurrentTapestryId = mHomeTapestryId;
        }
        mReady = true;
        if (mRequestListener != null) {
            mRequestListener.onNewHomeTapestry(mHomeTapestryId);
        }
        for (Runnable r : mReadyQueue) {
            mMainHandler.post(r);
        }
        mReadyQueue.clear();
    }

    public void insertLocalizedString(String key, String value) {
        mLocalizedStrings.put(key, value);
    }

    public String getLocalizedString(String key) {
        return mLocalizedStrings.get(key);
    }

    public CYITapestryInfo getTapestryInfo(long id) {
        return mTapestries.get(id);
    }

    public CYIPinnedItemInfo getPinnedItem(long id) {
        return mItems.get(id);
    }

    public void reloadDiscoveryBar(int tapestryId) {
        mDiscoveryBarTapestryId = tapestryId;
    }

    /** The tapestry whose discovery items were last loaded, -1 for home. */
    public int getDiscoveryBarTapestryId() {
        return mDiscoveryBarTapestryId;
    }

    // ---- navigation ----

    public TapestryState getCurrentTapestryState() {
        TapestryState state = new TapestryState();
        state.m_nCurTapestryID = mCurrentTapestryId;
        return state;
    }

    /** Goes back to the saved tapestry and reports it entered. */
    public void setTapestryState(TapestryState state) {
        if (mTapestries.containsKey((long) state.m_nCurTapestryID)) {
            mCurrentTapestryId = state.m_nCurTapestryID;
            if (mRequestListener != null) {
                mRequestListener.onTapestryEntered(mCurrentTapestryId);
            }
        }
    }

    public void onHomeButtonPressed() {
        if (mCurrentTapestryId != mHomeTapestryId && mRequestListener != null) {
            mRequestListener.onTapestryEntering(mHomeTapestryId);
        }
    }

    public void runTransitionAnimation(int tapestryId) {
        mCurrentTapestryId = tapestryId;
        if (mRequestListener != null) {
            mRequestListener.onTapestryEntered(tapestryId);
        }
    }

    // ---- items the renderer creates, changes and deletes ----

    public void createPinnedItem(long id, int belongs, int type, String guid, String uri, float x, float y,
            float width, float height, int quadrant, String label1, String label2, String label3,
            boolean animate, boolean saveToDatabase) {
        if (belongs == -1) {
            // an item pinned without a tapestry goes on home
            belongs = mHomeTapestryId;
        }
        CYIPinnedItemInfo item = new CYIPinnedItemInfo(id, belongs);
        item.setGenericItem(uri, type, guid, x, y, width, height, quadrant, label1, label2, label3, null, 0);
        mItems.put(id, item);
        if (saveToDatabase && mDatabaseListener != null) {
            mDatabaseListener.onDatabaseUpdated_UpdatePinnedItem(id, type, null, belongs, x, y, width, height,
                    quadrant, 0);
        }
    }

    /**
     * Makes the mosaic item that opens the tapestry. Without a tapestry, a new one is created in the current
     * tapestry; a given one is already stored and is placed under its parent.
     */
    public void createNewSubTapestry(CYITapestryInfo info, boolean fromMenu) {
        if (mIdGenerator == null || mDatabaseListener == null) {
            return;
        }
        boolean isNew = info == null;
        if (isNew) {
            info = new CYITapestryInfo(mIdGenerator.createTapestryDatabaseID());
            info.setInfo(mCurrentTapestryId, "tapestry_new_name", 3, CYITapestryInfo.TAPESTRY_SUBJECT_CUSTOM);
        }
        mTapestries.put(info._id, info);
        long mosaicId = mIdGenerator.createTapestryDatabaseID();
        CYIPinnedItemInfo mosaic = new CYIPinnedItemInfo(mosaicId, info.belongs);
        mosaic.setMosaic((int) info._id, null, 0.5f, 0.5f, 0.25f, 0.25f, 0);
        mItems.put(mosaicId, mosaic);
        // the mosaic is reported first, so the new tapestry already has its parent when it is reported
        mDatabaseListener.onDatabaseUpdated_CreateMosaicPinnedItem(mosaicId, info.belongs, (int) info._id, null,
                mosaic.offsetX, mosaic.offsetY, mosaic.width, mosaic.height, 0);
        if (isNew) {
            mDatabaseListener.onDatabaseUpdated_CreateTapestry(info._id, info.name, info.subject, info.layoutStyle);
        }
    }

    public void updateTapestryTitle(long tapestryId, String title) {
        CYITapestryInfo info = mTapestries.get(tapestryId);
        if (info != null) {
            info.name = title;
            if (mDatabaseListener != null) {
                mDatabaseListener.onDatabaseUpdated_MoveTapestry(tapestryId, title, info.layoutStyle);
            }
        }
    }

    public void keepTapestryTitle() {
        // the title stays as it is
    }

    /** The renderer's delete gesture on an item: asks the launcher to confirm. */
    public void requestDelete(long pinnedItemId) {
        mPendingDeleteId = pinnedItemId;
        if (mRequestListener != null) {
            mRequestListener.onDeleteConfirmation();
        }
    }

    public void confirmDelete(boolean shouldBeDeleted) {
        CYIPinnedItemInfo item = mItems.remove(mPendingDeleteId);
        mPendingDeleteId = -1;
        if (shouldBeDeleted && item != null && mDatabaseListener != null) {
            if (item.type == 1) {
                mTapestries.remove((long) item.subtapestry);
                mDatabaseListener.onDatabaseUpdated_DeleteTapestry(item.subtapestry);
            }
            mDatabaseListener.onDatabaseUpdated_DeletePinnedItem(item._id);
        } else if (item != null) {
            mItems.put(item._id, item);
        }
    }

    public void deletePinnedItem(long id) {
        mItems.remove(id);
    }

    // ---- drag and drop ----

    public void dragNotification(Bitmap bitmap, int x, int y, int spanX, int spanY, int type) {
        mDragging = true;
    }

    /** A touch that ends after a drag notification drops there: quadrant and offsets within it. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDragging) {
            mDragging = false;
            float halfW = Math.max(1, getWidth() / 2);
            float halfH = Math.max(1, getHeight() / 2);
            int qx = ev.getX() < halfW ? 0 : 1;
            int qy = ev.getY() < halfH ? 0 : 1;
            if (mRequestListener != null) {
                mRequestListener.onDropNative(mCurrentTapestryId == mHomeTapestryId, qy * 2 + qx,
                        ev.getX() / halfW - qx, ev.getY() / halfH - qy, mCurrentTapestryId);
            }
        }
        return true;
    }

    // ---- widgets ----

    /** A widget handed in without a tapestry (a system drop) is placed in the current one's top left corner. */
    public void createWidgetItem(int width, int height, CYIPinnedItemInfo item) {
        if (!mTapestries.containsKey((long) item.belongs)) {
            item.belongs = mCurrentTapestryId;
            item.offsetX = 0.05f;
            item.offsetY = 0.05f;
        }
        item.width = width;
        item.height = height;
        mItems.put(item._id, item);
        if (mDatabaseListener != null) {
            mDatabaseListener.onDatabaseUpdated_UpdatePinnedItem(item._id, item.type, null, item.belongs,
                    item.offsetX, item.offsetY, width, height, item.quadrant, item.mruCounter);
        }
    }

    public void updateWidgetItem(CYIPinnedItemInfo item) {
        mItems.put(item._id, item);
    }

    public void updateWidgetItem(long id, int tapestryId, int appWidgetId, Bitmap bitmap, int width, int height) {
        mWidgetTextures.put(id, bitmap);
    }

    public Bitmap getWidgetTexture(long id) {
        return mWidgetTextures.get(id);
    }

    public void showWidgetItem(int id, int tapestryId, boolean show) {
        if (show) {
            mShownWidgetMeshes.add(id);
        } else {
            mShownWidgetMeshes.remove(id);
        }
    }

    public boolean isWidgetMeshShown(int id) {
        return mShownWidgetMeshes.contains(id);
    }

    public void touchWidgetItem(long pinnedItemId, long tapestryId) {
    }

    public void afterWidgetLongPress() {
    }

    public void widgetDrawRequestComplete(int reason) {
    }

    /** Item sizes are kept in pixels. */
    public int[] getPixelDimenFromTapestry(float width, float height) {
        return new int[] { (int) width, (int) height };
    }

    public int[] convertScreenToMeshDimen(int width, int height) {
        return new int[] { width, height };
    }

    public boolean isPinnedItemVisible(int id) {
        CYIPinnedItemInfo item = mItems.get((long) id);
        return item != null && item.belongs == mCurrentTapestryId;
    }

    /** Screen position of an item: its quadrant's corner plus its offsets as fractions of a quadrant. */
    public int[] getPinnedItemPos(int id) {
        CYIPinnedItemInfo item = mItems.get((long) id);
        if (item == null) {
            return null;
        }
        int halfW = getWidth() / 2;
        int halfH = getHeight() / 2;
        return new int[] { (int) ((item.quadrant % 2 + item.offsetX) * halfW),
                (int) ((item.quadrant / 2 + item.offsetY) * halfH) };
    }

    /** The visible widget under a point: { item id, app widget id, left, top }, or null. */
    public int[] getWidgetApplicationInfo(int x, int y) {
        for (CYIPinnedItemInfo item : mItems.values()) {
            if (item.type == 14 && isPinnedItemVisible((int) item._id)) {
                int[] pos = getPinnedItemPos((int) item._id);
                if (x >= pos[0] && y >= pos[1] && x < pos[0] + item.width && y < pos[1] + item.height) {
                    return new int[] { (int) item._id, item.appWidgetId, pos[0], pos[1] };
                }
            }
        }
        return null;
    }

    public static int quadrant2MeshLenX(float fLenX) {
        return (int) (fLenX * MESH_QUADRANT_SIZE);
    }

    public static int quadrant2MeshLenY(float fLenY) {
        return (int) (fLenY * MESH_QUADRANT_SIZE);
    }

    public static int quadrant2MeshX(float fX, int nQuadrant) {
        return (int) ((nQuadrant % 2 + fX) * MESH_QUADRANT_SIZE);
    }

    public static int quadrant2MeshY(float fY, int nQuadrant) {
        return (int) ((nQuadrant / 2 + fY) * MESH_QUADRANT_SIZE);
    }
}
