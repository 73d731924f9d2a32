/*
 * Hosts a CYITapestryView and keeps it in step with the launcher database, the app widget host
 * views and drag and drop. Tapestry callbacks for scrolling, database changes, pinned item
 * selection and animation, drops and taps arrive here and are passed on as Launcher calls, while
 * importDatabase loads stored rows the other way. App widgets are child views drawn over the
 * tapestry at the positions it reports, and they are also rendered into bitmaps that are sent to
 * the tapestry as textures. While the tapestry animates or a pinned item is selected or dragged,
 * view drawing is switched off and the textured meshes are shown instead. dispatchTouchEvent sends
 * each gesture either to the widget under the finger or to the tapestry, using per-gesture flags
 * that are reset on touch up.
 */
package com.android.youilauncher;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garridex.ostracking.Analytics;
import com.garridex.spotlight.SpotlightViewController;
import com.garridex.tapestry.analytics.TapestryAnalytics;
import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYIPinningMapper;
import com.youilabs.widget_library.CYITapestryInfo;
import com.youilabs.widget_library.CYITapestryView;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Callbacks from the tapestry and the drag controller reach this class only after
 * addTapestryListeners has registered it for all six tapestry listener types, as a drag listener
 * and as a drop target.
 */
public class Workspace extends FrameLayout implements DragController.DragListener, DropTarget,
		CYITapestryView.AnalyticsListener, CYITapestryView.PinnedItemListener, CYITapestryView.ScrollListener, 
		CYITapestryView.TapestryDatabaseUpdateListener, CYITapestryView.TapestryRequestListener, CYITapestryView.WidgetListener 
{
	private static final String TAG = "Workspace";

	private Launcher mLauncher;
	private DragController mDragController;
	private final WallpaperManager mWallpaperManager;
	private int mCellWidth;
	private int mCellHeight;
	private int mDisplayWidth;
	private int mDisplayHeight;
	/**
	 * Created in onFinishInflate, so it is null until inflation finishes; several public methods
	 * check for null and others assume it exists.
	 */
	private CYITapestryView mTapestryView = null;
	private boolean mIsStaticWallpaper;
	/**
	 * Id of the tapestry currently shown, updated by onNewHomeTapestry and onTapestryEntered and
	 * used as the default for reloadDiscoveryBar.
	 */
	private int mCurrentTapestryId = 0;
	/**
	 * Home tapestry id, reported by the tapestry through onNewHomeTapestry; reloadDiscoveryBar
	 * sends -1 instead of this id.
	 */
	private int mHomeTapestryId = 0;
	/**
	 * Saved state waiting to be applied; importDatabase applies it after loadComplete and then
	 * clears it, so it is used at most once.
	 */
	private CYITapestryView.TapestryState mTapestryState = null;
	/**
	 * Per-gesture scroll direction from the drag controller: 0 means none yet, 1 horizontal, 2
	 * vertical; resetMotionFlags puts it back to 0 on touch up.
	 */
	int mScrollMode = 0;
	/**
	 * Debounce for onTapestryScrolled: true while a 50 ms check is pending, so each burst of
	 * scroll callbacks posts only one check runnable.
	 */
	boolean mScrollCheckRunning = false;
	Handler mScrollCheckHandler = new Handler();
	Runnable mScrollCheckRunnable = null;
	boolean mPinnedItemAnimating = false;
	boolean mPinnedItemDragging = false;
	boolean mTapestryAnimating = false;
	/**
	 * Starts true, so the first onTapestryEntered re-enables widget rendering even if a pinned
	 * item drag is in progress.
	 */
	boolean mHomeButtonPressed = true;
	/**
	 * True while widget views are not drawn and their textured meshes stand in for them; set by
	 * setWidgetRenderingDisabled, cleared by setWidgetRenderingEnabled.
	 */
	boolean mTapestryWidgetDisabled = false;
	/**
	 * Tokens of the form pinnedItemId_tapestryId for pinned item animations still running; widget
	 * rendering is re-enabled only when this list is empty.
	 */
	private Vector<String> mPinnedItemAnimationsList = new Vector<String>();
	boolean mFinishedImportingDatabase = false;
	Handler mWidgetHandler = new Handler();
	
	/**
	 * Widget under the current gesture, found at the first touch event that hits one and cleared
	 * by resetMotionFlags.
	 */
	private WidgetItem mCurrentItem = null;
	private int mLastTouchX;
	private int mLastTouchY;
	/**
	 * Copy of the last event sent to the current widget; its action is rewritten to replay DOWN,
	 * UP or CANCEL to the widget or the tapestry.
	 */
	private MotionEvent mLastMotionEvent;
	/**
	 * True once a DOWN has been replayed to the tapestry for this gesture, so the hand-over
	 * happens at most once.
	 */
	private boolean mSentMotionDown;
	private boolean mHasHorizScrolled = false;
	private boolean mHasVertScrolled = false;
	/**
	 * Long-press state of the gesture: 1 after a widget long press, 2 once scrolling is detected,
	 * 3 after the widget's pending long press has been cancelled, 0 when reset.
	 */
	private int mLongClickMode = 0;
    private Paint mPaint = new Paint();
    /**
     * Widget items keyed by pinned item id cast to int; filled by addInScreen and emptied by
     * removeAllWidgetsFromView or the delete callback.
     */
    private HashMap<Integer, WidgetItem> mWidgetMap;
    
    /**
     * Window token used for wallpaper offsets; set on attach and cleared on detach.
     */
    private IBinder mWindowToken;
    
	/**
	 * Last object dropped on the workspace, kept so onDropNative and
	 * onDatabaseUpdated_UpdatePinnedItem can read its drag info after the tapestry reports the
	 * drop.
	 */
	private DragObject mDroppedObject;
    
    public Workspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context must be a Launcher, because it is cast directly; the cell counts worked out here
     * are sent to PagedLauncherModel before initWorkspace reads the display size.
     */
    public Workspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	mWallpaperManager = WallpaperManager.getInstance(context);
        
        mLauncher = (Launcher) context;
        
        int cellCountX=4, cellCountY=4;
        
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Workspace, defStyle, 0);
        final Resources res = context.getResources();
        // On large screens, starts from the most cells that fit the smallest screen width, with
        // the top padding and the action bar height taken off the height.
        if (LauncherApplication.isScreenLarge()) {
            TypedArray actionBarSize = context.obtainStyledAttributes(
                    new int[] { android.R.attr.actionBarSize });
            float actionBarHeight = actionBarSize.getDimension(0, 0);
            float systemBarHeight = res.getDimension(R.dimen.workspace_top_padding);
            float availableWidth = (res.getConfiguration().smallestScreenWidthDp * 
                    res.getDisplayMetrics().density);
            float availableHeight = (availableWidth - systemBarHeight);

            // Find the largest cell counts that fit into the available space
            for (cellCountX = 1;
                    CellLayout.widthInPortrait(res, cellCountX + 1) <= availableWidth; cellCountX++) {}
            // Each loop stops at the first count whose next step no longer fits; for example, if
            // three cells fit but four do not, cellCountX ends at 3.
            for (cellCountY = 1;
                    CellLayout.heightInLandscape(res, cellCountY + 1) + actionBarHeight
                            <= availableHeight; cellCountY++) {}
        }
        // Values from the layout's styled attributes override both the default 4 and the computed
        // counts.
        cellCountX = a.getInt(R.styleable.Workspace_cellCountX, cellCountX);
        cellCountY = a.getInt(R.styleable.Workspace_cellCountY, cellCountY);
        
        a.recycle();
        
        mCellWidth = res.getDimensionPixelSize(R.dimen.cell_width);
        mCellHeight = res.getDimensionPixelSize(R.dimen.cell_height);
        
        PagedLauncherModel.updateWorkspaceLayoutCells(cellCountX, cellCountY);
        
        initWorkspace();       
    }
    
    void insertLocalizedStrings(String key, String value) {
    	mTapestryView.insertLocalizedString(key, value);
    }
    
	public void reloadDiscoveryBar() {
		reloadDiscoveryBar(mCurrentTapestryId);
	}
    
	/**
	 * The home tapestry is sent as -1, and any other tapestry by its own id.
	 */
	public void reloadDiscoveryBar(int tapestryId) {
		Log.d("Workspace", "reloading DiscoveryBar for tapestryId "+tapestryId);
		mTapestryView.reloadDiscoveryBar((tapestryId==mHomeTapestryId) ? -1 : tapestryId);
	}
	
	/**
	 * A drag in progress is cancelled before the tapestry is told it lost focus.
	 */
	public void focusLost() {
		if (mTapestryView != null) {
			if (mDragController.isDragging()) {
				mDragController.cancelDrag();
			}
			mTapestryView.focusLost();
		}		
	}
	
	public void focusGained() {
		if (mTapestryView != null) {
			mTapestryView.focusGained();
		}
	}
	
	public CYITapestryView.TapestryState getCurrentTapestryState() {
		return mTapestryView.getCurrentTapestryState();
	}
	
	/**
	 * Stored only; it takes effect at the next importDatabase.
	 */
	public void setTapestryState(CYITapestryView.TapestryState tapestryState) {
		mTapestryState = tapestryState;
	}
    
    void createNewSubTapestry() {
    	mTapestryView.createNewSubTapestry(null, true);
    }
    
    /**
     * Deletes the item in the tapestry, then runs the same cleanup as the tapestry's delete
     * callback, which also removes the hosted widget view if the item is a widget.
     */
    void removeItemFromTapestry( long id ) {
    	mTapestryView.deletePinnedItem(id);
    	onDatabaseUpdated_DeletePinnedItem(id);
    }
    
    void updateTapestryTitle(long tid, String title) {
    	mTapestryView.updateTapestryTitle(tid, title);
    }
    
    void keepTapestryTitle() {
    	mTapestryView.keepTapestryTitle();
    }
    
    void confirmDelete(boolean fShouldBeDeleted) {
    	mTapestryView.confirmDelete(fShouldBeDeleted);
    }
    
    /**
     * Items whose parent id is -1 are moved under the home tapestry instead of being loaded
     * without a parent; any other parent id is left unchanged.
     */
    void checkAndFixParentTapestryId(CYIPinnedItemInfo pinnedItem, int homeTapestryId) {
    	//This PinnedItemInfo item has a missing parent tapestry id.
    	//We prevent to add this item to the system by setting the parent id to the home tapestry.
    	if( -1 == pinnedItem.belongs ){
    		Log.e(TAG, "Invalid parent tapestry id of -1 for pinned item id=" + pinnedItem._id + ". Setting parent to home tapestry.");
    		pinnedItem.belongs = homeTapestryId;
    	}
    }
    
    // An item whose icon file no longer exists gets deleted from the database
    private boolean shouldDeleteFromDB(CYIPinnedItemInfo pinnedItem) {
    	// Returns false for a null or blank uri; returns true only when the uri is set and no file
    	// exists at that path.
    	if( pinnedItem.uri != null && !( pinnedItem.uri.trim().equals("") ) ) {
    	} else {
    		return false;
    	}
    	
    	File file = new File(pinnedItem.uri);
    	if( file.exists() ) {
    		return false;
    	}
    	
    	return true;
    }
	
    /**
     * Rebuilds the tapestry from database rows: existing widget views are removed first, then
     * tapestries are loaded, then pinned items, rows with missing icon files are deleted, and
     * loadComplete is called. isFinishedImporting reports false while this runs and true
     * afterwards, even when there is no tapestry view.
     */
    void importDatabase(HashMap<Long,BaseTapestryInfo> items) {
    	mFinishedImportingDatabase = false;
    	removeAllWidgetsFromView();
    	
    	Vector<CYITapestryInfo> vTapestry = new Vector<CYITapestryInfo>();
    	Vector<CYIPinnedItemInfo> vPinned = new Vector<CYIPinnedItemInfo>();
    	Vector<CYIPinnedItemInfo> vUnpinned = new Vector<CYIPinnedItemInfo>();
    	Vector<CYIPinnedItemInfo> vToDelete = new Vector<CYIPinnedItemInfo>();
    	
    	if (mTapestryView != null) {

    		Collection<BaseTapestryInfo> itemc = items.values();
    		final Iterator<BaseTapestryInfo> itemlistItr = itemc.iterator();
    		while (itemlistItr.hasNext()) {

    			BaseTapestryInfo obj = itemlistItr.next();
    			int objtype = obj.getItemType();
    			// Item type 0 marks a tapestry row; every other type is a pinned item.
    			if (objtype != 0) {
    				// Tapestry is 0
    				PinnedItemInfo object = (PinnedItemInfo) obj;
    				CYIPinnedItemInfo item = object.getPinnedItem();
    				item.type = object.getItemType();
    				// Items with a missing icon file are deleted; items with any of width, height,
    				// offsetX or offsetY exactly 0 are loaded as unpinned; the rest are loaded as
    				// pinned.
    				if( shouldDeleteFromDB(item) ){
    					vToDelete.add(item);
    				} else if (0.0f == item.width || 0.0f == item.height || 0.0f == item.offsetX || 0.0f == item.offsetY) {
    					vUnpinned.add(item);
    				} else {
    					vPinned.add(item);
    				}
    			} else {
    				// objtype == 0 -> Tapestry
    				TapestryInfo tapestryItem = (TapestryInfo) obj;
    				CYITapestryInfo tapDef = tapestryItem.getTapestryContainer();
    				vTapestry.add(tapDef);
    			}
    		}

    		// Stays -1 unless some tapestry has subject 0 and layout style 0; the first such
    		// tapestry wins, and later ones are only logged.
    		int homeTapestryId = -1;
    		// let tapestryView know about all tapestries
    		final Iterator<CYITapestryInfo> tapestryItr = vTapestry.iterator();
    		while (tapestryItr.hasNext()) {
    			CYITapestryInfo item = tapestryItr.next();

    			// Find the home tapestry
    			// Home Tapestry is where SubjectId = 0 and LayoutStyle = 0
    			if (0 == item.subject && 0 == item.layoutStyle) {
    				// Only the first match sets the home id.
    				if (-1 == homeTapestryId) {
    					homeTapestryId = (int) item._id;
    				} else {
    					Log.e(TAG, "Database is inconsistent. There is more than one home tapestry.");
    				}
    			}

    			if (-1 == homeTapestryId) {
    				Log.e(TAG, "Home tapestry not found in database.");
    			}

    			// Every tapestry is loaded before any pinned item, so pinned items can be placed
    			// in their parents.
    			mTapestryView.loadTapestryItemInfo(item);
    		}

    		// did all the tapestry objects get loaded?
    		boolean bTapestryReady = false;
    		// Readiness is checked once, after all tapestries are loaded; it decides how widget
    		// binds below are scheduled.
    		if (mTapestryView != null) {
    			bTapestryReady = mTapestryView.isReady();
    		}

    		// Widget binds collected while the tapestry is ready, posted only after loadComplete
    		// so widgets are bound after the load finishes.
    		Vector<Runnable> postCompletedQueue = new Vector<Runnable>();

    		// add all pinned objects
    		final Iterator<CYIPinnedItemInfo> pinnedItr = vPinned.iterator();
    		while (pinnedItr.hasNext()) {
    			CYIPinnedItemInfo pinnedObject = pinnedItr.next();
    			checkAndFixParentTapestryId(pinnedObject, homeTapestryId);
    			// Type 14 items become LauncherAppWidgetInfo objects and are bound as app widgets
    			// through the launcher.
    			if (14 == pinnedObject.type) {
    				final LauncherAppWidgetInfo appWidgetInfo = new LauncherAppWidgetInfo(pinnedObject.appWidgetId);
    				appWidgetInfo.setID(pinnedObject._id);
    				appWidgetInfo.setPinnedItem(pinnedObject);
    				// Each bind checks that the launcher is not destroyed when it finally runs,
    				// since it runs later through a post.
    				if (bTapestryReady) {
    					Runnable widgetPostRunnable = new Runnable() {
							@Override
							public void run() {
								if (!mLauncher.isDestroyed()) {
									mLauncher.bindAppWidget(appWidgetInfo);
								}
							}
    					};
    					postCompletedQueue.add(widgetPostRunnable);
    				} else {
    					// If the tapestry is not ready, the bind waits for the ready callback and
    					// is then posted back to this view's thread.
    					mTapestryView.postReady(new Runnable() {
    						@Override
    						public void run() {
    							Workspace.this.post(new Runnable() {
    								@Override
    								public void run() {
    									if (!mLauncher.isDestroyed()) {
    										mLauncher.bindAppWidget(appWidgetInfo);
    									}
    								}
    							});
    						}
    					});
    				}
    			}
    			mTapestryView.loadPinnedItem(pinnedObject);
    		}
    		final Iterator<CYIPinnedItemInfo> unpinnedItr = vUnpinned.iterator();
    		while (unpinnedItr.hasNext()) {
    			CYIPinnedItemInfo unpinnedObject = unpinnedItr.next();
    			checkAndFixParentTapestryId(unpinnedObject, homeTapestryId);
    			mTapestryView.loadPinnedItem(unpinnedObject);
    		}
    		// Rows with missing icons are deleted through the launcher and are never loaded into
    		// the tapestry.
    		final Iterator<CYIPinnedItemInfo> deleteItr = vToDelete.iterator();
    		while (deleteItr.hasNext()) {
    			CYIPinnedItemInfo itemToDelete = deleteItr.next();
    			mLauncher.deletePinnedItem(itemToDelete._id);
    		}

    		// Widget binds are posted only after this point.
    		mTapestryView.loadComplete();

    		// run the widget binds collected while the tapestry was ready
    		final Iterator<Runnable> postCompletedQueueItr = postCompletedQueue.iterator();
    		while (postCompletedQueueItr.hasNext()) {
    			Runnable runObj = postCompletedQueueItr.next();
    			mTapestryView.post(runObj);
    		}

    		// restore a saved tapestry state
    		if (mTapestryState != null) {
    			// The saved state is applied after loading so it refers to tapestries that now
    			// exist.
    			mTapestryView.setTapestryState(mTapestryState);
    			mTapestryState = null;
    		}
    	}
    	mFinishedImportingDatabase = true;
    }
    
    public boolean isFinishedImporting() {
    	return mFinishedImportingDatabase;
    }
    
    public final CYITapestryView getTapestryView() {
    	return mTapestryView;
    }
    
    /**
     * Must run before the view is attached and before addTapestryListeners, as both use the drag
     * controller; getWallpaperInfo returns null when a static, not live, wallpaper is set.
     */
    void setup(DragController dragController) {
        mDragController = dragController;
        mIsStaticWallpaper = mWallpaperManager.getWallpaperInfo() == null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDropEnabled() {
        return true;
    }
    
	@Override
	public void onDragStart(DragObject dragObject) {
        // Spans are -1 unless the drag carries a PendingAddWidgetInfo.
        int spanX = -1;
        int spanY = -1;
        if (dragObject.dragInfo instanceof PendingAddWidgetInfo) {
            PendingAddWidgetInfo widgetInfo = (PendingAddWidgetInfo) (dragObject.dragInfo);
            spanX = widgetInfo.getSpanX();
            spanY = widgetInfo.getSpanY();
        }
        // Drags of an ApplicationInfo are sent to the tapestry as type 12, and all other drags as
        // type 0.
        int dragType = (dragObject.dragInfo instanceof ApplicationInfo) ? 12 : 0;
        
        mTapestryView.dragNotification(dragObject.dragBitmap, dragObject.x, dragObject.y, spanX, spanY, dragType);			
	}
	
	@Override
	public void onDragEnd() {
	}
    
    /**
     * Moves the wallpaper only for fractions within 0 to 1, and marks the tapestry as animating
     * until a 50 ms check clears the flag.
     */
    public void onTapestryScrolled(float fPercentage) {
    	// called when scrolling tapestry
    	if( fPercentage >= 0.0f && fPercentage <= 1.0f ) {
        	mWallpaperManager.setWallpaperOffsets(mWindowToken, fPercentage, 0);    		
    	}
    	// The check is posted once per burst and is not pushed back by later calls; for calls at
    	// 0, 20 and 40 ms it clears the flags at 50 ms, and a call at 60 ms posts a new check for
    	// 110 ms.
    	if (!mScrollCheckRunning) {
    		mScrollCheckRunning = true;
    		// setup the handler to check when scrolling is complete
    		if (mScrollCheckRunnable == null) {
    			mScrollCheckRunnable = new Runnable() {
    				public void run() {
    					mScrollCheckRunning = false;
    					mTapestryAnimating = false;
    				}
    			};
    		}
    		// mTapestryAnimating is set after the post, so it stays true until the pending check
    		// runs.
    		mScrollCheckHandler.postDelayed(mScrollCheckRunnable, 50);
    	}
    	// The tapestry is running an animation
    	mTapestryAnimating = true;
    	invalidate();
    }
    
	@Override
	public void onDrop(DragObject dragObject) {
		// A null drop leaves the earlier dropped object in place.
		if (dragObject != null) {
			mDroppedObject = dragObject;
		}
	}
  
	/*
	 * Handles system drag and drop events.
	 */
    @Override
    public boolean onDragEvent(DragEvent event) {
        // Handles platform drag and drop; a drag is accepted only if validateDrag finds a shortcut
        // or widget MIME type, otherwise a toast is shown and false is returned.
        ClipDescription desc = event.getClipDescription();
        final int xPos = (int) event.getX();
        final int yPos = (int) event.getY();
        boolean retval = true;
        
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning false here turns down the whole drag.
                Pair<Integer, List<InstallWidgetReceiver.WidgetMimeTypeHandlerData>> test = validateDrag(event);
                if (test == null) {
                    Toast.makeText(mContext, 
                            mContext.getString(R.string.invalid_widget_drop_type),
                            Toast.LENGTH_SHORT).show();
                    retval = false;
                }
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            case DragEvent.ACTION_DROP:
            LauncherModel model = mLauncher.getModel();
            ClipData data = event.getClipData();
                // Platform drops always use position 0,0 in quadrant 0.
                final BaseTapestryInfo.DropPos dropPos = new BaseTapestryInfo.DropPos();
                dropPos.setX(0.0f);
                dropPos.setY(0.0f);
                dropPos.setQuadrant(0);

                test = validateDrag(event);
                if (test != null) {
                    Integer index = test.first;
                    List<InstallWidgetReceiver.WidgetMimeTypeHandlerData> widgets = test.second;
                    // A null widget list from validateDrag means the matched MIME type is the
                    // shortcut type.
                    boolean isShortcut = widgets == null;
                    String mimeType = desc.getMimeType(index);
                    if( isShortcut ) {
                        Intent intent = data.getItemAt(index).getIntent();
                        ShortcutInfo info = model.infoFromShortcutIntent(mContext,
                                intent, data.getIcon());
                        onDropExternal(new int[] {xPos,yPos}, info, null, false);
                    } else {
                        // A single matching widget provider is added at once; with more than one,
                        // the user picks from a dialog whose adapter adds the chosen one.
                        if (widgets.size() == 1) {
                            AppWidgetProviderInfo widgetInfo = widgets.get(0).widgetInfo;
                            PendingAddWidgetInfo createInfo = new PendingAddWidgetInfo(widgetInfo,
                                    mimeType, data);
                            mLauncher.addAppWidgetFromDrop(createInfo, dropPos);
                        } else {
                            InstallWidgetReceiver.WidgetListAdapter adapter =
                                new InstallWidgetReceiver.WidgetListAdapter(mLauncher, mimeType, data, widgets, dropPos);
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setAdapter(adapter, adapter);
                            builder.setCancelable(true);
                            builder.setTitle(mContext.getString(R.string.select_widget));
                            builder.setIcon(R.drawable.ic_allapps);
                            builder.show();
                        } 
                    }
                }
            // ACTION_DROP has no break, so after handling the drop it runs into this case's break
            // and returns true.
            case DragEvent.ACTION_DRAG_ENDED:
                break;
            default:
                retval = super.onDragEvent(event);
                break;
        }
        return retval;
    }

    /**
     * Checks MIME types in clip order: the first one that is the shortcut type or has at least one
     * widget handler wins, and its index is returned with the handlers, or with null for the
     * shortcut type; returns null if none match.
     */
    private Pair<Integer, List<InstallWidgetReceiver.WidgetMimeTypeHandlerData>> validateDrag (DragEvent event) {
            LauncherModel model = mLauncher.getModel();
            ClipDescription desc = event.getClipDescription();
            final int count = desc.getMimeTypeCount();
            for( int i = 0; i < count; i++) {
                String mimeType = desc.getMimeType(i);
                if( mimeType.equals("com.android.youilauncher/shortcut")) {
                    return new Pair<Integer, List<InstallWidgetReceiver.WidgetMimeTypeHandlerData>>(i, null);
                }
                List<InstallWidgetReceiver.WidgetMimeTypeHandlerData> widgets =
                        model.resolveWidgetsForMimeType(mContext, mimeType);
                if (widgets.size() > 0) {
                    return new Pair<Integer, List<InstallWidgetReceiver.WidgetMimeTypeHandlerData>>(i, widgets);
                }
            }
            return null;
    }

    private void onDropExternal(int[] touchXY, Object dragInfo,
            CellLayout cellLayout, boolean insertAtFirst) {
        onDropExternal(touchXY, dragInfo, cellLayout, insertAtFirst, null);
    }
    
    /**
     * dragInfo must be a PinnedItemInfo, because it is cast without a check.
     */
    private void onDropExternal(int[] touchXY, Object dragInfo,
            CellLayout cellLayout, boolean insertAtFirst, DragObject dragObject) {

        final Runnable exitSpringLoadedRunnable = new Runnable() {
            @Override
            public void run() {
                mLauncher.exitSpringLoadedDragModeDelayed(true, false);
            }
        };

        PinnedItemInfo info = (PinnedItemInfo) dragInfo;
        if( info instanceof PendingAddItemInfo ) {
        	final PendingAddItemInfo pendingInfo = (PendingAddItemInfo)dragInfo;
	    	final Runnable newRunnable;
	    	newRunnable = new Runnable() {
	    		@Override
	    		public void run() {
	    	        BaseTapestryInfo.DropPos pdropPos = new BaseTapestryInfo.DropPos();
	    	        pdropPos.setX(0.0f);
	    	        pdropPos.setY(0.0f);
	    	        pdropPos.setQuadrant(0);
	    	    	CYIPinnedItemInfo pinnedInfo = pendingInfo.getPinnedItem();
	    	    	int type = pinnedInfo.type;
	    	    	switch( type ) {
			    	    case 14: {
			    	    	mLauncher.addAppWidgetFromDrop((PendingAddWidgetInfo)pendingInfo, pdropPos);
			    	    	break;
			    	    }
			    	    case 15: {
			    	    	ComponentName componentName = pendingInfo.getComponentName();
	    	        		mLauncher.processShortcutFromDrop(componentName, pdropPos);
			    	    	break;
			    	    }
			    		default:
			    			throw new IllegalStateException("Unknown item type: " + type);
	    	    	}
	    		}
	    	};
        } else {

	        // Types 12 and 15 become shortcuts; any other type throws IllegalStateException.
	        CYIPinnedItemInfo pinnedInfo = info.getPinnedItem();
	
	    	int type = pinnedInfo.type;
	    	switch( type ) {
		    	// Type 12 falls through to the shortcut case.
		    	case 12: {
		    		// fallthrough
		    	}
		    	case 15: {
		    		if (info instanceof ApplicationInfo) {
		    			// Came from all apps -- make a copy
		    			info = new ShortcutInfo((ApplicationInfo) info);
		    		}
		    		// An ApplicationInfo has been copied into a ShortcutInfo above, so the cast
		    		// holds for it; the shortcut is saved, and spring-loaded mode is left on a
		    		// later pass of the message queue.
		    		mLauncher.createShortcut((ShortcutInfo) info);
					LauncherModel.addItemToDatabase(mLauncher, info);
					post(exitSpringLoadedRunnable);
		    		break;
		    	}
				default:
					throw new IllegalStateException("Unknown item type: " + type);
	    	}
        }
    }

	@Override
    public void onDragEnter(DragObject dragObject) {
    }

	@Override
	public void onDragOver(DragObject dragObject) {
		
	}

	@Override
	public void onDragExit(DragObject dragObject) {
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
    public boolean acceptDrop(DragObject dragObject) {
        // Accepts every drop; the tapestry later decides where it lands through onDropNative.
        return true;
    }

    /**
     * {@inheritDoc}
     */
	@Override
    public void getHitRect(Rect outRect) {
        // The drop area is the whole display size read in initWorkspace, whatever the view's own
        // bounds are.
        outRect.set(0, 0, mDisplayWidth, mDisplayHeight);
    }
	
    /**
     * {@inheritDoc}
     */
	@Override
    public void getLocationInDragLayer(int[] loc) {
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }

	@Override
	public DropTarget getDropTargetDelegate(DragObject dragObject) {
		return null;
	}
	
	@Override
	public void onDragCancelled(DragObject dragObject) {
		mTapestryView.focusLost();
	}
	
    /**
     * Replaces pending drag info with the created shortcut, so that
     * onDatabaseUpdated_UpdatePinnedItem later finds a ShortcutInfo with its intent.
     */
    void addApplicationShortcut(ShortcutInfo info) {
        mLauncher.createShortcut(info);
        if (mDroppedObject != null && mDroppedObject.dragInfo instanceof PendingAddItemInfo) {
            mDroppedObject.dragInfo = info;
        }
        addInScreen(info, false);
        LauncherModel.addItemToDatabase(mLauncher, info);
    }
    
    /**
     * Busy while the tapestry animates or while widget views are switched off.
     */
    public boolean isTapestryBusy() {
    	return mTapestryAnimating || mTapestryWidgetDisabled;
    }
    
    /**
     * Ignored for appWidgetId -1 or an unknown pinned item; otherwise resizes the host view and
     * rebuilds its texture bitmap at the mesh size the tapestry gives back.
     */
    public void onWidgetResized(int pinnedItemId, int appWidgetId, int width, int height) {
    	if (-1 != appWidgetId) {
    		WidgetItem item = mWidgetMap.get(pinnedItemId);
    		if (item != null) {
    			LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) item.getView();
    			ViewGroup.LayoutParams params = hostView.getLayoutParams();
    			if (params != null) {
    				params.width = width;
    				params.height = height;
    				int buffWidth = width;
    				int buffHeight = height;
    				float xscale = 1.0f;
    				float yscale = 1.0f;
    				// With no mesh size the bitmap matches the screen size at scale 1; for
    				// example, 400 screen pixels mapped to a 256 pixel buffer gives a scale of
    				// 0.64.
    				int[] buffSizes = mTapestryView.convertScreenToMeshDimen(width, height);
    				if (buffSizes != null) {
    					buffWidth = buffSizes[0];
    					buffHeight = buffSizes[1];
    					xscale = buffWidth / (float) width;
    					yscale = buffHeight / (float) height;
    				}
    				// recreate the backing bitmap at the new size
    				item.mBitmap = Bitmap.createBitmap(buffWidth, buffHeight, Bitmap.Config.ARGB_8888);
    				// restoreToCount(1) drops the scale saved for the old bitmap before the new
    				// scale is saved and applied.
    				item.mCanvas.setBitmap(item.mBitmap);
    				item.mCanvas.restoreToCount(1);
    				item.mCanvas.save();
    				item.mCanvas.scale(xscale, yscale);
    				item.setWidth(width);
    				item.setHeight(height);
    			}
    			// The texture is redrawn even when the layout params are null and the bitmap was
    			// not rebuilt.
    			hostView.requestLayout();
    			updateItemTexture(item);
    		}
    	}
    }
    
    /**
     * Reason 0 disables only the current tapestry's textures and calls widgetDrawRequestComplete
     * once the disable steps have been posted; any other reason disables all textures without that
     * completion call.
     */
    public void onRequestNativeWidgetsDraw(final int reason) {
    	Log.d("Workspace", "onRequestNativeWidgetsDraw " + reason);
    	Runnable completeRunnable = new Runnable() {
    		@Override
    		public void run() {
    			mTapestryView.widgetDrawRequestComplete(reason);
    		}
    	};
    	if (reason == 0) {
    		setWidgetRenderingDisabled(mCurrentTapestryId, completeRunnable);
    	} else {
    		setWidgetRenderingDisabled();
    	}
    }
    
    /**
     * Uses a posted invalidate, so this may be called off the UI thread.
     */
    public void onRequestPlatformWidgetsDraw(int reason) {
    	Log.d("Workspace", "onRequestPlatformWidgetsDraw");
    	setWidgetRenderingEnabled(false);
    }
    
    /**
     * Does nothing until the tapestry view exists; setup must already have run, because the drag
     * controller is used here.
     */
    public void addTapestryListeners() {
    	if (mTapestryView != null) {
    		mTapestryView.setOnScrollListener(this);
    		mTapestryView.setOnDatabaseUpdateListener(this);
    		mTapestryView.setOnWidgetListener(this);
    		mTapestryView.setTapestryRequestListener(this);
    		mTapestryView.addPinnedItemListener(this);
    		mTapestryView.setAnalyticsListener(this);
    		mTapestryView.setUniqueIdGenerator(mLauncher);
    		SpotlightViewController spotlightViewController = SpotlightViewController.getInstance();
    		mTapestryView.setDiscoveryItemClickListener(spotlightViewController);
    		mLauncher.setSpotlightViewController(spotlightViewController);
    		// Besides the tapestry listeners, this view becomes the drag listener, the move target
    		// and a drop target.
    		mDragController.addDragListener(this);
    		mDragController.setMoveTarget(this);
    		mDragController.addDropTarget(this);
    	}
    }
    
    /**
     * Undoes addTapestryListeners, including the drag controller registrations.
     */
    public void removeTapestryListeners() {
    	if (mTapestryView != null) {
    		mTapestryView.setOnScrollListener(null);
    		mTapestryView.setOnDatabaseUpdateListener(null);
    		mTapestryView.setOnWidgetListener(null);
    		mTapestryView.setTapestryRequestListener(null);
    		mTapestryView.setAnalyticsListener(null);
    		mTapestryView.setUniqueIdGenerator(null);
    		mTapestryView.setDiscoveryItemClickListener(null);
    		mTapestryView.removePinnedItemSelectionListener(this);
    		mDragController.removeDragListener(this);
    		mDragController.removeDropTarget(this);
    		mDragController.setMoveTarget(null);
    	}
    }
    
    /**
     * Each widget view is unhosted through the launcher and removed from this layout before the
     * map is cleared.
     */
    public void removeAllWidgetsFromView() {
    	Collection<WidgetItem> itemc = mWidgetMap.values();
    	final Iterator<WidgetItem> it = itemc.iterator();
    	while( it.hasNext() ) {
    		WidgetItem item = it.next();
    		if( item != null ) {
    			AppWidgetHostView v = (AppWidgetHostView) item.getView();
    			mLauncher.removeAppWidget(v);
    			removeView(v);
    		}
    	}
    	mWidgetMap.clear();
    }
    
    
    /**
     * Adds a widget or shortcut to the tapestry and returns true; returns false for other types, a
     * widget without a host view, or when the bitmap cannot be allocated. insert is true for a
     * newly placed widget and false when restoring one already stored.
     */
    boolean addInScreen(PinnedItemInfo info, boolean insert) {
    	
    	if( info instanceof LauncherAppWidgetInfo ) {
    		View view = info.getView();
        	if (view instanceof LauncherAppWidgetHostView) {
        		LauncherAppWidgetHostView widgetView = (LauncherAppWidgetHostView) view;
        		final int appWidgetId = widgetView.getAppWidgetId();
    	        final AppWidgetProviderInfo appWidgetInfo = widgetView.getAppWidgetInfo();
    	        CYIPinnedItemInfo pinnedItem = info.getPinnedItem();
    	
    	        int width = 1;
    	        int height = 1;
    	        if( insert ) {
    	            int[] spans = mLauncher.getSpanForWidget(appWidgetInfo);
    	            // Spans map to pixels with 155 by 178 per cell and 29 between cells; a 2 by 2
    	            // widget gives 2*155+29 = 339 by 2*178+29 = 385.
    	            width = spans[0] * 155 + (spans[0] - 1) * 29;
    	            height = spans[1] * 178 + (spans[1] - 1) * 29;
    	            // Only zero spans give a zero size; then the first child's background minimum
    	            // is used, raised to the provider's minimum size.
    	            if (width == 0 || height == 0) {
    	                // Use the first child to determine our size if it exists.
    	                View firstChild = widgetView.getChildAt(0);
    	                if (firstChild != null) {
    	                    Drawable background = firstChild.getBackground();
    	                    if (background != null) {
    	                        width = background.getMinimumWidth();
    	                        height = background.getMinimumHeight();
    	                    }
    	                }
    	                // After (possibly) using the actual dimensions, check min/max sizes once more.
    	                width = Math.max(appWidgetInfo.minWidth, width);
    	                height = Math.max(appWidgetInfo.minHeight, height);
    	            }
    	        } else {
    	        	// Stored widgets take their size from the tapestry's units, and stay 1 by 1 if
    	        	// the tapestry returns null.
    	        	int dimen[] = mTapestryView.getPixelDimenFromTapestry(pinnedItem.width, pinnedItem.height);
    	        	if( dimen != null ) {
    	        		width = dimen[0];
    	        		height = dimen[1];
    	        	}
    	        }
    	
		    	try {
    	        //add bitmap
    	    	int[] buffSizes= mTapestryView.convertScreenToMeshDimen(width, height);
    	        int buffWidth;
    	        int buffHeight;
    	        float xscale = 1.0f;
    	        float yscale = 1.0f;
    	    	// The texture bitmap uses the mesh size when one is given, and the canvas is
    	    	// scaled so the view, drawn at screen size, fills it.
    	    	if( buffSizes != null ) {
    	            // use the mesh buffer dimensions and scale the drawing to fit
    	        	buffWidth = buffSizes[0];
    	        	buffHeight = buffSizes[1];
    	        	xscale = buffWidth / (float) width;
    	        	yscale = buffHeight / (float) height;
    	        } else {
    	        	buffWidth  = width;
    	        	buffHeight = height;
    	        }
    	    	
    		    Bitmap bitmap = null;
    		    Canvas canvas = null;
		    		// An OutOfMemoryError from this allocation is caught below; the method then
		    		// logs it and returns false.
		    		bitmap = Bitmap.createBitmap(buffWidth, buffHeight, Bitmap.Config.ARGB_8888);
		    		if( bitmap != null ) {
		                canvas = new Canvas(bitmap);
		            	canvas.save();
		            	canvas.scale(xscale, yscale);
		    		}
				// Resize limits are copied from the provider into the pinned item before it is
				// created or updated in the tapestry.
				if( canvas != null && mWidgetMap != null) {
					
					// Add resize parameters to pinnedItemInfo
					pinnedItem.widgetResizeMode = appWidgetInfo.resizeMode;
					pinnedItem.widgetMinWidth = appWidgetInfo.minResizeWidth;
					pinnedItem.widgetMinHeight = appWidgetInfo.minResizeHeight;
			    	// New widgets create a tapestry item at screen size; restored ones only update
			    	// the stored item.
			    	if (insert) {
			    		mTapestryView.createWidgetItem(width, height, pinnedItem);
                    } else {
				        mTapestryView.updateWidgetItem(pinnedItem);
		    	    }
					
				    long objectId = info.getID();
					
				    // The item shares the bitmap and canvas, so later draws into the canvas change
				    // the texture data.
				    WidgetItem item = new WidgetItem(bitmap, canvas);
				    item.setID(objectId);
				    item.setTapestryID(pinnedItem.belongs);
					item.setAppWidgetID(appWidgetId);
				    item.setView(widgetView);
				    		    
				    widgetView.setPadding(0, 0, 0, 0);
				    
				    // Long press on a widget: turns off view drawing and, once the tapestry has
				    // handled the press, replays the stored touch as a DOWN to the tapestry so it
				    // takes over the gesture.
				    OnLongClickListener onlongListener = new OnLongClickListener() {
				        @Override
				        public boolean onLongClick(View v) {
				        	// While the tapestry animates, false is returned and the widget
				        	// handles its own long press.
				        	if (mTapestryView != null && !mTapestryAnimating) {
					        	// A second long press in the same gesture is consumed without
					        	// repeating the hand-over.
					        	if (mLongClickMode != 1) {
					        		mLongClickMode = 1;
					        		Workspace.this.setWidgetRenderingDisabled();
					        		// after the tapestry has processed the long click, hand the touch over to it
					        		mTapestryView.queueEvent( new Runnable() {
							        	@Override
							        	public void run() {
							        		Workspace.this.post( new Runnable() {
							        			@Override
							        			public void run() {
										    		// The replay is skipped if the gesture has ended, a
										    		// DOWN was already sent, or rendering was re-enabled
										    		// in the meantime.
										    		if( mLastMotionEvent != null && !mSentMotionDown && mTapestryWidgetDisabled ) {
										    			mSentMotionDown = true;
										    			mLastMotionEvent.setAction(MotionEvent.ACTION_DOWN);
										    			mTapestryView.afterWidgetLongPress();
										    			mTapestryView.dispatchTouchEvent(mLastMotionEvent);
										    		}
							        			}
							        		});
							        	}
							        });
					        	}
					        	return true;
				        	} else {
				        	    return false;
				        	}
				        }
				    };

				    widgetView.setOnLongClickListener(onlongListener);
		
				    
				    // The view gets the screen size, not the mesh size.
				    Workspace.this.addView(widgetView, new FrameLayout.LayoutParams(width, height));
		
				    // Keys are the pinned item id cast to int, matching the tapestry's int ids in
				    // later lookups.
				    mWidgetMap.put((int) objectId, item);
			    				
		    		
				    // The mesh starts hidden because the real view is drawn; the first texture
				    // upload is posted 2 seconds later.
				    mTapestryView.showWidgetItem((int) objectId, pinnedItem.belongs, false);
				    postUpdateItemTexture(item, 2000);
				    return true;
				}
		        } catch (OutOfMemoryError e) {
		            Log.w("Workspace", "Failed to create Bitmap for the new widget. " + e.getMessage());
		        }
    		}
    	} else if (info instanceof ShortcutInfo) {			
    	    final Context context = getContext();
    	    final ShortcutInfo shortcutInfo = (ShortcutInfo)info;
    	    BaseTapestryInfo.DropPos dropPos = shortcutInfo.getDropPos();
    	    // Shortcuts without a drop position are not created, but true is still returned.
    	    if( dropPos != null ) {
	    	    String title = shortcutInfo.getTitle();
	    	    Bitmap bitmap = shortcutInfo.getIcon();
	    	    int width = bitmap.getWidth();
	    	    int height = bitmap.getHeight();
	    		
    	        // The new database id names the icon file; for id 123 the file becomes
    	        // appdata_icon_123.png in the app's files directory.
    	        long pinnedItemID = mLauncher.createTapestryDatabaseID();
	    		String filename = "appdata_icon_" + pinnedItemID;
	    		// Path separators, dots, spaces and similar characters are stripped from the name
	    		// before .png is added.
	    		String escapeFilename = filename.replaceAll("[\\/:.,() *?\"<>|]", "");
	    		
	    		filename = escapeFilename + ".png";
	    		Utilities.exportBitmapAsPNG( context, bitmap, filename );
	    		
	    		// Prepend the full file path to persist the icon
	    		String fullPathName = mLauncher.getFilesDir().getAbsolutePath().concat("/");
	
	    		// Position, quadrant and parent tapestry come from the drop position recorded for
	    		// the shortcut.
	    		float x=dropPos.getX();
	    		float y=dropPos.getY();
	    		int quadrant=dropPos.getQuadrant();
	    		int belongs=dropPos.getTapestryId();
	    		
	    		shortcutInfo.setID(pinnedItemID);
	
		    	shortcutInfo.setItemType(15);
	    	    //Decode object to update the only necessary params.
	    		CYIPinnedItemInfo pinnedItem = shortcutInfo.getPinnedItem();
	    		pinnedItem.uri = fullPathName + filename;
	    		pinnedItem.label1 = title;
	    		pinnedItem.belongs = belongs;
	    		shortcutInfo.setPinnedItem(pinnedItem);
	    		
	    		// The shortcut is created in the tapestry as type 15 at the icon's pixel size.
	    		mTapestryView.createPinnedItem(pinnedItemID, belongs, 15,
	    				null,
	    				fullPathName + filename,
	    				x, y, width, height, 
	    				quadrant, title, null, null, false, false);
    	    }
    		return true;
    	}
    	return false;
    }

    public boolean isSwitchingState() {
        return false;
    }

    /**
     * For each removed app, every pinned item stored under its package name is removed from the
     * tapestry and the database.
     */
    void removeItems(final ArrayList<ApplicationInfo> apps) {
    	//Need to remove application after uninstalling packages.
        for (int j = 0; j < apps.size(); j++) {
        	//Retrieve the list of application ID(s) of a given package name.
        	ArrayList<Integer> appIdList = LauncherModel.getItemIdForPackageName(getContext(), apps.get(j).getComponentName().getPackageName());
        	for( int k = 0; k < appIdList.size(); k++ ) {
	        	long id = appIdList.get(k);
	        	removeItemFromTapestry(id);
        	}
        }
    }
    
    void updateShortcuts(ArrayList<ApplicationInfo> apps) {
    	return;
    }
    
	@Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // isSwitchingState always returns false, so this always defers to the superclass.
        if (isSwitchingState()) {
            return false;
        }
        return super.dispatchUnhandledMove(focused, direction);
    }
	
    // This handles touch events to overlapping children in the standard Views.dispatchTouchEvent stack
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

		// Decides per gesture whether the widget under the finger or the tapestry gets the events:
		// once a scroll is detected the widget gets a CANCEL and, for horizontal scrolls, the
		// tapestry gets a DOWN; otherwise events go to the widget in its own coordinates and reach
		// the tapestry only when the widget does not consume them.
		mLastTouchX = (int) ev.getX();
		mLastTouchY = (int) ev.getY();
		
		boolean retval = false;
		
		final int action = ev.getAction();
		
		WidgetItem item = null;
		LauncherAppWidgetHostView view = null;
		
		if (mCurrentItem != null) {
			item = mCurrentItem;
			view = (LauncherAppWidgetHostView) item.getView();
		}
		
		// Scroll direction is fixed once per gesture and is not checked while a pinned item is
		// dragged.
		if (mScrollMode == 0 && !mPinnedItemDragging) {
			boolean scrollH = mDragController.isHorizontallyScrolling();
			boolean scrollV = mDragController.isVerticallyScrolling();
			if (scrollH || scrollV) {
				if (scrollH) {
					mScrollMode = 1;
					// A horizontal scroll moves the gesture from the widget to the tapestry, once
					// per gesture.
					if (view != null && !mSentMotionDown) {
						mSentMotionDown = true;
						if( mLastMotionEvent != null ) {
							if (mLongClickMode != 1) {
								// After a long press the tapestry already got its DOWN, so only
								// the widget is cancelled.
								mLastMotionEvent.setAction(MotionEvent.ACTION_DOWN);
								mTapestryView.dispatchTouchEvent(mLastMotionEvent);
							}
							mLastMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
							view.dispatchTouchEvent(mLastMotionEvent);
						}
					}
				} else if (scrollV) {
					// A vertical scroll cancels the tapestry's copy of the gesture if a DOWN had
					// already been sent to it.
					mScrollMode = 2;
					if (mSentMotionDown && mLastMotionEvent != null) {
						mLastMotionEvent.setAction(MotionEvent.ACTION_CANCEL);
						retval = mTapestryView.dispatchTouchEvent(mLastMotionEvent);
					}
				}
				// Any scroll moves the long-press state to 2, which cancels the widget's long
				// press below.
				mLongClickMode = 2;
			}
		}
		
		// once scrolling has started, cancel the pending long press of the touched widget
		if (mLongClickMode == 2) {
			// Runs once, since the state then moves to 3; it stops a pending long press and
			// restores view drawing unless a pinned item is being dragged.
			if (view != null) {
				mLongClickMode = 3;
				view.cancelLongPress();
				if (mTapestryWidgetDisabled && !mPinnedItemDragging) {
					setWidgetRenderingEnabled(true);
				}
			}
		}
		
		// Widgets get events only when there is no long press, no horizontal scroll and no
		// tapestry animation.
		if( mLongClickMode != 1 && mScrollMode != 1 && !mTapestryAnimating ) {
			if( mCurrentItem == null ) {
				// The tapestry returns the pinned item id at index 0 and the widget's screen
				// offset at indexes 2 and 3 for the touch point; those offsets turn screen touches
				// into widget-local ones.
				int[] appData = mTapestryView.getWidgetApplicationInfo( mLastTouchX, mLastTouchY );
				if( appData != null ) {
					mCurrentItem = mWidgetMap.get(appData[0]);
					if( mCurrentItem != null ) {
						item = mCurrentItem;
						if (item != null) {
							view = (LauncherAppWidgetHostView) item.getView();
						}
						item.setX(appData[2]);
						item.setY(appData[3]);
					} else {
						Log.v("Workspace", "dispatchTouchEvent.mCurrentItem from mWidgetMap.get() was null! *** ");
					}
				}
			}
			if( mCurrentItem != null ) {
				// A copy is kept because later code rewrites its action to replay DOWN, UP or
				// CANCEL. The original event is moved into widget-local coordinates for the widget,
				// then back for the tapestry.
				mLastMotionEvent = MotionEvent.obtain(ev);
				ev.setLocation( Math.max(0.0f, mLastTouchX - item.getX()), Math.max(0.0f, mLastTouchY - item.getY()) );
				retval = view.dispatchTouchEvent(ev);
				ev.setLocation(mLastMotionEvent.getX(), mLastMotionEvent.getY());
				invalidate();
	
				// A DOWN on a widget is also reported to the tapestry as a touch on that pinned
				// item.
				if (MotionEvent.ACTION_DOWN == action || MotionEvent.ACTION_POINTER_DOWN == action) {
					long pinnedItemID = item.getID();
					long tapestryID = item.getTapestryID();
					
					mTapestryView.touchWidgetItem( pinnedItemID, tapestryID );
				} else if (MotionEvent.ACTION_UP == action ||
						MotionEvent.ACTION_POINTER_UP == action) {
					resetMotionFlags();
				}
				// A consumed event stops here and does not reach the tapestry.
				if( retval ) {
					return retval;
				}
			}
		}
		
		// Touch up ends the gesture: after a long press without scrolling, the widget gets the UP
		// it was waiting for and drawing is restored, then all gesture flags are reset.
		if( MotionEvent.ACTION_UP == action || MotionEvent.ACTION_POINTER_UP == action ) {
			if (mLongClickMode == 1) {
				if (mScrollMode == 0) {
					mLongClickMode = 0;
					if( mLastMotionEvent != null && mCurrentItem != null) {
						mLastMotionEvent.setAction(MotionEvent.ACTION_UP);
						// mCurrentItem is checked just above, so view is not null here.
						view.dispatchTouchEvent(mLastMotionEvent);
						if (mTapestryWidgetDisabled && !mPinnedItemDragging) {
							setWidgetRenderingEnabled(true);
						}
					}
				}
			}					
			resetMotionFlags();
		}
		// Every event not consumed by a widget goes to the tapestry.
		return mTapestryView.dispatchTouchEvent(ev);
    }
	
    /**
     * Clears all per-gesture state, including the pinned item drag flag.
     */
    private void resetMotionFlags() {
    	mCurrentItem = null;
    	mLastMotionEvent = null;
    	mSentMotionDown = false;
    	mPinnedItemDragging = false;
    	mScrollMode = 0;
		mLongClickMode = 0;
    }
    
    @Override
	protected void onAttachedToWindow() {
        super.onAttachedToWindow();      
        // setup must have run, because the token is passed straight to the drag controller; the
        // wallpaper offsets also use this token.
        mWindowToken = getWindowToken(); // maintain a reference to ultimate container
        mDragController.setWindowToken(mWindowToken);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        mWindowToken = null;	
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout( changed, left, top, right, bottom );
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	try {
    		// Holds the UI thread for 5 ms before each draw pass.
    		Thread.sleep(5);
    	} catch (Exception ex) {
    	}
        super.dispatchDraw(canvas);
        
        // check if still rendering, if not, render a few more times ensure it gets complete scene
        if (!isDirty() && !inExtraRedraw) {
        	// After a draw with nothing dirty, one more redraw is posted 100 ms later; that redraw
        	// clears the flag, so each clean draw adds one extra pass rather than a loop.
        	inExtraRedraw = true;
        	postInvalidateDelayed(100);
        } else {
        	inExtraRedraw = false;
        }
    }
    
    private boolean inExtraRedraw = false;
    
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Only LauncherAppWidgetHostView children are drawn here; any other child, such as the
        // tapestry view added in onFinishInflate, gets false without a draw.
        boolean retval = false;
        if (child instanceof LauncherAppWidgetHostView) {
        	LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) child;
    		// The host view's tag holds its LauncherAppWidgetInfo, whose id is the key into
    		// mWidgetMap.
    		LauncherAppWidgetInfo appWidgetInfo = (LauncherAppWidgetInfo) hostView.getTag();
    		if( appWidgetInfo != null ) {
		        int pinnedItemID = (int) appWidgetInfo.getID();
		        
		        WidgetItem item = mWidgetMap.get(pinnedItemID);
		        boolean shouldDraw = true;
		        // A view is drawn only if it is in the map, drawing is not switched off, the
		        // tapestry shows the item and the tapestry can report a position for it.
		        if( item != null ) {
		        	shouldDraw = item.shouldDrawView();
		        }
			    if ( item != null && shouldDraw ) {
			    	boolean exists = mTapestryView.isPinnedItemVisible(pinnedItemID);
			        if( exists ) {
			        	int[] pos = mTapestryView.getPinnedItemPos(pinnedItemID);
			        	if( pos != null ) {
		        	        int id = canvas.save();
		        	        
		        	        // The view is drawn at the tapestry's position for the pinned item,
		        	        // shifted by 1 and 3 pixels.
		        	        canvas.translate(pos[0]+1, pos[1]+3);
		        	        retval = super.drawChild(canvas, hostView, drawingTime);
		        	        canvas.restoreToCount(id);
			        	}
			        }
			    }
    		}
        }
        return retval;
    }
    
    /**
     * A tapestry id of -1 refreshes every widget; any other id refreshes only widgets in that
     * tapestry.
     */
    private void updateItemTextures(int tapestryID) {
		// go through each mesh object, and queue an update to the bitmap
		Collection<WidgetItem> itemc = mWidgetMap.values();
    	final Iterator<WidgetItem> itemIt = itemc.iterator();
    	while (itemIt.hasNext()) {
			WidgetItem item = itemIt.next();
			if (item != null) {
				if( tapestryID == -1 || tapestryID == item.getTapestryID() ) 
					updateItemTexture(item);
			}
    	}

    }
    
    private void updateItemTexture(final WidgetItem item) {
	    // Clears to transparent first, because the host view draws through the scaled canvas on
	    // top of the old contents.
	    item.mBitmap.eraseColor(0);
	    item.mView.draw(item.mCanvas);
	    updateWidgetTexture(item);
    }
    
    /**
     * Only one update per item is pending at a time; while the tapestry animates the runnable
     * posts itself again every delay, so with 2000 ms it runs at the first 2 second mark when no
     * animation is running.
     */
    private void postUpdateItemTexture(final WidgetItem item, final int delay) {
		final boolean fWaitForBitmap = item.isWaitingForTexture();
		// if we aren't already updating, or waiting on the update...
		if (!fWaitForBitmap) {
			// The waiting flag is cleared only after an upload, so further calls are ignored until
			// then.
			item.setWaitingForTexture(true);
			// this runnable checks if the tapestry is busy, and posts an update if it isn't yet
			final Runnable renderRunnable = new Runnable() {
				@Override
				public void run() {
					// don't update bitmaps while the tapestry is animating
					if (!mTapestryAnimating) {
						// The tapestry is asked to render right after the new texture is sent.
						updateItemTexture(item);
						item.setWaitingForTexture(false);
						mTapestryView.requestRender();
						return;
					} else {
						// still waiting for tapestry to stop animating, post a delayed action time...
						mWidgetHandler.postDelayed(this, delay);
					}
				}
			};
			// queue handler to be called after time period, this will fire the render runnable
			mWidgetHandler.postDelayed(renderRunnable, delay);
		}
    }
    
    /**
     * Sends the bitmap at its buffer size, which is the mesh size when one was given, not the view
     * size.
     */
    private void updateWidgetTexture(WidgetItem item) {
    	if (mTapestryView != null) { 	
	    	int buffWidth  = item.mBitmap.getWidth();
	    	int buffHeight = item.mBitmap.getHeight();
	
	    	long objectID  = item.getID();
	    	int appWidgetID= item.getAppWidgetID();
	    	int tapestryID = item.getTapestryID();

	    	mTapestryView.updateWidgetItem(objectID, tapestryID, appWidgetID,  item.mBitmap,   buffWidth, buffHeight);
    	}
    }

    @Override
    protected void onFinishInflate() {
        // The tapestry view is made a child here, 1172 pixels tall at the bottom, keeping its EGL
        // context when paused; once it is ready the wallpaper offsets are reset to 0,0.
        super.onFinishInflate();
        
        final Context context = getContext();

        // Initialize the CYITapestryView child
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1172, Gravity.BOTTOM);
        mTapestryView = new CYITapestryView(context);
        mTapestryView.setPreserveEGLContextOnPause(true);
		mTapestryView.postReady( new Runnable() {
			@Override
			public void run() {
				mWallpaperManager.setWallpaperOffsets(mWindowToken, 0.0f, 0.0f);
			}
		});
        // Added after inflation, so it comes before any widget views added later.
        addView(mTapestryView, lp);
    }
    
    protected void initWorkspace() {
        // The display size set here is what getHitRect reports.
        Display display = mLauncher.getWindowManager().getDefaultDisplay();
        mDisplayWidth = display.getWidth();
        mDisplayHeight = display.getHeight();

        // Remove the background
        setBackgroundDrawable(null);
        
        // Created here because the constructor runs initWorkspace, before importDatabase or
        // addInScreen can use the map.
        mWidgetMap = new HashMap<Integer, WidgetItem>(10);
    }
    
    @Override
    public boolean onRequestSendAccessibilityEvent(View child, AccessibilityEvent event) {
        // Returning false keeps children's accessibility events from going further up.
        return false;
    }
    
    /*****************************
     * tapestry callback methods *
     *****************************/    
    
	public void onEmptyTapestryLongClick(long tapestryId, boolean fixedTitle) {
		if (mLauncher != null) {
			mLauncher.showPopupMenu(tapestryId, fixedTitle);
		}
	}
    
    /**
     * Returns null when there is no launcher; the tapestry is looked up by id and its GUID
     * returned.
     */
    public String onGetTapestryGUID(long tapestryId) {
    	String tapestryGUID = null;
    	// get the TapestryInfo object
    	if (mLauncher != null) {
    		TapestryInfo info = mLauncher.getTapestry(tapestryId);
    		tapestryGUID = info.getGuid();
    	}
    	return tapestryGUID;
    }
    
    public void onTapestryRename(long tapestryId, String name) {
    	if (mLauncher != null) {
    		mLauncher.showRenameTapestryDialog(tapestryId, name);
    	}
    }

    public void onDeleteConfirmation() {
    	if (mLauncher != null) {
    		mLauncher.showDeleteConfirmDialog();
    	}
    }
    
    /**
     * Updating the item's tapestry id keeps texture refreshes and mesh visibility calls aimed at
     * the new parent.
     */
    public void onPinnedItemChangedTapestry(int pinnedItemId, int tapestryId) {
    	WidgetItem item = mWidgetMap.get(pinnedItemId);
    	if (item != null) {
    		// set the new tapestry id
    		item.setTapestryID(tapestryId);
    	}
    	
    	// disable update event tracking for next update event for this tapestry
		TapestryAnalytics.setOverrideUpdateEvent(true, tapestryId);
    }
    
    /**
     * Widgets switch to their textured meshes while an item is selected.
     */
    public void onPinnedItemSelected(int pinnedItemId) {
    	if (!mTapestryWidgetDisabled) {
    		setWidgetRenderingDisabled();
    	}
    }

    public void onPinnedItemUnselected(int pinnedItemId) {
    	// Drawing comes back only if no long press, pinned item animation, tapestry animation or
    	// drag is still active.
    	if (mLongClickMode != 1 && !mPinnedItemAnimating && !mTapestryAnimating && !mPinnedItemDragging) {
    		setWidgetRenderingEnabled(false);
    	}
    }
    
    public void setWidgetRenderingDisabled() {
    	setWidgetRenderingDisabled(-1, null);
    }
    
    /**
     * Queues, in this order on the UI thread: texture refresh for tapestryId, or for all when it
     * is -1; showing every widget mesh; the optional runnable; and, after the tapestry's next
     * render, switching off the views. The views are switched off only after a frame with the
     * meshes has been rendered.
     */
    public void setWidgetRenderingDisabled(final int tapestryId, final Runnable runnable) {

    	mTapestryWidgetDisabled = true;
    	
        //update bitmaps if widget has changed on current tapestry
    	post( new Runnable() {
    		@Override
    		public void run() {
	    		updateItemTextures(tapestryId);
    		}
    	});
    	
		// disable all widget views
		Collection<WidgetItem> itemc = mWidgetMap.values();
		
		// Post the tapestry calls to the UI thread to keep the Model sync'ed
		post( new Runnable() {
			@Override
			public void run() {
				// itemc is a live view of the map, so these posted runnables see the widgets
				// present when they run.
				final Iterator<WidgetItem> it = itemc.iterator();
				while (it.hasNext()) {
					WidgetItem item = it.next();
					if (item != null) {
						// make mesh for widget item visible,
						mTapestryView.showWidgetItem((int) item.getID(), item.getTapestryID(), true);
					}
				}
			}
		});
    	
    	// Runs after the meshes have been shown and before the views are switched off.
    	if (runnable != null) {
    		post(runnable);
    	}

		// after the next render, stop drawing the widget views
		post(new Runnable() {
			@Override
			public void run() {
				mTapestryView.queueEventAfterRender( new Runnable() {
					@Override
					public void run() {
						Workspace.this.post( new Runnable() {
							@Override
							public void run() {
								// Skipped if rendering was re-enabled before this step ran.
								if (mTapestryWidgetDisabled) {
									final Iterator<WidgetItem> it = itemc.iterator();
									while (it.hasNext()) {
										WidgetItem item = it.next();
										if (item != null) {
											item.setShouldDrawView(false);
										}
									}
									invalidate();
								}
							}
						});
					}
				});
			}
		});
    }
    
    /**
     * Turns view drawing back on at once and hides each mesh 20 ms later; true invalidates
     * directly and false posts the invalidate.
     */
    public void setWidgetRenderingEnabled(boolean postToTapestry) {
        
    	// re-enable widget rendering
        mTapestryWidgetDisabled = false;
        
    	Collection<WidgetItem> itemc = mWidgetMap.values();
    	final Iterator<WidgetItem> it = itemc.iterator();
    	while (it.hasNext()) {
    		WidgetItem item = it.next();
    		if (item != null) {
    			// mark drawing widgets again
    			final int finalID = (int) item.getID();
				item.setShouldDrawView(true);
				
				// hide the mesh object after a short delay
		    	Workspace.this.postDelayed( new Runnable() {
	        		public void run() {
	    		    	// The tapestry id is read when the delayed runnable runs, so a move in
	    		    	// between is respected.
	    		    	int tapestryId = item.getTapestryID();
	    		    	mTapestryView.showWidgetItem(finalID, tapestryId, false);
	    		    }
	        	}, 20);
			}
    	}
    	
    	// Invalidate
    	if (postToTapestry) {
    		invalidate();
    	} else {
    		postInvalidate();
    	}
    }
    
    /**
     * Every animation start disables widget rendering until the matching end or a clear empties
     * the token list.
     */
    public void onPinnedItemAnimStarted(int pinnedItemId, int tapestryId) {
    	mPinnedItemAnimating = true;
    	// For pinned item 42 in tapestry 7 the token is 42_7; the same start twice adds two
    	// copies.
    	String token = String.valueOf(pinnedItemId) + "_" + String.valueOf(tapestryId);
    	mPinnedItemAnimationsList.add(token);
    	if (!mTapestryWidgetDisabled) {
    		setWidgetRenderingDisabled();
    	}
    }

    /**
     * Re-enables rendering only once no animation token is left.
     */
    private void updateAnimationsFlags()
    {
       	if (mPinnedItemAnimationsList.isEmpty()) {
    		mPinnedItemAnimating = false;
    		if (mTapestryWidgetDisabled) {
    			setWidgetRenderingEnabled(false);
    		}
    	}
    }
    /**
     * Removes every token for the item in any tapestry; the prefix 42_ matches 42_7 but not 420_7.
     */
    public void clearAnimationsDeleted(int pinnedItemId)
    {
    	List<String> toDelete = new LinkedList<String>();
    	String id = String.valueOf(pinnedItemId) + "_";
    	for(String token : mPinnedItemAnimationsList) {
    		if (token.startsWith(id)) toDelete.add(token);  
    	}
    	mPinnedItemAnimationsList.removeAll(toDelete);
    	updateAnimationsFlags();
    }
    /**
     * Removes one copy of the token, so repeated starts need repeated ends.
     */
    public void onPinnedItemAnimEnded(int pinnedItemId, int tapestryId) {
    	String token = String.valueOf(pinnedItemId) + "_" + String.valueOf(tapestryId);
    	mPinnedItemAnimationsList.remove(token);
    	updateAnimationsFlags();
    }

    /**
     * Cleared only by resetMotionFlags at touch up; onPinnedItemDragEnded does not change it.
     */
    public void onPinnedItemDragStarted(int pinnedItemId) {
    	mPinnedItemDragging = true;
    	if (!mTapestryWidgetDisabled) {
    		setWidgetRenderingDisabled();
    	}
    }

    public void onPinnedItemDragEnded(int pinnedItemId) {
    }
    
    /**
     * Opens a tapped item: a non-empty GUID is mapped to an intent and logged as a launch,
     * otherwise the item's stored intent URI is parsed; failures show a toast. The context must be
     * an Activity.
     */
    public void onPinnedItemTapped(int pinnedItemId, String tapestryGUID) {
    	Context context = Workspace.this.getContext();
		
		CYIPinnedItemInfo item = LauncherModel.getPinnedItem(context, pinnedItemId);
		Intent intent = null;
		if (tapestryGUID != null && !tapestryGUID.isEmpty()) {
			intent = CYIPinningMapper.getIntentURIForGUID(context, tapestryGUID);
			TapestryAnalytics.sendTapestryLaunchEvent(context, tapestryGUID);
		} else {
			if( item.intentURI != null) {
				try {
					intent = Intent.parseUri(item.intentURI, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
					showNoPinnedItemFoundError((Activity) context);
				}
			}
		}
		if (intent != null) {
			// The activity is started only if the mapper finds a source for the intent, with the
			// workspace's drawing rect as source bounds and in a new task.
			if (CYIPinningMapper.sourceExits(Workspace.this.getContext(), intent)){
				try {
					Rect r = new Rect();
					getDrawingRect(r);
					intent.setSourceBounds(r);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
			        showNoPinnedItemFoundError((Activity) context);
                }

			} else {
				showNoPinnedItemFoundError((Activity) context);
			}
		}
    }

    /**
     * Posts the toast through the activity's UI thread, so tapestry callbacks from other threads
     * can call it.
     */
    private void showNoPinnedItemFoundError(Activity act) {
    	act.runOnUiThread( new Runnable() {    		
    		@Override
    		public void run() {
				Toast.makeText(Workspace.this.getContext(), R.string.no_pinned_items_text, Toast.LENGTH_SHORT).show();
			}
    	});
    }

        
    /**
     * Acts only when the drop is on the home tapestry and onDrop recorded an object; drag info
     * decides between an app icon, an existing widget view, a pending widget and a pending
     * shortcut.
     */
    public void onDropNative(boolean isHomeTapestry, int quadrant, float xValue, float yValue, int tapestryId) {
    	Object dragObject;
    	
    	Context context = getContext();
		
    	if( isHomeTapestry ) {
    		if( mDroppedObject != null ) {
		    	dragObject = mDroppedObject.dragInfo;
	    		
		    	if( dragObject == null) {
		    		Log.e(TAG, "Drag info object is null");
		    	} else if( dragObject instanceof ApplicationInfo ) {
		    		ApplicationInfo info = (ApplicationInfo)dragObject;
		    		String title = info.getTitle();
	    		
					Bitmap bitmap = info.getIcon();
	
			    	int width = bitmap.getWidth();
			    	int height = bitmap.getHeight();
    		
		            // A new database id is given to the app and used for its icon file, as in the
		            // shortcut path of addInScreen.
		            long itemID = mLauncher.createTapestryDatabaseID();
		            info.setID(itemID);
		    		String filename = "appdata_icon_" + itemID;
		    		String escapeFilename = filename.replaceAll("[\\/:.,() *?\"<>|]", "");
		    		
		    		filename = escapeFilename + ".png";
		    		Utilities.exportBitmapAsPNG( context, bitmap, filename );
		    		
		    		// Prepend the full file path to persist the icon
		    		String fullPathName = mLauncher.getFilesDir().getAbsolutePath().concat("/");
		    	    
		    		// The app is created in the tapestry as type 12 at the icon's pixel size.
		    		mTapestryView.createPinnedItem(itemID, tapestryId, 12, 
		    				null,
		    				fullPathName + filename, //Icon 
		    				xValue, yValue, width, height, //Location
		    				quadrant, 
		    				title, //Title 
		    				null,
		    				null,
		    				false,
		    				true );
		    	} else if( dragObject instanceof LauncherAppWidgetInfo ) {
		    		LauncherAppWidgetInfo appWidgetInfo = (LauncherAppWidgetInfo)dragObject;
		    		AppWidgetHostView view = (AppWidgetHostView) appWidgetInfo.getView();
		    		if( view != null ) {
		    			// An existing widget view is added with default layout params.
		    			addView(view);
		    		} else {
		    			Log.e(TAG, "The application widget host view object is null");
		    		}
		    	} else if( dragObject instanceof PendingAddWidgetInfo ) {
		    		// The pending widget case is tested before PendingAddItemInfo, so an object
		    		// matching both takes the widget path.
		    		PendingAddWidgetInfo pendingInfo = (PendingAddWidgetInfo)dragObject;
                    BaseTapestryInfo.DropPos dropPos = new BaseTapestryInfo.DropPos();
                    dropPos.setX(xValue);
                    dropPos.setY(yValue);
                    dropPos.setQuadrant(quadrant);
                    dropPos.setTapestryId(tapestryId);
		    		mLauncher.addAppWidgetFromDrop(pendingInfo, dropPos);
	    		} else if( dragObject instanceof PendingAddItemInfo ) {
		    		PendingAddItemInfo pendingInfo = (PendingAddItemInfo)dragObject;
		    		ComponentName componentName = pendingInfo.getComponentName();
                    BaseTapestryInfo.DropPos dropPos = new BaseTapestryInfo.DropPos();
                    dropPos.setX(xValue);
                    dropPos.setY(yValue);
                    dropPos.setQuadrant(quadrant);
                    dropPos.setTapestryId(tapestryId);
		    		mLauncher.processShortcutFromDrop(componentName, dropPos);
	    	    }
		    }
    	}
    }
			
	// tapestry entry / exit callbacks
	public void onNewHomeTapestry(int tapestryId) {
		// this is the current tapestry
    	mHomeTapestryId = tapestryId;
		// The home tapestry also becomes the current one, and the discovery bar reload is posted
		// to the UI thread.
		mCurrentTapestryId = tapestryId;
		
		// notify UI thread that we have changed tapestries
		post(new Runnable() {
			@Override
			public void run() {
				reloadDiscoveryBar();
			}
		});
	}

	/**
	 * Starts the transition to tapestryId; unless a pinned item is dragged, widget rendering is
	 * switched off first and the tapestry is marked animating until onTapestryEntered.
	 */
	public void onTapestryEntering(final int tapestryId) {
		if (!mPinnedItemDragging) {
			// Set at once so touch and texture code treat the tapestry as busy before the posted
			// work runs.
			mTapestryAnimating = true;
			
			// use UI thread to ensure ordering
			post( new Runnable() {
				@Override
				public void run() {
					// The transition is queued after this call, so it starts after the disable
					// steps have been queued on the UI thread.
					Workspace.this.setWidgetRenderingDisabled();
					
					// queue event - must be placed AFTER calling setWidgetRenderingDisabled()
					mTapestryView.queueEvent( new Runnable() {
						@Override
						public void run() {
							Workspace.this.post(new Runnable() {
								@Override
								public void run() {
									mTapestryView.runTransitionAnimation(tapestryId);
								}
							});
						}
					});
					invalidate();
					
				}
			});
			
		} else {
			// During a drag, views stay as they are and only the transition runs.
			mTapestryView.queueEvent( new Runnable() {
				@Override
				public void run() {
					Workspace.this.post(new Runnable() {
						@Override
						public void run() {
							mTapestryView.runTransitionAnimation(tapestryId);
						}
					});
				}
			});
		}
		// notify UI thread that we have changed tapestries
		post(new Runnable() {
			@Override
			public void run() {
				// The discovery bar is reloaded for the tapestry being entered, not for the
				// current id.
				reloadDiscoveryBar(tapestryId);
			}
		});
	}

	/**
	 * Broadcasts the tapestry's GUID before updating the current id.
	 */
	public void onTapestryEntered(final int tapestryId) {
		fireDiscoveryEvent(Launcher.getInstance().getTapestry(tapestryId).getGuid());
		mCurrentTapestryId = tapestryId;

		// Drawing is restored unless a drag is running; a home press forces it and is consumed
		// here.
		if (!mPinnedItemDragging || mHomeButtonPressed) {
		    mTapestryAnimating = false;
		    mHomeButtonPressed = false;
	    		setWidgetRenderingEnabled(false);
		}
	}
	
	/**
	 * Broadcasts the tapestry enter action with the GUID as an extra.
	 */
	private void fireDiscoveryEvent(String guid){
		Intent intent = new Intent();
		intent.setAction( "com.android.youilauncher.TAPESTRY_ENTER" );
		intent.putExtra( "com.android.youilauncher.TAPESTRY_GUID", guid );
		getContext().sendBroadcast( intent );
	}
	
    /**
     * Adds package and title details from the pending dropped object to the tapestry's update,
     * then writes it through the launcher.
     */
    public void onDatabaseUpdated_UpdatePinnedItem(long itemId,
    		int itemType,
    		String intentURI,
    		int belongs,
    		float x, float y,
    		float w, float h,
    		int quadrant,
    		int mruCounter) {

    	String intentPackageName = null;
    	String title = null;
    	// With no pending drop, the update is passed on with a null package name and title.
    	if( mDroppedObject != null ) {
	    	Object dragObject = mDroppedObject.dragInfo;
	    	CYIPinnedItemInfo pinnedItem = null;
	    	Intent intent = null;
	    	
	    	if( dragObject instanceof ApplicationInfo ) {
	    		ApplicationInfo appInfo=(ApplicationInfo)dragObject;
	    		pinnedItem=appInfo.getPinnedItem();
	    		intent=appInfo.getIntent();
		    	// Apps take their title from the label of the activity the package manager
		    	// resolves for their intent, and stay null if none resolves.
		    	PackageManager packageManager = mContext.getPackageManager();
		        if (packageManager != null) {
		            final ResolveInfo resInfo = packageManager.resolveActivity(intent, 0);
		            
		            if (resInfo != null ) {
		                title = resInfo.loadLabel(packageManager).toString();
		            }
		        }
	    	} else if( dragObject instanceof ShortcutInfo ) {
	    		ShortcutInfo shortcutInfo = (ShortcutInfo)dragObject;
	    		pinnedItem = shortcutInfo.getPinnedItem();
	    		intent = shortcutInfo.getIntent();
	    	} else if( dragObject instanceof PendingAddWidgetInfo ) {
	    		PendingAddWidgetInfo pendingInfo=(PendingAddWidgetInfo)dragObject;
	    		// Pending widgets give only their component's package name, and mDroppedObject is
	    		// not cleared for them.
	    		intentPackageName = pendingInfo.mComponentName.getPackageName();
	    	}
	    	
	    	if (pinnedItem != null && intent != null ) {
	
	        	// For apps and shortcuts the package name argument is replaced by the full intent
	        	// URI.
	        	if( intent != null )
	        		intentPackageName = intent.toUri(Intent.URI_INTENT_SCHEME);
	
	        	// The pending drop is cleared once the update is for the same pinned item id.
	        	if( pinnedItem != null && itemId == pinnedItem._id ) {
	    			mDroppedObject = null;
	        	}
	    	}
    	}
    	mLauncher.updatePinnedItem(itemId, itemType, intentURI, intentPackageName, title, belongs, x, y, w, h, quadrant, mruCounter);
    }
    
    public void onDatabaseUpdated_MoveTapestry(long tapestryId, String name, int layoutStyle) {
    	mLauncher.updateTapestry(tapestryId, name, layoutStyle);
    }
 
    /**
     * Stores a mosaic pinned item built from the tapestry's values.
     */
    public void onDatabaseUpdated_CreateMosaicPinnedItem(long pinnedItemID, int belongs, int targetId,
    		String uri, float x, float y, float w, float h, int style) {

    	// Save the CreateMosaicDefinition
    	CYIPinnedItemInfo pInfo = new CYIPinnedItemInfo(pinnedItemID, belongs);
    	pInfo.setMosaic(targetId, uri, w, h, x, y, style);
    	mLauncher.addPinnedItem(pInfo);
    }
    
    // create / delete methods (callbacks from tapestry to mirror into database)
    public void onDatabaseUpdated_CreateTapestry(long tapestryId, String name, int subject, int layoutStyle) {
    	// Saves the tapestry, then logs how deep it sits below the home tapestry.
    	CYITapestryInfo info = new CYITapestryInfo(tapestryId);
    	info.setInfo(name, subject, layoutStyle);
    	mLauncher.addTapestry(info);

		// Log the number of tapestries from the root/home tapestry this tapestry is created
    	CYITapestryInfo homeTapestryInfo = LauncherModel.getHomeTapestry(mContext);
    	// No depth is logged when there is no home tapestry.
    	if( homeTapestryInfo != null ) {
        	long homeId = homeTapestryInfo.getTapestryID();
	    	long t = tapestryId;
	    	int levels = 0;
        	// Walks up the parents: a direct child of home logs level 1; a tapestry whose parent's
        	// parent is home gets levels 1 when home is reached and logs 2. A parent of -1 stops
        	// without logging.
        	do {
	    		t = LauncherModel.getParentTapestryID(mContext, t);
	    		if( t == -1 ) {
	    			// Root tapestry not found
	    			break;
	    		} else {
	    			if( t == homeId ) {
	    				Analytics.trackEvent(mContext, "Tapestries", "TapestryLevel", "Level", levels + 1);
	    				break;
        			}
	    		}
	    		levels++;
        	} while(true);
    	}

    }
    
    public void onDatabaseUpdated_DeletePinnedItem(long pinnedItemId) {
    	
    	// Widget items are keyed by the id cast to int, so the lookup uses the same cast.
    	final int noCastID = (int) pinnedItemId;
    	// post to ensure runnable is running on main thread
    	// if item id is widget, we need to remove the widget from the hosted view
    	if (mWidgetMap.containsKey(noCastID)) {
	    	// Widgets are removed in a posted runnable: unhosted, their widget id deleted, their
	    	// view removed, then their map entry and database row.
	    	post(new Runnable() {
				@Override
				public void run() {
					WidgetItem item = mWidgetMap.get(noCastID);
					if( item != null ) {
						AppWidgetHostView v = (AppWidgetHostView) item.getView();
						if( v != null ) {
							mLauncher.removeAppWidget(v);
							mLauncher.deleteAppWidget(item.getAppWidgetID());
							removeView(v);
						}
					} 
					mWidgetMap.remove(noCastID);
					mLauncher.deletePinnedItem(noCastID);					
				}
	    	});
    	} else {
        	// Items that are not widgets only lose their database row.
        	mLauncher.deletePinnedItem(pinnedItemId);
    	}
    }
    
    public void onDatabaseUpdated_DeleteTapestry(long tapestryId) {
        mLauncher.deleteTapestry(tapestryId);
    }
    
    public void onHomeButtonPressed() {
    	boolean fSuccessful = mTapestryView != null;
    	if (fSuccessful) {
    		mTapestryView.onHomeButtonPressed();
    		// The flag makes the next onTapestryEntered restore widget drawing even during a drag.
    		mHomeButtonPressed = true; //signals we're going home
    	} else {
    		Log.i(TAG, "tapestry view not ready, ignoring HOME button intent");
    	}
    }

    /**
     * The id generator is detached before the tapestry view is unbound.
     */
    public void unbind() {
        mTapestryView.setUniqueIdGenerator(null);
        mTapestryView.unbind();
    }   
    
    public int getCurrentTaspestryId() {
    	return mCurrentTapestryId;
    }

    /**
     * Per-widget state: the texture bitmap and its scaled canvas, the tapestry and widget ids, the
     * widget's screen offset for touch mapping, and flags for pending uploads and view drawing.
     */
    private static class WidgetItem {
		// Bitmap for Widget
   		private Bitmap mBitmap = null;
   		/**
   		 * Width and height start as the canvas size, which is the buffer size; onWidgetResized
   		 * later sets them to the screen size.
   		 */
   		private Canvas mCanvas = null;
	    private long   mID     = -1;
	    private int	   mWidth;
	    private int	   mHeight;
   		private int    mAppWidgetID = -1;
   		private int    mTapestryID  = -1;
   		/**
   		 * Screen offset reported by the tapestry, subtracted from touches to get widget-local
   		 * coordinates.
   		 */
   		private float  mX;
   		private float  mY;
    	private View   mView   = null;
    	private boolean mDirty = true;
    	private boolean mBusy = false;
    	private boolean mWaitForBitmap = false;
    	private boolean mWaitForTexture = false;
    	private boolean mShouldDrawView = true;
    	
    	/**
    	 * The canvas must already wrap the bitmap, since its size is read here.
    	 */
    	public WidgetItem(Bitmap bitmap, Canvas canvas) {
    		mBitmap = bitmap;
    		mCanvas = canvas;
    		mWidth  = canvas.getWidth();
    		mHeight = canvas.getHeight();
    	} 	
    	
    	public View getView() {
    		return mView;
    	}
    	public void setView(View view) {
    		mView = view;
    	}  	
    	public void setWidth(int width) {
    	    this.mWidth = width;
    	}
    	
    	public void setHeight(int height) {
    	    this.mHeight = height;
    	}   	
    	public float getX() {
    		return mX;
    	}
    	public float getY() {
    		return mY;
    	}
    	
    	public void setX(float x) {
    		mX = x;
    		return;
    	}
    	public void setY(float y) {
    		mY = y;
    		return;
    	}

    	public void setTapestryID(int id) {
    		mTapestryID = id;
    		return;
    	}
    	public int getTapestryID() {
    		return mTapestryID;
    	}
    	public void setID(long id) {
    		mID = id;
    		return;
   		}
    	public long getID() {
    		return mID;
    	}  
    	public void setAppWidgetID(int id) {
    		mAppWidgetID = id;
    		return;
    	}
    	public int getAppWidgetID() {
    		return mAppWidgetID;
    	}  	
    	
    	/**
    	 * Guards postUpdateItemTexture so one item never has two uploads pending.
    	 */
    	public void setWaitingForTexture(boolean fWaitForBitmap) {
    		mWaitForTexture = fWaitForBitmap;
    	}
    	public boolean isWaitingForTexture() {
    		return mWaitForTexture;
    	}
    	
    	/**
    	 * False while the textured mesh stands in for the view; drawChild then skips the view.
    	 */
    	public void setShouldDrawView(boolean fShouldDraw) {
    		mShouldDrawView = fShouldDraw;
    	}
    	public boolean shouldDrawView() {
    		return mShouldDrawView;
    	}
    }
    
    /**
     * Passes the tapestry's analytics calls on with the launcher as context.
     */
    public void onTrackPageView(String string) {
		Analytics.trackPageView(mLauncher, string);		
	}
    
    public void onTrackEvent(String category, String action, String optLabel, int optValue) {
		Analytics.trackEvent(mLauncher, category, action, optLabel, optValue);		
	}
    
	/**
	 * The tapestry view's own pause and resume are driven from the launcher through these two
	 * methods.
	 */
	public void onPause() {
		mTapestryView.onPause();
	}

	public void onResume() {
		mTapestryView.onResume();
	}
	
	/* Zoom (scale) interpolators */
	
	static class ZoomInInterpolator implements TimeInterpolator {
		
	    /**
	     * The inverse curve with focal length 0.35 is passed through a strong deceleration with
	     * factor 3.
	     */
	    private final InverseZInterpolator inverseZInterpolator = new InverseZInterpolator(0.35f);
	    private final DecelerateInterpolator decelerate = new DecelerateInterpolator(3.0f);

	    @Override
	    public float getInterpolation(float input) {
	        return decelerate.getInterpolation(inverseZInterpolator.getInterpolation(input));
	    }

	}
	
	/**
	 * The curve with focal length 0.13 is passed through a mild deceleration with factor 0.75.
	 */
	static class ZoomOutInterpolator implements TimeInterpolator {
		
	    private final DecelerateInterpolator decelerate = new DecelerateInterpolator(0.75f);
	    private final ZInterpolator zInterpolator = new ZInterpolator(0.13f);

	    @Override
	    public float getInterpolation(float input) {
	        return decelerate.getInterpolation(zInterpolator.getInterpolation(input));
	    }

	}
	
	/**
	 * Mirrors ZInterpolator about the centre: f(x) = 1 - z(1 - x), so it still maps 0 to 0 and 1
	 * to 1.
	 */
	static class InverseZInterpolator implements TimeInterpolator {
		
	    private ZInterpolator zInterpolator;

	    public InverseZInterpolator(float foc) {
	        zInterpolator = new ZInterpolator(foc);
	    }

	    @Override
	    public float getInterpolation(float input) {
	        return 1 - zInterpolator.getInterpolation(1 - input);
	    }
	}

	/**
	 * Curve that rises fast at first and is normalised to end at 1; a smaller focal length makes
	 * the start steeper.
	 */
	static class ZInterpolator implements TimeInterpolator {		
	    private float focalLength;

	    public ZInterpolator(float foc) {
	        focalLength = foc;
	    }

	    @Override
	    public float getInterpolation(float input) {
	        // With focal length 0.13 at 0.5: 1 - 0.13/0.63 ≈ 0.794, divided by 1 - 0.13/1.13 ≈
	        // 0.885, gives about 0.897; 0 maps to 0 and 1 to 1.
	        return (1.0f - (focalLength / (focalLength + input))) / (1.0f - (focalLength / (focalLength + 1.0f)));
	    }
	}
}
