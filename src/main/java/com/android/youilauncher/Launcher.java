/*
 * Sets up the home screen. One DragController is shared by the drag layer, the workspace and the
 * apps drawer, a widget host listens under APPWIDGET_HOST_ID, and receivers handle package
 * removal, finished imports and discovery broadcasts. The workspace reports tapestry changes
 * through addTapestry, updatePinnedItem, deletePinnedItem and similar methods, and each is written
 * to the database through LauncherModel with an analytics event. Shortcut and widget drops can
 * need another activity first, so the drop position and pending widget wait in fields until
 * onActivityResult finishes the add. Dialogs and the popup menu send the user's answer back to the
 * workspace.
 */
package com.android.youilauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.garridex.spotlight.SpotlightViewController;
import com.garridex.tapestry.analytics.InitialAnalyticsTask;
import com.garridex.tapestry.analytics.TapestryAnalytics;
import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryInfo;
import com.youilabs.widget_library.CYITapestryView;

import java.util.ArrayList;

/**
 * The home screen: a DragLayer holding the Workspace and its tapestry view, and the apps drawer.
 */
public class Launcher extends Activity implements CYITapestryView.UniqueIdGenerator {
    /**
     * DBDeserializer uses this same host id, so widget ids it allocates during an import belong to
     * the host this activity listens on.
     */
    static final int APPWIDGET_HOST_ID = 1024;
    /**
     * Request codes that tell onActivityResult which flow a result belongs to.
     */
    private static final int REQUEST_CREATE_SHORTCUT = 1;
    private static final int REQUEST_BIND_APPWIDGET = 2;
    private static final String KEY_TAPESTRY_STATE = "launcher.tapestry_state";

    /**
     * The running Launcher, for code that has no reference to it. It is set in onCreate, cleared
     * in onDestroy, and null outside that span.
     */
    private static Launcher sInstance;

    private LauncherModel mModel;
    private DragLayer mDragLayer;
    private DragController mDragController;
    private Workspace mWorkspace;
    private AppsCustomizeView mAppsCustomize;
    private AppWidgetManager mAppWidgetManager;
    private LauncherAppWidgetHost mAppWidgetHost;
    private SpotlightViewController mSpotlightViewController;
    private DiscoveryReceiver mDiscoveryReceiver;
    /**
     * Where a pending shortcut or widget goes once its activity result arrives. Both flows share
     * this field, so a second request made before the first result overwrites it.
     */
    private BaseTapestryInfo.DropPos mPendingDropPos;
    /**
     * The widget waiting on the user's bind permission, read back in onActivityResult.
     */
    private PendingAddWidgetInfo mPendingWidget;

    private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A removal that is part of a package update (EXTRA_REPLACING) leaves the items in
            // place.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                ApplicationInfo app = new ApplicationInfo();
                // The package name comes from the package: data URI. The class name is left empty,
                // so only the package names what to remove.
                app.setComponentName(new ComponentName(intent.getData().getSchemeSpecificPart(), ""));
                ArrayList<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
                apps.add(app);
                mWorkspace.removeItems(apps);
            }
        }
    };

    private final BroadcastReceiver mImportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once an import or export finishes, the tapestries are read again from the database
            // and handed to the workspace.
            mWorkspace.importDatabase(LauncherModel.loadTapestries(Launcher.this));
        }
    };

    public static Launcher getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        mModel = ((LauncherApplication) getApplication()).getModel();
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        mAppWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
        // Listening starts before any widget view is created from this host.
        mAppWidgetHost.startListening();
        mDragController = new DragController(this);

        setContentView(R.layout.launcher);
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mAppsCustomize = (AppsCustomizeView) findViewById(R.id.apps_customize_pane);
        // The drag layer, workspace and drawer all get the one DragController, so touches the
        // layer watches and drags the drawer starts share one drag state.
        mDragLayer.setup(this, mDragController);
        mWorkspace.setup(mDragController);
        mWorkspace.addTapestryListeners();
        mAppsCustomize.setup(this, mDragController);
        findViewById(R.id.all_apps_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the drawer reloads its items every time, so the list matches what is
                // installed now.
                mAppsCustomize.setVisibility(View.VISIBLE);
                mAppsCustomize.loadItems();
            }
        });

        // The localized tapestry names are handed over before the database is imported.
        mWorkspace.insertLocalizedStrings("tapestry_home_name", getString(R.string.tapestry_home_name));
        mWorkspace.insertLocalizedStrings("tapestry_new_name", getString(R.string.tapestry_new_name));
        // On recreation, the state saved by onSaveInstanceState is set back before importDatabase
        // runs.
        if (savedInstanceState != null) {
            mWorkspace.setTapestryState(
                    (CYITapestryView.TapestryState) savedInstanceState.getSerializable(KEY_TAPESTRY_STATE));
        }
        mWorkspace.importDatabase(LauncherModel.loadTapestries(this));

        mDiscoveryReceiver = new DiscoveryReceiver(this);
        IntentFilter discovery = new IntentFilter("com.garridex.discovery.new_items_available");
        discovery.addAction("com.garridex.discovery.items_updated");
        discovery.addAction("com.garridex.discovery.reindex_all_items");
        // One receiver takes all three discovery actions added to this filter.
        registerReceiver(mDiscoveryReceiver, discovery);
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        packages.addDataScheme("package");
        registerReceiver(mPackageReceiver, packages);
        // Only senders that hold the import/export permission can deliver this broadcast.
        registerReceiver(mImportReceiver, new IntentFilter("com.android.youilauncher.action.IMPORT_EXPORT_COMPLETE"),
                "com.android.launcher.permission.IMPORT_EXPORT", null);

        new InitialAnalyticsTask(this).execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A MAIN intent in the HOME category reaching the running activity is handled as a home
        // button press.
        if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)) {
            mWorkspace.onHomeButtonPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWorkspace.onResume();
    }

    @Override
    protected void onPause() {
        mWorkspace.onPause();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            mWorkspace.focusGained();
        } else {
            mWorkspace.focusLost();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putSerializable(KEY_TAPESTRY_STATE, mWorkspace.getCurrentTapestryState());
    }

    @Override
    protected void onDestroy() {
        // Unregisters the three receivers that onCreate registered.
        unregisterReceiver(mDiscoveryReceiver);
        unregisterReceiver(mPackageReceiver);
        unregisterReceiver(mImportReceiver);
        if (mSpotlightViewController != null) {
            mSpotlightViewController.dismissSpotlightView();
        }
        mWorkspace.unbind();
        mAppWidgetHost.stopListening();
        // Clears the static only if it still points here, so a newer Launcher that has already set
        // itself keeps its reference.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK. A refused bind gives its allocated widget id back,
        // using -1 when the extra is missing.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_BIND_APPWIDGET && data != null) {
                mAppWidgetHost.deleteAppWidgetId(data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            }
        } else if (requestCode == REQUEST_CREATE_SHORTCUT) {
            // Builds the shortcut from the returned data and places it at the drop position saved
            // before the activity started.
            ShortcutInfo info = mModel.infoFromShortcutIntent(this, data, null);
            info.setDropPos(mPendingDropPos);
            mWorkspace.addApplicationShortcut(info);
        } else if (requestCode == REQUEST_BIND_APPWIDGET) {
            // The user allowed the bind, so the widget stored before the request is finished at
            // its saved drop position.
            completeAddAppWidget(data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1), mPendingWidget,
                    mPendingDropPos);
        }
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    LauncherModel getModel() {
        return mModel;
    }

    DragLayer getDragLayer() {
        return mDragLayer;
    }

    void setSpotlightViewController(SpotlightViewController controller) {
        mSpotlightViewController = controller;
    }

    @Override
    public long createTapestryDatabaseID() {
        // The tapestry view takes its new ids from here, the same source that DBDeserializer and
        // completeAddAppWidget use.
        return LauncherModel.createTapestryDatabaseID(this);
    }

    TapestryInfo getTapestry(long tapestryId) {
        CYITapestryInfo info = LauncherModel.getTapestry(this, tapestryId);
        // Null when the database has no tapestry with that id.
        return info == null ? null : new TapestryInfo(info);
    }

    // ---- the tapestry's changes, mirrored into the database ----

    /**
     * The creation is reported once the tapestry has its parent; the share flow places its tapestry after adding
     * it and reports the creation itself.
     */
    public void addTapestry(CYITapestryInfo info) {
        TapestryInfo tapestry = new TapestryInfo(info);
        LauncherModel.addItemToDatabase(this, tapestry);
        if (LauncherModel.getParentTapestryID(this, info._id) != -1) {
            TapestryAnalytics.sendTapestryEvent(this, 1, tapestry);
        }
    }

    public void addPinnedItem(CYIPinnedItemInfo info) {
        PinnedItemInfo item = new PinnedItemInfo(info);
        LauncherModel.addItemToDatabase(this, item, true);
        TapestryAnalytics.sendTapestryEvent(this, 1, item);
    }

    /**
     * Places a stored item; an item the tapestry created itself (a dropped app or shortcut) is stored as the
     * tapestry holds it, with the dropped object's intent and title.
     */
    void updatePinnedItem(long itemId, int itemType, String intentURI, String intentPackageName, String title,
            int belongs, float x, float y, float w, float h, int quadrant, int mruCounter) {
        // A null here means the item is not in the database yet, and it is then added rather than
        // updated.
        CYIPinnedItemInfo info = LauncherModel.getPinnedItem(this, itemId);
        boolean isNew = info == null;
        if (isNew) {
            // Uses the tapestry view's own copy when it has one, otherwise a bare item under the
            // given tapestry.
            info = mWorkspace.getTapestryView().getPinnedItem(itemId);
            if (info == null) {
                info = new CYIPinnedItemInfo(itemId, belongs);
            }
            info.type = itemType;
            // With no intent URI, the package name is stored in intentURI instead.
            info.intentURI = intentURI != null ? intentURI : intentPackageName;
            // A null title keeps the label the item already has.
            if (title != null) {
                info.label1 = title;
            }
        }
        // Position, size, quadrant and counter are set for new and stored items alike.
        info.belongs = belongs;
        info.offsetX = x;
        info.offsetY = y;
        info.width = w;
        info.height = h;
        info.quadrant = quadrant;
        info.mruCounter = mruCounter;
        PinnedItemInfo item = new PinnedItemInfo(info);
        if (isNew) {
            LauncherModel.addItemToDatabase(this, item, true);
        } else {
            LauncherModel.updateItemInDatabase(this, item);
        }
        // Sends event code 1 for a new item and 4 for an update, the same codes that addPinnedItem
        // and updateTapestry send.
        TapestryAnalytics.sendTapestryEvent(this, isNew ? 1 : 4, item);
    }

    void updateTapestry(long tapestryId, String name, int layoutStyle) {
        TapestryInfo tapestry = getTapestry(tapestryId);
        // An unknown id is ignored: nothing is written and no event is sent.
        if (tapestry != null) {
            tapestry.getTapestryContainer().name = name;
            tapestry.getTapestryContainer().layoutStyle = layoutStyle;
            LauncherModel.updateItemInDatabase(this, tapestry);
            TapestryAnalytics.sendTapestryEvent(this, 4, tapestry);
        }
    }

    void deletePinnedItem(long itemId) {
        CYIPinnedItemInfo info = LauncherModel.getPinnedItem(this, itemId);
        if (info != null) {
            // The event is sent from the loaded info before the row is deleted.
            TapestryAnalytics.sendTapestryEvent(this, 2, new PinnedItemInfo(info));
            LauncherModel.deletePinnedItemFromDatabase(this, itemId);
        }
    }

    void deleteTapestry(long tapestryId) {
        TapestryInfo tapestry = getTapestry(tapestryId);
        if (tapestry != null) {
            // As with pinned items, the event goes out before the delete, while the tapestry is
            // still loaded.
            TapestryAnalytics.sendTapestryEvent(this, 2, tapestry);
            LauncherModel.deleteTapestryFromDatabase(this, tapestryId);
        }
    }

    // ---- menus and dialogs ----

    void showPopupMenu(final long tapestryId, boolean fixedTitle) {
        PopupMenu menu = new PopupMenu(this, mWorkspace);
        // The menu item ids reuse the string resource ids, and onMenuItemClick compares against
        // them.
        menu.getMenu().add(0, R.string.menu_new_tapestry, 0, R.string.menu_new_tapestry);
        // Fixed-title tapestries get no rename entry. With only two possible entries, the else
        // branch below means rename.
        if (!fixedTitle) {
            menu.getMenu().add(0, R.string.menu_rename_tapestry, 0, R.string.menu_rename_tapestry);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.string.menu_new_tapestry) {
                    mWorkspace.createNewSubTapestry();
                } else {
                    // The dialog starts with the name as it is displayed, not the raw stored name.
                    showRenameTapestryDialog(tapestryId, LauncherModel.getTapestryDisplayName(Launcher.this,
                            getTapestry(tapestryId).getTapestryContainer().name));
                }
                return true;
            }
        });
        menu.show();
    }

    /** OK renames unless the name is empty; anything else keeps the title. */
    void showRenameTapestryDialog(final long tapestryId, String name) {
        final EditText input = new EditText(this);
        input.setText(name);
        new AlertDialog.Builder(this)
                .setTitle(R.string.rename_tapestry_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a name of only spaces counts as empty and the title is kept.
                        String title = input.getText().toString().trim();
                        if (title.isEmpty()) {
                            mWorkspace.keepTapestryTitle();
                        } else {
                            mWorkspace.updateTapestryTitle(tapestryId, title);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWorkspace.keepTapestryTitle();
                    }
                })
                .show();
    }

    void showDeleteConfirmDialog() {
        // One listener serves both buttons, and confirmDelete gets true only for OK.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mWorkspace.confirmDelete(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        // Not cancelable: back and outside taps do not close it, so the user has to pick a button.
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_confirm_message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setCancelable(false)
                .show();
    }

    // ---- drops from the apps drawer and the system ----

    /** Hides the apps drawer once a drag from it has started. */
    void exitSpringLoadedDragModeDelayed(boolean successfulDrop, boolean extendedDelay) {
        mAppsCustomize.setVisibility(View.GONE);
    }

    /** Fills in the intent the shortcut starts; a shortcut with no drop position goes on the current tapestry. */
    void createShortcut(ShortcutInfo info) {
        // Stored as an intent: scheme URI string, the form in which the pinned item keeps its
        // intent.
        info.getPinnedItem().intentURI = info.getIntent().toUri(Intent.URI_INTENT_SCHEME);
        // A shortcut that already has a drop position is not placed here.
        if (info.getDropPos() == null) {
            BaseTapestryInfo.DropPos dropPos = new BaseTapestryInfo.DropPos();
            dropPos.setTapestryId(mWorkspace.getCurrentTaspestryId());
            info.setDropPos(dropPos);
            mWorkspace.addInScreen(info, false);
        }
    }

    /** Starts the shortcut activity; its result becomes a shortcut at the drop position. */
    void processShortcutFromDrop(ComponentName componentName, BaseTapestryInfo.DropPos dropPos) {
        // Kept for onActivityResult, since the shortcut comes back only with the activity's
        // result.
        mPendingDropPos = dropPos;
        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        intent.setComponent(componentName);
        startActivityForResult(intent, REQUEST_CREATE_SHORTCUT);
    }

    /** Allocates and binds a widget id, asking the user for leave to bind when needed. */
    void addAppWidgetFromDrop(PendingAddWidgetInfo info, BaseTapestryInfo.DropPos dropPos) {
        // The id is allocated first. If the bind is refused, the id goes to the bind activity, and
        // onActivityResult deletes it when the user declines.
        int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
        // True when this app may bind without asking. Otherwise the system bind activity asks the
        // user.
        if (mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, info.getComponentName())) {
            completeAddAppWidget(appWidgetId, info, dropPos);
        } else {
            mPendingWidget = info;
            mPendingDropPos = dropPos;
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.getComponentName());
            startActivityForResult(intent, REQUEST_BIND_APPWIDGET);
        }
    }

    private void completeAddAppWidget(int appWidgetId, PendingAddWidgetInfo pending,
            BaseTapestryInfo.DropPos dropPos) {
        LauncherAppWidgetInfo info = new LauncherAppWidgetInfo(appWidgetId);
        CYIPinnedItemInfo item = info.getPinnedItem();
        // Gets a new database id, then the drop's tapestry, offsets and quadrant. Width and height
        // are left as LauncherAppWidgetInfo set them.
        item._id = createTapestryDatabaseID();
        item.belongs = dropPos.getTapestryId();
        item.offsetX = dropPos.getX();
        item.offsetY = dropPos.getY();
        item.quadrant = dropPos.getQuadrant();
        // Stored before any view exists, so the item stays in the database even when bindView
        // fails and nothing is shown.
        LauncherModel.addItemToDatabase(this, info, true);
        if (bindView(info)) {
            mWorkspace.addInScreen(info, true);
        }
    }

    private boolean bindView(LauncherAppWidgetInfo info) {
        // Null when the manager knows no provider for the id. No view is made and the caller skips
        // placing it.
        AppWidgetProviderInfo provider = mAppWidgetManager.getAppWidgetInfo(info.getAppWidgetId());
        if (provider == null) {
            return false;
        }
        AppWidgetHostView view = mAppWidgetHost.createView(this, info.getAppWidgetId(), provider);
        // The tag lets removeAppWidget get from the host view back to its item.
        view.setTag(info);
        info.setView(view);
        return true;
    }

    /** Hosts a stored widget again. */
    void bindAppWidget(LauncherAppWidgetInfo info) {
        if (bindView(info)) {
            mWorkspace.addInScreen(info, false);
        }
    }

    void removeAppWidget(AppWidgetHostView view) {
        ((PinnedItemInfo) view.getTag()).unbind();
    }

    void deleteAppWidget(int appWidgetId) {
        // Frees the id at this activity's widget host.
        mAppWidgetHost.deleteAppWidgetId(appWidgetId);
    }

    /** Cells of 155 by 178 pixels with 29 between them, as many as the widget's minimum size needs. */
    int[] getSpanForWidget(AppWidgetProviderInfo info) {
        // Each cell plus its gap is 184 by 207 px, and adding 183 or 206 rounds up. For example,
        // minWidth 300 gives (300+29+183)/184 = 2 cells, because 339 ≥ 300. minHeight 100 gives
        // 335/207 = 1 row. Math.max keeps at least one cell.
        return new int[] { Math.max(1, (info.minWidth + 29 + 183) / 184),
                Math.max(1, (info.minHeight + 29 + 206) / 207) };
    }
}
