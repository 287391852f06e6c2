/*
 * Shows a folder's items in an overlay that fades in and out, with an editable title above the
 * item grid. Opening and closing go through handleMessage. Action 0 loads the folder info carried
 * by the message, sends three AnalyticsManager messages with third argument 1, registers the
 * folder layout with the drag controller and fades in. Action 1 calls close, which saves the
 * title, replaces or removes a folder left with one or zero items, unregisters, sends the same
 * messages with 0 and fades out. The animating flag is set when either path starts and cleared by
 * a runnable posted animDuration later, and dispatchTouchEvent swallows every touch while it is
 * set.
 */
package com.ralsadex.launcherpro.folder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.graphics.engine.animation.AlphaAnimation;
import com.graphics.engine.animation.Animation;
import com.graphics.engine.graphics.GLCanvas;
import com.graphics.engine.view.GLRelativeLayout;
import com.graphics.engine.view.GLView;
import com.graphics.engine.view.GLViewGroup;
import com.graphics.engine.widget.GLEditText;
import com.graphics.engine.widget.GLTextView;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.data.folder.FolderModel;
import com.ralsadex.launcherpro.data.item.CellItemModel;
import com.ralsadex.launcherpro.data.item.ItemModel;
import com.ralsadex.launcherpro.data.item.ShortcutModel;
import com.ralsadex.launcherpro.common.manager.ActionCenter;
import com.ralsadex.launcherpro.common.manager.AnalyticsManager;
import com.ralsadex.launcherpro.common.manager.FolderCallback;
import com.ralsadex.launcherpro.common.manager.ScreenManager;
import com.ralsadex.launcherpro.common.config.mode.ConfigCenter;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.drag.DragListener;
import com.ralsadex.launcherpro.common.lifecycle.Lifecycle;
import com.ralsadex.launcherpro.common.store.FolderInfoStore;
import com.ralsadex.launcherpro.common.store.IconManager;
import com.ralsadex.launcherpro.common.store.ShortcutInfoStore;
import com.ralsadex.launcherpro.common.store.ShortcutStore;
import com.ralsadex.launcherpro.common.view.celllayout.CellItem;
import com.ralsadex.launcherpro.dock.view.Dock;
import com.ralsadex.launcherpro.dock.view.DockLayout;
import com.ralsadex.launcherpro.toast.ToastManager;
import com.ralsadex.launcherpro.indicator.IndicatorView;
import com.ralsadex.launcherpro.report.ReportManager;
import com.ralsadex.launcherpro.workspace.view.ScreenFolderView;
import com.ralsadex.launcherpro.workspace.view.ScreenFragment;
import com.ralsadex.launcherpro.workspace.view.ScreenItemView;
import com.ralsadex.launcherpro.workspace.view.Workspace;

import java.util.ArrayList;
import java.util.List;

public class Folder extends GLRelativeLayout
        implements TextWatcher, GLView.OnClickListener, FolderCallback, Lifecycle {
    /**
     * Milliseconds, used both as the length of each fade and as the delay of the runnables that
     * clear animating.
     */
    final int animDuration = 350;
    /**
     * onTextChanged cuts any longer title down to this many characters.
     */
    final int maxNameLength = 12;

    private IndicatorView indicator;
    private FolderLayout folderLayout;
    private Animation showAnimation;
    private Animation hideAnimation;
    private GLEditText nameEdit;
    private GLTextView nameText;
    private GLView nameEditBg;
    private GLView cleanTitle;
    /**
     * Folder currently shown. It is set by action 0, and close and cleanup set it back to null;
     * saveFolderName and the item fix-up in close do nothing while it is null.
     */
    private ScreenFolderView.FolderInfo folderInfo;
    private DragController dragController;

    /**
     * View that replaced a single-item folder in close; action 20 drops it onto a target and then
     * clears it.
     */
    private GLView pendingView;

    /**
     * True from a down to its up or cancel, as seen by dispatchTouchEvent; onBackPressed ignores
     * Back while it is set.
     */
    private boolean touchDown = false;
    /**
     * While true, dispatchDraw draws no children and dismiss sends nothing; open and action 0
     * clear it.
     */
    private boolean closing = false;
    /**
     * Public flag that blocks touches and a second open or close while a fade runs.
     */
    public boolean animating = false;

    public Folder(Context context) {
        super(context);
    }

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Folder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Confines child drawing to the folder's bounds.
        setClipChildren(true);

        // cleanup undoes both registrations.
        ScreenManager.getInstance().register(this);
        AnalyticsManager.getInstance().register(this);

        folderLayout = (FolderLayout) findViewById(R.id.folder_layout);

        indicator = (IndicatorView) findViewById(R.id.folder_indicator);
        indicator.setOnLongClickListener(null);
        folderLayout.setIndicator(indicator);

        nameEditBg = findViewById(R.id.folder_name_edit_bg);
        cleanTitle = findViewById(R.id.folder_clean_title);
        cleanTitle.setOnClickListener(this);
        nameText = (GLTextView) findViewById(R.id.folder_name);
        nameText.setHasPixelOverlayed(false);

        nameEdit = (GLEditText) findViewById(R.id.folder_name_edit);
        
        // Suppress the copy/paste action mode on the name field.
        nameEdit.getEditText().setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
			
			@Override
			public void onDestroyActionMode(android.view.ActionMode mode) {
			}
			
			@Override
			public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
				return false;
			}
			
			@Override
			public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
				return false;
			}
			
			@Override
			public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
				return false;
			}
		});
        nameEdit.setLongClickable(false);
        nameEdit.getEditText().setLongClickable(false);
        nameEdit.getEditText().setTextIsSelectable(false);
        // The edit field and its background stay hidden until an up or cancel lands on the title
        // area in dispatchTouchEvent.
        nameEdit.setVisible(false);
        nameEditBg.setVisible(false);
        // Lets onTextChanged enforce maxNameLength on every edit.
        nameEdit.addTextChangedListener(this);

        // Gaining focus shows the edit background and cursor and selects the whole title; losing
        // focus commits it through saveFolderName.
        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(GLView v, boolean hasFocus) {
				if (hasFocus) {
					nameEditBg.setVisible(true);
					nameEdit.getTextView().setCursorVisible(true);
                    // The default name is cleared on focus so typing replaces it. If the field is
                    // left empty, saveFolderName restores the previous title.
                    if (getResources().getString(R.string.foler_default_name).equals(nameEdit.getText().toString())) {
                    	nameEdit.setText("");
                    }
					nameText.setText(nameEdit.getText());
					// With all text selected, the first keystroke replaces the whole title.
					Selection.selectAll(nameEdit.getText());
				} else {
					saveFolderName();
				}
			}
		});
		
        // Both animations are built once and reused; onTouchEvent compares getAnimation() against
        // this exact hideAnimation instance.
        hideAnimation = createHideAnimation();
        showAnimation = createShowAnimation();
    }

	/**
	 * Restores the stored title when the field is empty, then saves only if the text differs from
	 * folderInfo's title. For example, with title "Games" and an empty field, the field goes back
	 * to "Games", changed stays false and nothing is written. A real change goes to folderInfo, to
	 * the FolderModel looked up by the container id, and to the shortcut or item record looked up
	 * by the folder id.
	 */
	private void saveFolderName() {
		if (folderInfo != null) {
			if (nameEdit.getText().toString().equals("")) {
				nameEdit.setText(folderInfo.getTitle());
			}
			boolean changed = false;
			if (!folderInfo.getTitle().equals(nameEdit.getText().toString())) {
                changed = true;
 			}
			// Resets the field to its own text as a String, then mirrors it into the read-only
			// title.
			nameEdit.setText(nameEdit.getText().toString());
			nameText.setText(nameEdit.getText());
			nameEditBg.setVisible(false);

			if (changed) {
				String newName = nameEdit.getText().toString();
				
				folderInfo.setTitle(newName);
				// The FolderModel is keyed by the container id, while both item lookups below use
				// the folder's own id.
				FolderModel fModel = FolderInfoStore.getInstance().getFolder(folderInfo.getContainerId());
				fModel.setTitle(newName);
				ShortcutModel shortcutModel = ShortcutStore.getInstance().getShortcut(folderInfo.getId());
				ItemModel itemModel = ShortcutInfoStore.getInstance().getItem(folderInfo.getId());
				// Only one record is updated. The shortcut store takes precedence, and the item
				// store is used only when no shortcut exists. If neither is found, only folderInfo
				// and the FolderModel title change.
				if (shortcutModel != null) {
					shortcutModel.setTitle(newName);
					shortcutModel.setChanged(true);
					fModel.setChanged(true);
					ShortcutStore.getInstance().updateShortcut(shortcutModel);
				} else if (itemModel != null) {
					itemModel.setTitle(newName);
					itemModel.setChanged(true);
					fModel.setChanged(true);
					ShortcutInfoStore.getInstance().updateItem(itemModel);
				}
				Log.i("dev2", " saveFolderName()  new title  = " + newName);
				// Redraws the folder's icon on the screen so it shows the new title.
				folderInfo.folderView.refresh();
			}

		}
	}

    /**
     * A down outside the title background hides the keyboard. If that down is also inside the
     * grid, the title switches back to plain text. An up or cancel inside the title background
     * switches to edit mode, focuses the field and shows the keyboard. Event coordinates are
     * compared against global visible rects, and every event that gets past the animating check
     * still goes to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (animating) {
            return true;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // One Rect is reused for each bounds lookup in this call.
        Rect r = new Rect();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                nameEditBg.getGlobalVisibleRect(r);
                if (!r.contains(x, y)) {
                    hideSoftInput();

                    folderLayout.getGlobalVisibleRect(r);
                    if (r.contains(x, y)) {
                        nameEdit.setVisible(false);
                        nameText.setVisible(true);
                        nameEditBg.setVisible(false);
                        nameEdit.getTextView().setCursorVisible(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is treated like an up, so a cancelled gesture that ends over the title
            // still opens editing.
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                nameEditBg.getGlobalVisibleRect(r);
                if (r.contains(x, y)) {
                    ReportManager.report(getContext(), "launcher_folder_name_edit");
                    nameEdit.setVisible(true);
                    nameText.setVisible(false);
                    nameEditBg.setVisible(true);
                    nameEdit.requestFocus();
                    showSoftInput();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Requires the context to be an Activity. It uses the window token of that activity's focused
     * view and does nothing when no view has focus.
     */
    private void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Activity activity = (Activity) getContext();
        View view = activity.getCurrentFocus();
        if (view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same lookup as hideSoftInput, but forces the keyboard open for the focused view.
     */
    private void showSoftInput() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        Activity activity = (Activity) getContext();
        View view = activity.getCurrentFocus();
        if (view != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Passes the folder only to folderLayout; the folderInfo field is set separately by action 0.
     */
    public void setFolderInfo(ScreenFolderView.FolderInfo folderInfo) {
        folderLayout.setFolderInfo(folderInfo);
    }

    /**
     * Must be set before action 0 or close run, because both call dragController without a null
     * check.
     */
    public void setDragController(DragController c) {
        dragController = c;
        folderLayout.setDragController(c);
    }

    @Override
    public boolean acceptsDrop() {
        return true;
    }

    @Override
    public boolean acceptsDragEnter() {
        return true;
    }

    /**
     * Back is always consumed, but the folder is dismissed only when no touch is in progress.
     */
    @Override
    public boolean onBackPressed() {
        if (!touchDown) {
            dismiss();
            hideSoftInput();
        }
        return true;
    }

    /**
     * Does not close directly. Unless closing is set, it sends a message (-1, 9, 1) whose obj is a
     * runnable that clears the layout's items. It returns true either way.
     */
    @Override
    public boolean dismiss() {
        if (!closing) {
            Message msg = new Message();
            msg.obj = new Runnable() {

                @Override
                public void run() {
                    folderLayout.clearItems();
                }
            };
            AnalyticsManager.getInstance().sendMessage(-1, 9, 1, msg);
        }
        return true;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }

    /**
     * Always returns true; actions other than 0, 1, 12, 19 and 20 are ignored.
     */
    @Override
    public boolean handleMessage(int pageId, int action, Message msg) {
        switch (action) {
            // Open: ignored while a fade is running.
            case 0:
                if (!animating) {
                    animating = true;
                    closing = false;
                    // An up swallowed while the last close animated must not keep Back blocked.
                    touchDown = false;
                    nameText.setVisible(true);
                    // Each message carries arg1 = 2; close sends the same three with third
                    // argument 0.
                    Message msgg = new Message();
                    msgg.arg1 = 2;
                    AnalyticsManager.getInstance().sendMessage(-1, 1, 1, msgg);
                    Message msgg2 = new Message();
                    msgg2.arg1 = 2;
                    AnalyticsManager.getInstance().sendMessage(-1, 3, 1, msgg2);
                    Message msgg3 = new Message();
            		msgg3.arg1 = 2;
            		AnalyticsManager.getInstance().sendMessage(-1, 10, 1, msgg3);
                		
                    // With a null message the folder opens on whatever folderLayout already holds,
                    // and the title is not reset.
                    if (msg != null) {
                        ScreenFolderView.FolderInfo targetFolderInfo = (ScreenFolderView.FolderInfo) msg.obj;
                        folderInfo = targetFolderInfo;
                        setFolderInfo(targetFolderInfo);
                        nameEdit.setText(targetFolderInfo.getTitle());
                        nameText.setText(nameEdit.getText());
                    }

                    // close removes both of these registrations again.
                    dragController.addDragTarget(folderLayout);
                    dragController.addDragListener(folderLayout);
                    ActionCenter.getInstance().register(this);

                    // startOpenAnimation clears animating after animDuration.
                    startOpenAnimation();
                }
                break;
            case 1:
                close(pageId, msg, true);
                break;

            // Reloads the layout from the message's folder and hands IconManager one CellItemModel
            // per item, in item order. Each model is built from the item id, the folder's
            // container id, the item index, the screen id and the item's container id.
            case 12:
                if (msg != null) {
                    folderLayout.clearItems();
                    ScreenFolderView.FolderInfo targetParentFolderInfo = (ScreenFolderView.FolderInfo) msg.obj;
                    setFolderInfo(targetParentFolderInfo);
                    List<CellItemModel> orderedItems = new ArrayList<>();
                    for (FolderItemView.FolderItemInfo itemInfo : targetParentFolderInfo.getItems()) {
                        CellItemModel model = new CellItemModel(itemInfo.getItemId(),
                                targetParentFolderInfo.getContainerId(), itemInfo.getIndex(),
                                itemInfo.getScreenId(), itemInfo.getContainerId());
                        model.setTitle(itemInfo.getTitle());
                        orderedItems.add(model);
                    }
                    IconManager.getInstance().updateItems(orderedItems);
                }
                // Refreshes the view of the field folderInfo, not of the folder carried by the
                // message.
                folderInfo.folderView.refresh();
                break;
            // Reloads the layout only when the message names the folder that is open now;
            // otherwise it just logs.
            case 19:

                if (folderInfo != null && msg != null) {
                    ScreenFolderView.FolderInfo targetFolderInfo2 = (ScreenFolderView.FolderInfo) msg.obj;
                    if (targetFolderInfo2.equals(folderInfo)) {
                        folderLayout.clearItems();
                        setFolderInfo(folderInfo);
                        Log.i("dev2", " Folder handleMessage setData ");
                    } else {
                        Log.w("dev2", " Folder handleMessage folderViewInfo = " + folderInfo);
                    }
                }

                break;

            // Finishes a deferred drop of pendingView onto the target view. It uses screen 1 as a
            // Workspace when pendingView sits in a ScreenFragment, or screen 3 as a Dock with the
            // view's dock position when it sits in a DockLayout. pendingView is cleared in every
            // case, so each one is dropped at most once.
            case 20:
                GLView targetView = (GLView) msg.obj;
                if (pendingView != null && targetView != null) {
                    // Assumes the target is a CellItem and pendingView is a ScreenItemView.
                    CellItem targetItem = (CellItem) targetView;
                    GLViewGroup cellLayout = (GLViewGroup) pendingView.getGLParent();
                    ScreenItemView.ScreenItemInfo itemViewInfo = (ScreenItemView.ScreenItemInfo) ((ScreenItemView) pendingView).getItemInfo();
                    if (cellLayout instanceof ScreenFragment) {
                        Workspace p = (Workspace) ScreenManager.getInstance().getScreen(1);
                        p.dropOnItem(itemViewInfo, pendingView, targetView,
                                targetItem.getItemInfo(), itemViewInfo, false);
                    } else if (cellLayout instanceof DockLayout) {
                        Dock dock = (Dock) ScreenManager.getInstance().getScreen(3);
                        dock.dropOnItem(((DockLayout.LayoutParams) pendingView
                                        .getLayoutParams()).getPosition(), itemViewInfo, pendingView,
                                targetView, targetItem.getItemInfo(), false);
                    }
                }
                pendingView = null;
                break;

        }
        return true;
    }

    /**
     * Ignored while a fade runs. In order it saves the title, hides the title views, fixes up a
     * folder with one or zero items, clears folderInfo, unregisters, drops the drag registration,
     * then either sends messages or clears items. It then runs the message's runnable and hides
     * the folder.
     */
    private void close(int pageId, Message msg, boolean hasAnimation) {
        if (!animating) {
            saveFolderName();
            nameEdit.setVisible(false);
            nameText.setVisible(false);
            nameEditBg.setVisible(false);
            animating = true;
            // A folder left with one item is replaced by that item; an empty one is removed.
            if (folderInfo != null) {
                // A single remaining item takes the folder's place on the workspace or dock, and
                // the returned view waits in pendingView for action 20.
                if (folderInfo.getItems().size() == 1) {
                    final FolderItemView.FolderItemInfo firstItemInfo = folderInfo.getItems().get(
                            0);
                    GLViewGroup cellLayout = (GLViewGroup) folderInfo.folderView
                            .getGLParent();

                    if (cellLayout instanceof ScreenFragment) {
                        Workspace p = (Workspace) ScreenManager.getInstance().getScreen(1);
                        pendingView = p.replaceFolderWithItem(folderInfo, firstItemInfo);
                    } else if (cellLayout instanceof DockLayout) {
                        Dock d = (Dock) ScreenManager.getInstance().getScreen(3);
                        pendingView = d.replaceFolderWithItem(folderInfo, firstItemInfo);
                    }
                } else if (folderInfo.getItems().size() == 0) {
                    GLViewGroup cellLayout = (GLViewGroup) folderInfo.folderView
                            .getGLParent();
                    if (cellLayout instanceof ScreenFragment) {
                        Workspace p = (Workspace) ScreenManager.getInstance().getScreen(1);

                        if(dragController != null && dragController.isDragging()){
                            DragListener.DragInfo dragInfo = dragController.getDragInfo();
                            if(dragInfo.dragObject != null){
                                GLView itemView = dragInfo.dragObject.getView();
                                if(itemView != null && itemView instanceof FolderItemView){
                                    FolderItemView.FolderItemInfo itemInfo = (FolderItemView.FolderItemInfo) (((FolderItemView)itemView).getItemInfo());
                                    GLView replacementView = p.replaceFolderWithItem(folderInfo, itemInfo);
                                    replacementView.setVisible(false);
                                    dragInfo.dragObject.setView(replacementView);
                                }
                            }

                        } else {
                            p.removeFolder(folderInfo.folderView,
                                    folderInfo);
                        }
                    } else if (cellLayout instanceof DockLayout) {
                        final Dock d = (Dock) ScreenManager.getInstance().getScreen(3);

                        if(dragController != null && dragController.isDragging()){
                            DragListener.DragInfo dragInfo = dragController.getDragInfo();
                            if(dragInfo.dragObject != null){
                                GLView itemView = dragInfo.dragObject.getView();
                                if(itemView != null && itemView instanceof FolderItemView){
                                    FolderItemView.FolderItemInfo itemInfo = (FolderItemView.FolderItemInfo) (((FolderItemView)itemView).getItemInfo());
                                    GLView replacementView = d.replaceFolderWithItem(folderInfo, itemInfo);
                                    replacementView.setVisible(false);
                                    dragInfo.dragObject.restoreOnDrop = false;
                                    dragInfo.dragObject.setView(replacementView);
                                    d.updateLayout();
                                }
                            }

                        } else {
                            d.removeFolder(folderInfo.folderView, folderInfo);
                            postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        d.rearrange();
                                    }
                                }, 200);
                        }
                    }
                    pendingView = null;
                } else {
                    pendingView = null;
                }
            }

            // Cleared before anything below runs, so saveFolderName does nothing until the next
            // open.
            folderInfo = null;
            ActionCenter.getInstance().unregister(this);

            dragController.removeDragTarget(folderLayout);
            dragController.removeDragListener(folderLayout);
            // For page 2 the items are cleared instead of sending the three messages.
            if (pageId != 2) {
                Message msgg = new Message();
                msgg.arg1 = 2;
                AnalyticsManager.getInstance().sendMessage(-1, 1, 0, msgg);
                Message msgg2 = new Message();
                msgg2.arg1 = 2;
                AnalyticsManager.getInstance().sendMessage(-1, 3, 0, msgg2);
                Message msgg3 = new Message();
        		msgg3.arg1 = 2;
        		AnalyticsManager.getInstance().sendMessage(-1, 10, 0, msgg3);
                		
            } else {
                folderLayout.clearItems();
            }
            // A runnable in the message runs synchronously, before the fade starts;
            // closeAndRefresh relies on this to clear the items.
            if (msg != null && msg.obj instanceof Runnable) {
                Runnable act = (Runnable) msg.obj;
                act.run();
            }
            // The action passed is null, so finishClose's action branch never runs from here.
            finishClose(null, hasAnimation);
        }
    }

    /**
     * Shows the folder and registers it with no fade, no data load and no drag registration;
     * animating is left as it is.
     */
    public void open() {
        setVisible(true);
        closing = false;
        ActionCenter.getInstance().register(this);
    }

    /**
     * No children are drawn while closing is set.
     */
    @Override
    protected void dispatchDraw(GLCanvas c) {
        if (!closing) {
            super.dispatchDraw(c);
        }
    }

    /**
     * Consumes every event. A down outside both the grid and the title background hides the
     * keyboard and dismisses the folder, but only while it is visible and not running the hide
     * animation.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getAnimation() != hideAnimation) {
            if (isVisible() && ev.getAction() == MotionEvent.ACTION_DOWN) {
                Rect r = new Rect();
                folderLayout.getGlobalVisibleRect(r);
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                if (!r.contains(x, y)) {
                    nameEditBg.getGlobalVisibleRect(r);
                    if (!r.contains(x, y)) {
                        hideSoftInput();
                        dismiss();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Fades from alpha 0 to 1. animating is cleared by a delayed runnable after animDuration, not
     * by an animation listener.
     */
    private void startOpenAnimation() {
        setVisible(true);
        setHasPixelOverlayed(false);
        startAnimation(showAnimation);
        postDelayed(new Runnable() {
            @Override public void run() {
                animating = false;
            }
        }, animDuration);
    }


    @NonNull
    private AlphaAnimation createShowAnimation() {
        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(animDuration);
        return alpha;
    }

    /**
     * With animation it fades out. After animDuration it hides the view, clears animating, runs
     * the action, clears the animation and records the folder as closed in ConfigCenter. Without
     * animation it hides the view and clears animating at once.
     */
    private void finishClose(final Runnable action, boolean hasAnimation) {

        if (hasAnimation) {
            setHasPixelOverlayed(false);
            startAnimation(hideAnimation);
            postDelayed(new Runnable() {
                @Override public void run() {
                    setVisible(false);
                    animating = false;
                    if (action != null) {
                        action.run();
                    }
                    clearAnimation();
                    ConfigCenter.getInstance().setFolderOpened(false);
                }
            }, animDuration);
        } else {
            setVisible(false);
            animating = false;
            if (action != null) {
                action.run();
            }
        }

    }

    /**
     * fillAfter keeps the folder at alpha 0 until finishClose's delayed runnable calls
     * clearAnimation.
     */
    @NonNull
    private AlphaAnimation createHideAnimation() {
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(animDuration);
        alpha.setFillAfter(true);
        return alpha;
    }

    @Override
    public int getContainerType() {
        return 9;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Text over maxNameLength is cut to its first 12 characters, the caret moves to the end and a
     * toast is shown. Pasting 15 characters such as "abcdefghijklmno" leaves "abcdefghijkl". The
     * setText call re-enters this method with length 12, which passes the check.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > maxNameLength) {
            CharSequence s2 = s.subSequence(0, maxNameLength);
            nameEdit.setText(s2);
            nameEdit.getEditText().setSelection(maxNameLength, maxNameLength);
            String tip = getResources().getString(R.string.foler_title_too_long);
            ToastManager.getInstance().show(getContext(), tip);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Drops the current folder and undoes the two registrations made in onFinishInflate.
     */
    @Override
    public void cleanup() {
        folderInfo = null;
        super.cleanup();
        AnalyticsManager.getInstance().unregister(this);
        ScreenManager.getInstance().unregister(this);
    }

    @Override
    public void onClick(GLView v) {
        // Clears the field only. If it is left empty, saveFolderName restores the old title
        // instead of saving a blank name.
        if (v == cleanTitle) {
            nameEdit.setText("");
            nameText.setText(nameEdit.getText());
        }
    }

    /**
     * Toggles only the item grid; the title and the overlay itself are unaffected.
     */
    public void setFolderVisible(boolean visible) {
        folderLayout.setVisible(visible);
    }

    /**
     * Closes with no fade, using page 9 so the three messages are still sent. The runnable that
     * clears the items runs synchronously inside close. Like close, it does nothing while
     * animating is set.
     */
    public void closeAndRefresh() {
        Message msg = new Message();
        msg.obj = new Runnable() {

            @Override
            public void run() {
                folderLayout.clearItems();
            }
        };
        close(9, msg, false);
    }


}
