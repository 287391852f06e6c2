/*
 * Shows the scrolling list of app sections used to pick items for a folder, and records which
 * items are picked. rebuildGroups first puts the folder's current items, pre-checked, into a
 * has-add section. It then files every other app under the upper-case first letter of its pinyin
 * name, with non-letters under '#', looking sections up in groupViews by key. onMeasure stacks the
 * sections top to bottom and gives each a slice of the guide bar bounds; onLayout places them and
 * sets the scroll range. dispatchDraw marks each section as in view or not, clicks keep
 * selectedItems and the has-add count in step, and scrollToGroupAt animates to the section under a
 * guide touch.
 */
package com.ralsadex.launcherpro.folder.adding;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.graphics.engine.animation.Animation;
import com.graphics.engine.animation.Transformation3D;
import com.graphics.engine.graphics.GLCanvas;
import com.graphics.engine.view.GLView;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.appdrawer.fastsearch.FastSearchBar;
import com.ralsadex.launcherpro.appdrawer.fastsearch.FastSearchView;
import com.ralsadex.launcherpro.appdrawer.fastsearch.HabitChangeBar;
import com.ralsadex.launcherpro.appdrawer.fastsearch.ItemGroupView;
import com.ralsadex.launcherpro.appdrawer.fastsearch.ScrollerGroupView;
import com.ralsadex.launcherpro.appdrawer.fastsearch.SearchGroupView;
import com.ralsadex.launcherpro.appdrawer.fastsearch.SearchKeyView;
import com.ralsadex.launcherpro.model.app.AppInfo;
import com.ralsadex.launcherpro.common.manager.AnalyticsManager;
import com.ralsadex.launcherpro.common.drag.DragController;
import com.ralsadex.launcherpro.common.drag.DragListener;
import com.ralsadex.launcherpro.common.drag.DragView;
import com.ralsadex.launcherpro.common.drag.DropTarget;
import com.ralsadex.launcherpro.common.appdata.AppDataManager;
import com.ralsadex.launcherpro.common.utils.DisplayUtils;
import com.ralsadex.launcherpro.common.util.PinyinUtils;
import com.ralsadex.launcherpro.folder.FolderItemView;
import com.ralsadex.launcherpro.search.SearchResultItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppListView extends ScrollerGroupView implements GLView.OnClickListener, DropTarget {

    /**
     * Guide bar bounds supplied by the parent; onMeasure divides them among the sections, so they
     * must be set before the first measure.
     */
    private Rect bounds;
    /**
     * Every checked ItemData, starting with the folder's own items; onClick adds and removes
     * entries.
     */
    private List<FolderAddItemView.ItemData> selectedItems = new ArrayList<FolderAddItemView.ItemData>();
    private DragController dragController;

    private Rect visibleRect = new Rect();

    /**
     * One section view per key. Only clearGroups empties this map, and that does not remove the
     * section views already added as children.
     */
    private HashMap<String, AddGroupView> groupViews = new HashMap<String, AddGroupView>();
    /**
     * Child index of the section last scrolled to; a repeat touch on the same section starts no
     * new animation.
     */
    private int activeIndex = 0;
    /**
     * Start and end of the current ScrollAnimation, both set in scrollToGroupAt.
     */
    public int savedScrollY = 0;
    public int savedChildTop = 0;
    /**
     * Scroll offset written by the running ScrollAnimation on each frame.
     */
    public int animatedScrollY = 0;
    class ScrollAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation3D t) {
            // Blends linearly from savedScrollY to savedChildTop, then clamps to the scroller's
            // maximum. For example, going from 100 to 500, time 0.5 gives 300.
            animatedScrollY = (int) ((savedChildTop - savedScrollY) * interpolatedTime + savedScrollY);
            if (animatedScrollY > scroller.getMaxScroll()) {
                animatedScrollY = scroller.getMaxScroll();
            }
            scroller.setScroll(animatedScrollY);
            super.applyTransformation(interpolatedTime, t);
        }
    }
    
    public AppListView(Context context) {
        super(context);
    }

    public AppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Only delegates; sections already in groupViews from earlier calls are reused and receive the
     * new items as well.
     */
    public void setItems(List<FolderItemView.FolderItemInfo> added) {
        rebuildGroups(added);
    }

    /**
     * Adds the folder's items, then groups every other app by its first letter.
     */
    public void rebuildGroups(List<FolderItemView.FolderItemInfo> added) {
        ArrayList<SearchResultItem> items = new ArrayList<SearchResultItem>();
        ArrayList<SearchResultItem> symbols = new ArrayList<SearchResultItem>();

        // When added is not empty, the has-add section is created before any letter section in
        // this call, so it is added as a child ahead of them.
        addHasAddGroup(added);
        
        // Works on a copy, so removing apps below leaves the manager's own list unchanged.
        List<AppInfo> all = new ArrayList<AppInfo>(AppDataManager.getInstance().getAllItems());

        // Drops each folder item from the copy by matching both package name and shortcut id. The
        // break removes at most one app per folder item.
        for (FolderItemView.FolderItemInfo info : added) {
            int count = all.size();
            for (int i = 0; i < count; i++) {
                if (TextUtils.equals(info.getPackageName(), all.get(i).getPackageName())
                        && info.getItemId() == all.get(i).getShortcutInfo().getId()) {
                    all.remove(i);
                    break;
                }
            }
        }
        
        for (int i = 0; i < all.size(); i++) {
            AppInfo appInfo = all.get(i);
            SearchResultItem item = new SearchResultItem(appInfo.getShortcutInfo());
            // The section key is the upper-cased first character of the name's pinyin; anything
            // other than an ASCII letter goes under '#'.
            String text = PinyinUtils.getPinyin(item.info.getName()).substring(0, 1).toUpperCase();
            if (text.matches("[a-zA-Z]")) {
                item.sectionKey = text;
                items.add(item);
            } else {
                item.sectionKey = "#";
                symbols.add(item);
            }
        }
        // Symbol items follow all letter items, so the '#' section is created after the letter
        // sections. Letter sections appear in the order their first app occurs in the manager's
        // list, not alphabetically.
        items.addAll(symbols);
        SearchGroupView.GroupStyle style = new SearchGroupView.GroupStyle();
        style.color = 0xff000000;
        style.shadowColor = 0x88000000;

        // A section view is created the first time its key is met and reused afterwards. Each item
        // gets a fresh, unchecked ItemData of type 0, with this view as its click listener.
        for (int i = 0; i < items.size(); i++) {
            SearchResultItem item = items.get(i);
            AddGroupView group = groupViews.get(item.sectionKey);
            if (group == null) {
                group = new AddGroupView(getContext(), style);
                group.setTitle(item.sectionKey);
                group.setLayoutParams(new GroupLayoutParams());
                addView(group);
                groupViews.put(item.sectionKey, group);
            }
            FolderAddItemView.ItemData data = new FolderAddItemView.ItemData(0);
            data.setItemId(item.info.getId());
            data.setPackageName(item.info.getPackageName());
            data.setName(item.info.getName());
            data.setLabel(item.info.getLabel());
            data.clickable = true;
            group.addItem(data, this);
        }
        
    }

    /**
     * Does nothing for null, and creates no has-add section for an empty list. Each folder item is
     * added checked and stored in selectedItems, so getSelectedItems starts with the folder's
     * current content.
     */
    private void addHasAddGroup(List<FolderItemView.FolderItemInfo> added) {
        if (added == null) {
            return;
        }
        SearchGroupView.GroupStyle style = new SearchGroupView.GroupStyle();
        style.color = 0xff000000;
        style.shadowColor = 0x88000000;

        int count = added.size();
        for (int i = 0; i < count; i++) {
            // The section is created lazily on the first item, with an empty title; later items
            // reuse it from groupViews.
            HasAddGroupView group = (HasAddGroupView) groupViews.get(HAS_ADD_KEY);
            if (group == null) {
                group = new HasAddGroupView(getContext(), style);
                group.setTitle("");
                group.setLayoutParams(new GroupLayoutParams());
                addView(group);
                groupViews.put(HAS_ADD_KEY, group);
            }
            FolderItemView.FolderItemInfo info = added.get(i);
            FolderAddItemView.ItemData data = new FolderAddItemView.ItemData(0);
            data.setItemId(info.getItemId());
            data.setPackageName( info.getPackageName());
            data.setName(info.getName());
            data.setLabel(info.getLabel());
            data.clickable = true;
            data.checked = true;
            selectedItems.add(data);
            group.addItem(data, this);
        }
    }

    public static final String HAS_ADD_KEY = "has_add";
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // touches on the key column are not handled by the list
        if (HabitChangeBar.leftMode) {
            // Left mode rejects every action to the left of the key column. Right mode rejects
            // only down and move events to the right of it, so an up event there still reaches the
            // scroller.
            if (ev.getX() < SearchGroupView.keyWidth) {
                return false;
            }
        } else {
            if (((ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_DOWN) && ev.getX() > getWidth() - SearchGroupView.keyWidth)) {
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts touches over the key column, so the section keys receive them.
        if (HabitChangeBar.leftMode) {
            if (event.getX() < SearchGroupView.keyWidth) {
                return false;
            }
        } else {
            if (event.getX() > getWidth() - SearchGroupView.keyWidth) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
    
    /**
     * Ignores its arguments and passes the current getScrollY() to every SearchGroupView child.
     */
    @Override
    public void updateScroll(int scrollX, int scrollY) {
        int nowY = getScrollY();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            if (child instanceof SearchGroupView) {
                ((SearchGroupView)child).onParentScroll(nowY);
            }
        }
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        scroller.beginDraw();
        final int scrollY = getScrollY();
        int navigationBarHeight = DisplayUtils.getNavigationBarHeight(getContext());
        // The visible window is in content coordinates: vertically from scrollY to scrollY plus
        // the view height, with the left edge extended by the navigation bar height.
        visibleRect.set(-navigationBarHeight, scrollY, getWidth(), getHeight() + scrollY);
        
        // Children are drawn from last to first, so earlier sections paint over later ones
        // wherever they overlap.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            GLView child = getChildAt(i);
            if (!child.isVisible()) {
                continue;
            }
            if (child instanceof SearchGroupView) {
                SearchGroupView group = ((SearchGroupView) child);
                int top = group.getScreenTop();
                int bottom = group.getScreenBottom();
                // A section counts as out of view only when neither edge lies inside the window
                // and it sits wholly below or above it. With a window of 300..1100, a section at
                // 1100..1400 is out and one at 1000..1400 is in.
                if (!visibleRect.contains(0, bottom) && !visibleRect.contains(0, top)
                            && (top >= visibleRect.bottom || bottom <= visibleRect.top)) {
                    group.setInView(false);
                } else {
                    group.setInView(true);
                }
                ViewGroup.LayoutParams params = group.getLayoutParams();
                // Only sections that carry GroupLayoutParams are drawn; any other child is
                // skipped.
                if (params instanceof GroupLayoutParams) {
                    drawChild(canvas, child, getDrawingTime());
                }
            }
        }
    }

    /**
     * With more than two children, the resource offset is replaced by 0. The child at index 2 then
     * gets setSpecialKeyOffset(0) and every other section gets setKeyOffset(0). With two or fewer
     * children nothing changes.
     */
    public void updateKeyOffsets() {
        final int count = getChildCount();
        
        int specialOffset = getResources().getDimensionPixelSize(
                R.dimen.fast_search_app_key_order_x);
        
        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            if (child instanceof SearchGroupView) {
                SearchGroupView group = (SearchGroupView) child;
                if (count - 2 > 0) {
                    specialOffset = 0;
                    if (i == 2) {
                        group.setSpecialKeyOffset(specialOffset);
                    } else {
                        group.setKeyOffset(0);
                    }
                }
            }
        }
    }
    
    public void resetGroups() {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            if (child instanceof SearchGroupView) {
                SearchGroupView group = (SearchGroupView) child;
                group.resetLayout();
            }
        }
    }
    
    /**
     * x and y are tested against each section's slice of the guide bounds. The matching section
     * becomes activeIndex and, if scrollable, gets a 300 ms decelerating ScrollAnimation from the
     * current scroll to its top. Every other section hides its keys.
     */
    public void scrollToGroupAt(int x, int y) {
        ScrollAnimation anim = null;
        final int count = getChildCount();
        int index = 0;
        for (; index < count; index++) {
            // Assumes every child is a SearchGroupView.
            SearchGroupView group = (SearchGroupView) getChildAt(index);
            ViewGroup.LayoutParams lp = group.getLayoutParams();
            if (lp instanceof GroupLayoutParams) {
                if (((GroupLayoutParams) lp).bounds.contains(x, y)) {
                    if (activeIndex != index) {
                        activeIndex = index;
                        if (group.isScrollable()) {
                            savedScrollY = getScrollY();
                            savedChildTop = group.getTop();
                            anim = new ScrollAnimation();
                            anim.setInterpolator(new DecelerateInterpolator(2.0f));
                            anim.setDuration(300);
                            startAnimation(anim);
                        }
                    }
                } else {
                    group.hideKeys();
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int navigationBarHeight = DisplayUtils.getNavigationBarHeight(getContext());

        // Children are stacked in order, so the last bottom laid out is the content height; the
        // navigation bar height is added on top of it for the scroll range.
        int maxY = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof GroupLayoutParams) {
                GroupLayoutParams p = (GroupLayoutParams) params;
                child.layout(p.left, p.top, p.right, p.bottom);
                maxY = p.bottom;
            }
        }

        scroller.setRange(r - l, b - t, 0, maxY + navigationBarHeight);
        // Sections receive the current scroll position after every layout.
        updateScroll(getScrollY(), getScrollY());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int width = View.MeasureSpec.getSize(widthSpec);
        final int height = View.MeasureSpec.getSize(heightSpec);
        final int count = getChildCount();

        // Running top of the next section in content coordinates.
        int top = 0;

        setMeasuredDimension(width, height);

        for (int i = 0; i < count; i++) {
            SearchGroupView child = (SearchGroupView) getChildAt(i);
            // A search bar row is the bar height plus its padding.
            if (child instanceof FastSearchBar) {
                int topPadding = getResources().getDimensionPixelOffset(R.dimen.fast_search_bar_height) + child.getPaddingTop();
                int bottomPadding = child.getPaddingBottom();
                int fullHeight = topPadding + bottomPadding;
                if (child.getVisibility() != View.GONE) {
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    if (params instanceof GroupLayoutParams) {
                        GroupLayoutParams p = (GroupLayoutParams) params;
                        p.setLayout(width, fullHeight, top);
                        p.bounds.left = bounds.left;
                        p.bounds.right = bounds.right;
                        // Each section gets an equal slice of the guide bounds by child index.
                        // With a bounds height of 260 and 26 children, child 3 gets top+30 to
                        // top+40.
                        p.bounds.top = bounds.top + bounds.height() * i / count;
                        p.bounds.bottom = p.bounds.top + bounds.height() / count;
                        measureChild(child, width, fullHeight);
                        top += fullHeight;
                    }
                }
            } else if (child instanceof HabitChangeBar) {
                final int keyHeight = SearchKeyView.getKeyHeight(getContext());
                int fullHeight = keyHeight + child.getPaddingTop();
                if (child.getVisibility() != View.GONE) {
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    if (params instanceof GroupLayoutParams) {
                        GroupLayoutParams p = (GroupLayoutParams) params;
                        p.setLayout(width, fullHeight, top);
                        p.bounds.left = bounds.left;
                        p.bounds.right = bounds.right;
                        p.bounds.top = bounds.top + bounds.height() * i / count;
                        p.bounds.bottom = p.bounds.top + bounds.height() / count;
                        measureChild(child, width, fullHeight);
                        // Only a third of the change bar's height advances top, so the next
                        // section starts while still overlapping the bar.
                        top += fullHeight / 3;
                    }
                }
            } else {
                int columnCount = ItemGroupView.columnCount;
                // Rows are rounded up: 7 items in 4 columns make 2 rows of the icon size, before
                // top and bottom padding are added.
                int itemHeight = (child.getItemCount() + columnCount - 1) / columnCount
                        * getResources().getDimensionPixelOffset(R.dimen.fast_search_app_icon_size)
                        + child.getPaddingTop();
                int fullHeight = itemHeight + child.getPaddingBottom();
                // Gone sections neither advance top nor receive new bounds.
                if (child.getVisibility() != View.GONE) {
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    if (params instanceof GroupLayoutParams) {
                        GroupLayoutParams p = (GroupLayoutParams) params;
                        p.setLayout(width, fullHeight, top);
                        p.bounds.left = bounds.left;
                        p.bounds.right = bounds.right;
                        p.bounds.top = bounds.top + bounds.height() * i / count;
                        p.bounds.bottom = p.bounds.top + bounds.height() / count;
                        measureChild(child, width, fullHeight);
                        top += fullHeight;
                    }
                }
            }
        }
    }
    
    /**
     * Holds a section's place in the stacked list and its slice of the guide bar; onMeasure fills
     * it through setLayout and onLayout reads it.
     */
    public static class GroupLayoutParams extends ViewGroup.MarginLayoutParams {
        private int left;
        private int top;
        private int right;
        private int bottom;
        public Rect bounds = new Rect();

        public GroupLayoutParams() {
            super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        
        /**
         * Sections always span the full width from x 0; t is the running top passed in from
         * onMeasure.
         */
        public void setLayout(int w, int h, int t) {
            width = w;
            height = h;
            left = 0;
            right = left + width;
            top = t;
            bottom = top + height;
        }
    }

    /**
     * Keeps the given Rect object itself; onMeasure reads it on every pass.
     */
    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
    
    /**
     * Moves every section's keys at once but sets the shared leftMode flag only 310 ms later. It
     * then refreshes keys, lays out each section again and asks the parent to refresh, so the
     * parent must be a FastSearchView. Until the delay ends, touch tests and layouts still use the
     * old mode.
     */
    public void switchMode(final boolean left) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            SearchGroupView group = ((SearchGroupView)getChildAt(i));
            group.setKeyPosition(left);
        }
        
        postDelayed(new Runnable() {
            @Override
            public void run() {
                HabitChangeBar.leftMode = left;
                for (int i = 0; i < count; i++) {
                    SearchGroupView group = ((SearchGroupView)getChildAt(i));
                    group.refreshKeys();
                    group.onLayout(true, group.getLeft(), group.getTop(), group.getRight(), group.getBottom());
                }
                ((FastSearchView) getGLParent()).refreshLayout();
            }
        }, 310L);
    }

    /**
     * Toggles the tapped item's check mark and copies it into its ItemData and selectedItems.
     * Then, if a has-add section exists, it shows the new selection size there next to the
     * HAS_ADD_KEY string.
     */
    @Override
    public void onClick(GLView view) {
        FolderAddItemView itemView = (FolderAddItemView)view;
        itemView.setChecked(!itemView.isChecked());
        FolderAddItemView.ItemData data = (FolderAddItemView.ItemData)itemView.getItemInfo();
        data.checked = itemView.isChecked();
        if (data.checked) {
            selectedItems.add(data);
        } else {
            selectedItems.remove(data);
        }
        HasAddGroupView group = (HasAddGroupView)groupViews.get(HAS_ADD_KEY);
        if (group != null) {
            group.setTitleAndCount(HAS_ADD_KEY, selectedItems.size());
        }
    }

    /**
     * Empties only the key map; section views already added stay as children.
     */
    public void clearGroups() {
        groupViews.clear();
    }

    @Override
    public boolean isDropEnabled() {
        return false;
    }

    @Override
    public void onDrop(GLView source, DragListener.DragInfo dragInfo, boolean fromAllApp,
            boolean deleteTarget) {
        // Makes the dragged content visible again and dismisses the drag view unless the drop was
        // on a delete target. One analytics message is sent before that step and another after it.
        dragInfo.dragView.getContentView().setVisibility(View.VISIBLE);
        AnalyticsManager.getInstance().sendMessage(-1, 8, 1, null);
        if (!deleteTarget) {
            DragView v = dragInfo.dragView;
            if (v != null) {
                v.dismiss();
            }
        }
        AnalyticsManager.getInstance().sendMessage(2, 6, 1, null);
    }

    @Override
    public void onDragEnd() {
        
    }

    public void setDragController(DragController controller) {
        dragController = controller;
    }

    public List<FolderAddItemView.ItemData> getSelectedItems() {
        return selectedItems;
    }
    
}
