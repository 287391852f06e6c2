/*
 * Runs the launcher's home screen: a GL content view is placed inside a native top container, the
 * GL views (dock, workspace, search, folder, previews, delete zone) are inflated and all joined to
 * one DragController. Startup waits on two flags. guideShown is set from prefs or by
 * onGuideFinished, and workspaceReady is set by onFirstEnter. Whichever of those two callbacks
 * arrives second calls requestStartupPermissions, which drops the loading view, asks for
 * permissions and schedules background loading of search and icon menu data. Activity results pass
 * widget binding, widget configuration and shortcut results to the workspace through
 * AppWidgetHelper. onDestroy releases what onCreate registered and started.
 */
package com.ralsadex.launcherpro;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.graphics.engine.GLActivity;
import com.graphics.engine.animation.RotateAnimation;
import com.graphics.engine.view.GLContentView;
import com.graphics.engine.view.GLLayoutInflater;
import com.graphics.engine.view.GLView;
import com.graphics.engine.widget.GLImageView;
import com.ralsadex.launcherpro.appdrawer.fastsearch.FastSearchView;
import com.ralsadex.launcherpro.appwidget.AppWidgetHelper;
import com.ralsadex.launcherpro.common.manager.ActionCenter;
import com.ralsadex.launcherpro.common.manager.AnalyticsManager;
import com.ralsadex.launcherpro.common.manager.ScreenManager;
import com.ralsadex.launcherpro.common.config.mode.ConfigCenter;
import com.ralsadex.launcherpro.common.data.DataManager;
import com.ralsadex.launcherpro.common.store.ShortcutInfoStore;
import com.ralsadex.launcherpro.common.store.IconManager;
import com.ralsadex.launcherpro.common.store.FolderInfoStore;
import com.ralsadex.launcherpro.common.store.ShortcutStore;
import com.ralsadex.launcherpro.common.data.SyncManager;
import com.ralsadex.launcherpro.common.data.ThreadHelper;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.observer.ContactObserver;
import com.ralsadex.launcherpro.common.util.NetworkUtils;
import com.ralsadex.launcherpro.common.utils.DisplayUtils;
import com.ralsadex.launcherpro.common.utils.DisplayHelper;
import com.ralsadex.launcherpro.common.view.GLTopContainer;
import com.ralsadex.launcherpro.common.view.GLTopCoverView;
import com.ralsadex.launcherpro.common.view.LauncherTopContainer;
import com.ralsadex.launcherpro.deletezone.DeleteZone;
import com.ralsadex.launcherpro.dock.view.Dock;
import com.ralsadex.launcherpro.folder.Folder;
import com.ralsadex.launcherpro.guide.GuideDialog;
import com.ralsadex.launcherpro.iconmenu.IconMenuManager;
import com.ralsadex.launcherpro.indicator.IndicatorView;
import com.ralsadex.launcherpro.permission.PermissionHelper;
import com.ralsadex.launcherpro.prefs.PrefsHelper;
import com.ralsadex.launcherpro.preview.AddingPreview;
import com.ralsadex.launcherpro.preview.DragPreview;
import com.ralsadex.launcherpro.session.SessionManager;
import com.ralsadex.launcherpro.workspace.view.Workspace;
import com.ralsadex.settings.AppUtils;

public class LauncherActivity extends GLActivity
{

    /**
     * Permission names passed to checkSelfPermission in requestSmsAndCallPermissions and to the
     * contact permission request in requestContactPermission.
     */
    public static String READ_SMS_PERMISSION = "android.permission.READ_SMS";
    public static String READ_CALL_LOG_PERMISSION = "android.permission.READ_CALL_LOG";
    public static String READ_CONTACTS_PERMISSION = "android.permission.READ_CONTACTS";

    private LauncherTopContainer topContainer = null;
    private GLContentView contentView = null;
    private FrameLayout wrapperView;

    private DragController dragController;

    /**
     * Dock, workspace and search view are registered with this state; its isReady gates
     * showAppDrawer and isStateReady, and it is released in onDestroy.
     */
    private com.ralsadex.launcherpro.state.LauncherState launcherState;

    private GLLayoutInflater layoutInflater = null;
    private GLTopContainer glTopContainer = null;
    private GLTopCoverView glTopCover = null;
    private ContactObserver contactObserver = null;

    private Folder folder;
    private IndicatorView indicatorView;

    private GLView guideView;
    private GLView loadingView;
    private GLImageView loadingIcon;

    private Workspace workspace = null;
    private Dock dock = null;
    private DeleteZone deleteZone;
    private DragPreview dragPreview;
    private AddingPreview addingPreview;

    /**
     * Only created when the search index needs building, so it stays null otherwise; the contact
     * grant callback and onDestroy both check for null.
     */
    private com.ralsadex.launcherpro.search.index.SearchTask searchController;
    private FastSearchView searchView;
    private DisplayHelper displayHelper;
    /**
     * True when the guide pref was already set at startup, or once onGuideFinished runs; together
     * with workspaceReady it decides when startup permissions are requested and whether the
     * loading spinner shows.
     */
    private boolean guideShown;
    private boolean workspaceReady;

    /**
     * Pending menu-key action: set on the first menu press, cleared when it runs, and removed from
     * the queue by dispatchKeyEvent on any key-up while still set.
     */
    private Runnable menuRunnable;

    private static final int REQUEST_CODE_WIDGET_CONFIG = 291;
    private static final int REQUEST_CODE_ADD_WIDGET = 292;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, true, false);

        setContentView(R.layout.activity_launcher);
        ((LauncherApplication) getApplication()).setActivity(this);

        // Must exist before initViews, because initContentViews registers the dock, workspace and
        // search view with it.
        launcherState = new com.ralsadex.launcherpro.state.LauncherState(this);

        initViews();
        initDataManagers();
        registerContactObserver();

        DisplayUtils.setLayoutMode(getDisplayHelper(), 2);
        if (DisplayUtils.getNavigationBarHeight(this) != 0)
        {
            DisplayUtils.setNavigationMode(getDisplayHelper(), 0);
        }

        initSearch();
        // Started here and stopped in onDestroy.
        SyncManager.getInstance(this).start();

    }

    /**
     * Created on first use and reused afterwards.
     */
    private DisplayHelper getDisplayHelper()
    {
        if (null == displayHelper)
        {
            displayHelper = new DisplayHelper(this);
        }
        return displayHelper;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SessionManager.getInstance(this).setActive(false);

        com.ralsadex.launcherpro.report.ReportManager.flushPending();
        com.ralsadex.launcherpro.report.ReportManager.onResume(this);

        // Back from the settings with another icon layout: the pages take its rows.
        if (DataManager.getInstance().isLoaded() && ShortcutStore.readRows() != ShortcutStore.getRows())
        {
            // Only reloads data that is already loaded; data not yet loaded is left for
            // onDataReady to load.
            DataManager.getInstance().reload();
        }

        // Search view state is only restored when the view is showing.
        if (searchView.isVisible())
        {
            searchView.restoreState();
        }
    }

    private void initViews()
    {

        topContainer = (LauncherTopContainer) findViewById(R.id.container_launcher_top);

        contentView = new GLContentView(getApplicationContext(), true);

        // Both containers are padded at the bottom by the navigation bar height so content stays
        // above the bar; with no bar the padding is 0.
        topContainer.setPadding(0, 0, 0, DisplayUtils.getNavigationBarHeight(this));
        contentView.setPadding(0, 0, 0, DisplayUtils.getNavigationBarHeight(this));

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 makes the GL view the first child, so it is drawn beneath the container's later
        // children.
        topContainer.addView(contentView, 0, layoutParams);
        setSurfaceView(contentView, false);

        wrapperView = (FrameLayout) findViewById(R.id.launcher_wrapper_view);
        contentView.setOverlayedViewGroup(wrapperView);

        AppWidgetHelper.init(this);

        SessionManager.getInstance(this).register(this);

        initContentViews();
    }

    /**
     * Needs every view found in initContentViews to be non-null, so it runs last there. Workspace,
     * dock and delete zone get both drag and drag-event callbacks; search view, folder and adding
     * preview only hold the controller.
     */
    private void initDragController()
    {
        dragController = new DragController(glTopContainer);
        dragController.addDragListener(workspace);
        dragController.addDragEventListener(workspace);
        dragController.addDragListener(dock);
        dragController.addDragEventListener(dock);
        dragController.addDragListener(deleteZone);
        dragController.addDragEventListener(deleteZone);
        glTopContainer.setDragController(dragController);
        workspace.setDragController(dragController);
        dock.setDragController(dragController);

        searchView.setDragController(dragController);

        folder.setDragController(dragController);
        addingPreview.setDragController(dragController);
    }

    private void initContentViews()
    {
        layoutInflater = GLLayoutInflater.from(this);

        glTopContainer = (GLTopContainer) layoutInflater.inflate(R.layout.gl_top_container, null);
        setContentGlView(glTopContainer);

        // guide
        boolean isGuideViewShown = PrefsHelper.getInstance(this).getBoolean("key_is_show_guide_view", false);
        // First run: the guide view is added and guideShown stays false until onGuideFinished.
        // Later runs: guideShown is true now, so onFirstEnter alone starts the permission flow.
        if (!isGuideViewShown)
        {
            guideView = layoutInflater.inflate(R.layout.activity_guide, glTopContainer, false);
            glTopContainer.addView(guideView);
        }
        else
        {
            guideShown = true;
        }

        // loading
        loadingView = layoutInflater.inflate(R.layout.view_data_loading, glTopContainer, false);
        // Always added but hidden; it is only shown and spun when the guide was already seen,
        // because on first run the guide view covers the screen instead.
        glTopContainer.addView(loadingView);
        loadingView.setVisible(false);
        if (isGuideViewShown)
        {
            showLoadingAnimation();
        }

        glTopCover = (GLTopCoverView) layoutInflater.inflate(R.layout.gl_top_cover, null);
        addContentGlView(glTopCover);

        // init content
        dock = (Dock) glTopContainer.findViewById(R.id.dock);
        // The three views registered with launcherState are the ones whose readiness showAppDrawer
        // depends on.
        launcherState.register(dock);

        workspace = (Workspace) glTopContainer.findViewById(R.id.workspace);
        launcherState.register(workspace);

        searchView = (FastSearchView) glTopContainer.findViewById(R.id.drawer_search);
        launcherState.register(searchView);

        folder = (Folder) glTopContainer.findViewById(R.id.folder);
        indicatorView = (IndicatorView) glTopContainer.findViewById(R.id.indicator);
        workspace.setIndicatorView(indicatorView);

        // The previews are looked up across all GL content views, not only inside glTopContainer.
        dragPreview = (DragPreview) findGLViewById(R.id.drag_preview);
        dragPreview.setWorkspace(workspace);

        addingPreview = (AddingPreview) findGLViewById(R.id.adding_preview);
        addingPreview.setWorkspace(workspace);
        addingPreview.setIndicatorView(indicatorView);
        // swallows clicks on the preview
        addingPreview.setOnClickListener(new GLView.OnClickListener()
        {

            @Override
            public void onClick(GLView v)
            {
            }
        });

        deleteZone = (DeleteZone) glTopContainer.findViewById(R.id.delete_zone);

        // Last step, since the controller is handed to every view found above.
        initDragController();
    }

    /**
     * Flow: the loading view goes first, then four permissions are requested under request code 1.
     * If requestPermissions returns true the guide dialog shows at once. Otherwise the callbacks
     * handle it: a contacts grant starts loadDelayedData, and when all are granted the guide
     * dialog and, with contacts and call log held, loadDelayedData run 2000 ms later.
     */
    private void requestStartupPermissions()
    {
        removeLoadingView();

        if (PermissionHelper.forRequest(1).requestPermissions(this, new PermissionHelper.PermissionCallback()
        {
            @Override
            public void onPermissionsGranted(String[] permissions)
            {
                for (String permission : permissions)
                {
                    if (permission.equals(Manifest.permission.READ_CONTACTS))
                    {
                        loadDelayedData();
                    }
                }
            }

            @Override
            public void onPermissionsDenied(String[] permissions)
            {
            }

            @Override
            public void onAllPermissionsGranted()
            {
                ThreadHelper.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        showGuideDialog();

                        if (PermissionHelper.hasPermission(LauncherActivity.this, Manifest.permission.READ_CONTACTS) && PermissionHelper.hasPermission(LauncherActivity.this,
                                Manifest.permission.READ_CALL_LOG))
                            loadDelayedData();
                    }
                }, 2000);
            }
        }, 1000, new String[]{Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.READ_SMS,
                        Manifest.permission.ACCESS_COARSE_LOCATION}))
        {
            showGuideDialog();
        }

        // Runs whatever requestPermissions returned, so permissions granted on an earlier launch
        // still start the delayed loading.
        if (PermissionHelper.hasPermission(LauncherActivity.this, Manifest.permission.READ_CONTACTS) && PermissionHelper.hasPermission(LauncherActivity.this, Manifest.permission.READ_CALL_LOG))

        {
            loadDelayedData();
        }
    }

    /**
     * Example: first launch with the guide: workspaceReady turns true but guideShown is false, so
     * nothing is requested until onGuideFinished. On a later launch guideShown is already true and
     * the request happens here. key_first_enter stays false until the first call, so SMS and call
     * data are only read from the second call onward.
     */
    public void onFirstEnter()
    {
        workspaceReady = true;

        if (!PrefsHelper.getInstance(this).getBoolean("key_first_enter", false))
        {

            PrefsHelper.getInstance(this).putBoolean("key_first_enter", true);

        }
        else
        {
            requestSmsAndCallPermissions();

        }

        if (!PrefsHelper.getInstance(this).getBoolean("key_is_show_guide_view", false))
        {
            // Marks the guide as seen so the next launch skips the guide view and shows the
            // loading spinner instead.
            PrefsHelper.getInstance(this).putBoolean("key_is_show_guide_view", true);
        }

        if (guideShown)
        {
            requestStartupPermissions();
        }
    }

    /**
     * Requests only once onFirstEnter has set workspaceReady; otherwise onFirstEnter makes the
     * request.
     */
    public void onGuideFinished()
    {
        guideShown = true;
        if (workspaceReady)
        {
            requestStartupPermissions();
        }
    }

    private void removeLoadingView()
    {
        // indexOfChild returns -1 once the view is removed, so a second call does nothing.
        if (glTopContainer.indexOfChild(loadingView) > 0)
        {
            loadingView.setVisible(false);
            glTopContainer.removeView(loadingView);
        }

    }

    public void showLoadingAnimation()
    {
        // Only animates while one of the two startup flags is still false. When called from
        // initContentViews, workspaceReady is still false, so the spinner runs.
        if (!guideShown || !workspaceReady)
        {
            loadingView.setVisible(true);
            loadingIcon = (GLImageView) loadingView.findViewById(R.id.iv_launcher_load);
            // One full turn about the icon's centre every 800 ms, at constant speed because of the
            // linear interpolator, repeating until the view is removed.
            RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(800);
            anim.setRepeatCount(RotateAnimation.INFINITE);
            anim.setFillAfter(true);
            anim.setStartOffset(0);
            loadingIcon.startAnimation(anim);
            // swallows clicks while loading
            loadingView.setOnClickListener(new GLView.OnClickListener()
            {

                @Override
                public void onClick(GLView v)
                {
                }
            });
        }
    }

    /**
     * Registers the stores with DataManager and shares the IconManager singleton with
     * FolderInfoStore.
     */
    private void initDataManagers()
    {
        DataManager dataManager = DataManager.getInstance();
        FolderInfoStore folderInfoStore = FolderInfoStore.getInstance();
        dataManager.register(ShortcutStore.getInstance());
        dataManager.register(ShortcutInfoStore.getInstance());
        dataManager.register(com.ralsadex.launcherpro.common.appdata.AppDataManager.getInstance());
        dataManager.register(IconManager.getInstance());
        folderInfoStore.setIconManager(IconManager.getInstance());
    }

    private void registerContactObserver()
    {
        ContentResolver contentResolver = getContentResolver();
        contactObserver = new ContactObserver(this);
        // notifyForDescendants is true, so changes to URIs below CONTENT_URI also reach the
        // observer; it is unregistered in onDestroy.
        contentResolver.registerContentObserver(LauncherProvider.CONTENT_URI, true, contactObserver);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void initSearch()
    {
        final com.ralsadex.launcherpro.search.index.SearchManager searchManager = com.ralsadex.launcherpro.search.index.SearchManager.getInstance(this);
        // The handler runs on ThreadHelper's looper, and any message the task sends makes the
        // search manager take the updated index.
        if (searchManager.isIndexNeeded())
        {
            searchController = new com.ralsadex.launcherpro.search.index.SearchTask(this, new Handler(ThreadHelper.getLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    searchManager.onIndexUpdated();
                }
            });
            searchController.start();
        }

        // A grant saved by requestContactPermission on an earlier run starts the delayed loading
        // without asking again.
        if (PrefsHelper.getInstance(this).getBoolean("key_is_contact_permission_granted", false))
        {
            loadDelayedData();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestSmsAndCallPermissions()
    {
        // Before Marshmallow, permissions come with the install, so the data is read directly.
        // From Marshmallow on it is read only when both are already granted; nothing is requested
        // here.
        if (NetworkUtils.isMarshmallowOrLater)
        {
            if ((checkSelfPermission(READ_SMS_PERMISSION) == PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(READ_CALL_LOG_PERMISSION) == PackageManager.PERMISSION_GRANTED))
            {
                Log.i("sjh1", " readSmsAndCall");
                SyncManager.getInstance(this).readSmsAndCall();
            }
        }
        else
        {
            Log.i("sjh1", " readSmsAndCall");
            SyncManager.getInstance(this).readSmsAndCall();
        }
    }

    private void unregisterContactObserver()
    {
        ContentResolver contentResolver = getContentResolver();
        if (contactObserver != null)
        {
            contentResolver.unregisterContentObserver(contactObserver);
            contactObserver = null;
        }

    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Goes home 200 ms after a new intent arrives, unless a drag is in progress at that
        // moment.
        ThreadHelper.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                openFromIntent();
            }
        }, 200);

    }

    protected void openFromIntent()
    {
        if (!dragController.isDragging())
        {
            ActionCenter.getInstance().goHome();
        }
    }

    @Override
    public void onBackPressed()
    {
        ActionCenter.getInstance().onBack();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Cancels the menu action on key-up if it has not run yet.
        if (event.getAction() == KeyEvent.ACTION_UP && menuRunnable != null)
        {
            ThreadHelper.remove(menuRunnable);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The menu key is always consumed, even in lite mode; only other keys reach the
        // superclass.
        boolean result = true;
        Log.d("lun", "onKeyDown:" + keyCode + "|" + event);
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            if (!ConfigCenter.getInstance().isLiteMode())
            {
                // 仅在第一次按下的时候执行处理
                if (event.getRepeatCount() == 0)
                {
                    menuRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showAppDrawer();
                            menuRunnable = null;
                        }
                    };
                    ThreadHelper.postDelayed(menuRunnable, 0);
                }
                else
                {
                    // Held-down repeats post nothing and just drop the reference.
                    menuRunnable = null;
                }
            }
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    public void showAppDrawer()
    {
        // Opens the drawer only when nothing is being dragged, neither lite nor kids mode is on,
        // and launcherState exists and is ready.
        if (!dragController.isDragging() && !ConfigCenter.getInstance().isLiteMode() && !ConfigCenter.getInstance().isKidsMode() && null != launcherState && launcherState.isReady())
        {
            ActionCenter.getInstance().openAppDrawer();
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 3 uses AppWidgetHelper.pendingWidgetId. On success the widget is configured if its
        // provider has a configure activity, or added directly. On failure the allocated id is
        // deleted, the pending id is reset to -1 and the add is cancelled.
        if (3 == requestCode)
        {

            if (resultCode == Activity.RESULT_OK)
            {

                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(LauncherActivity.this);
                final AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(AppWidgetHelper.pendingWidgetId);

                if (widgetInfo != null && widgetInfo.configure != null)
                {
                    AppWidgetHelper.configureWidget(widgetInfo, AppWidgetHelper.pendingWidgetId, LauncherActivity.this);
                }
                else
                {
                    workspace.addAppWidget(AppWidgetHelper.pendingWidgetId);
                }

            }
            else
            {
                AppWidgetHelper.getHost().deleteAppWidgetId(AppWidgetHelper.pendingWidgetId);
                AppWidgetHelper.pendingWidgetId = -1;
                AppWidgetHelper.onAddCanceled(workspace);
            }
        }

        if (5 == requestCode)
        {

            if (resultCode == Activity.RESULT_OK)
            {
                handleWidgetAdded(data);

            }
            else
            {
                Toast.makeText(this, R.string.app_not_install, Toast.LENGTH_SHORT).show();
            }
        }

        // Example: code 5 with a cancelled result shows the toast above and then also calls
        // onAddCanceled here.
        if (resultCode != Activity.RESULT_OK)
        {
            if (AppWidgetHelper.REQUEST_CONFIGURE == requestCode)
            {
                AppWidgetHelper.onAddCanceled(workspace);
            }
            else if (5 == requestCode)
            {
                AppWidgetHelper.onAddCanceled(workspace);
            }
        }
        else
        {
            if (AppWidgetHelper.REQUEST_CONFIGURE == requestCode)
            {
                handleWidgetConfigResult(data);
            }
        }

        // Shortcut results are passed on only when successful; a cancelled code 4 is ignored.
        if (4 == requestCode && resultCode == Activity.RESULT_OK)
        {
            workspace.onShortcutResult(data);
        }

    }

    /**
     * The id is read from the result and used to look up the widget info, but configuration is
     * started with AppWidgetHelper.pendingWidgetId. A null intent does nothing; an id with no
     * widget goes on as code 5, where Workspace.addAppWidget adds nothing.
     */
    private void handleWidgetConfigResult(Intent data)
    {
        int appWidgetId = -1;
        if (data != null)
        {
            appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(getApplication()).getAppWidgetInfo(appWidgetId);

            if (appWidgetInfo != null && appWidgetInfo.configure != null)
            {
                AppWidgetHelper.configureWidget(appWidgetInfo, AppWidgetHelper.pendingWidgetId, LauncherActivity.this);
            }
            else
            {
                onActivityResult(5, Activity.RESULT_OK, data);
            }
        }
    }

    /**
     * A missing intent or extras adds nothing; a missing id reaches addAppWidget as -1.
     */
    private void handleWidgetAdded(Intent data)
    {
        if (data != null)
        {
            Bundle extras = data.getExtras();
            if (extras != null)
            {
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                workspace.addAppWidget(appWidgetId);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestContactPermission()
    {
        // Request code 2. A true return loads at once. The grant callback saves the pref for
        // initSearch on later launches and loads only when the index task exists; a denial stores
        // false and shows a toast.
        if (PermissionHelper.forRequest(2).requestPermissions(this, new PermissionHelper.PermissionCallback()
        {
            @Override
            public void onPermissionsGranted(String[] permissions)
            {
                PrefsHelper.getInstance(LauncherActivity.this).putBoolean("key_is_contact_permission_granted", true);
                if (searchController != null)
                {
                    loadContactsAndSearch();
                }
            }

            @Override
            public void onPermissionsDenied(String[] permissions)
            {
                PrefsHelper.getInstance(LauncherActivity.this).putBoolean("key_is_contact_permission_granted", false);
                Toast.makeText(LauncherActivity.this, "Until you grant the permission, we canot display the contacts", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAllPermissionsGranted()
            {
            }

        }, new String[]{READ_CONTACTS_PERMISSION}))
        {
            loadContactsAndSearch();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Sends the result to the PermissionHelper for the same request code, so the callbacks
        // given in requestStartupPermissions or requestContactPermission fire.
        PermissionHelper.forRequest(requestCode).onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Same loads as loadDelayedData but posted at once; each runs in the background only if its
     * data is not loaded yet.
     */
    private void loadContactsAndSearch()
    {
        final com.ralsadex.launcherpro.search.index.SearchManager searchManager = com.ralsadex.launcherpro.search.index.SearchManager.getInstance(this);
        if (!searchManager.isLoaded())
        {
            ThreadHelper.postBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    searchManager.load();
                }
            });
        }

        final IconMenuManager iconMenuManager = IconMenuManager.getInstance();
        if (!iconMenuManager.isLoaded())
        {
            ThreadHelper.postBackground(new Runnable()
            {
                @Override
                public void run()
                {
                    iconMenuManager.load();
                }
            });
        }
    }

    /**
     * Staggered so startup is not busy: search data loads after 10 s and the icon menu after 20 s.
     * The isLoaded checks are made when the work is scheduled, not when it runs.
     */
    private void loadDelayedData()
    {
        final com.ralsadex.launcherpro.search.index.SearchManager searchManager = com.ralsadex.launcherpro.search.index.SearchManager.getInstance(this);
        if (!searchManager.isLoaded())
        {
            ThreadHelper.postBackgroundDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    searchManager.load();
                }
            }, 10 * 1000);
        }
        final IconMenuManager iconMenuManager = IconMenuManager.getInstance();
        if (!iconMenuManager.isLoaded())
        {
            ThreadHelper.postBackgroundDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    iconMenuManager.load();
                }
            }, 20 * 1000);
        }
    }

    public boolean hasContactObserver()
    {
        return contactObserver != null;
    }

    public void handleIntent(Intent data)
    {
        workspace.handleIntent(data);
    }

    /**
     * Called from the SDK ready callback in LauncherApplication.
     */
    public void onDataReady()
    {
        DataManager.getInstance().load();
    }

    /**
     * Called from the SDK refresh callback; the folder is closed as part of its refresh.
     */
    public void refreshAll()
    {
        workspace.reload();
        dock.refresh();
        searchView.refresh();
        folder.closeAndRefresh();
        addingPreview.refresh();
    }

    public void hideStatusBar()
    {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Sets only the fullscreen bit and keeps the other window flags.
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    public void showStatusBar()
    {
        // The status bar comes back 350 ms later by clearing just the fullscreen bit.
        ThreadHelper.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
            }
        }, 350);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        com.ralsadex.launcherpro.report.ReportManager.flushPending();
        com.ralsadex.launcherpro.report.ReportManager.onPause(this);
    }

    public ViewGroup getTopViewGroup()
    {
        return topContainer;
    }

    public GLTopContainer getGlTopContainer()
    {
        return glTopContainer;
    }

    public boolean isStateReady()
    {
        return launcherState.isReady();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Undoes the registrations and starts from onCreate: widget host, session, contact
        // observer, index task, sync. Then the singletons and the drag controller are released.
        AppWidgetHelper.release();
        SessionManager.getInstance(this).unregister(this);
        SessionManager.getInstance(this).end();
        unregisterContactObserver();
        if (searchController != null)
        {
            searchController.stop();
        }
        SyncManager.getInstance(this).stop();

        launcherState.release();

        ScreenManager.getInstance().release();
        AnalyticsManager.getInstance().release();
        ActionCenter.getInstance().destroy();

        dragController.destroy();
    }

    private void showGuideDialog()
    {
        // Shown only until AppUtils records the guide as seen; dismissing it triggers nothing.
        if (!AppUtils.hasSeenGuide(this))
        {
            GuideDialog dialog = new GuideDialog(this, true, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                }
            });
            dialog.show();
        }
    }

}
