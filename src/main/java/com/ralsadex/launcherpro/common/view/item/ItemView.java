/*
 * Builds a GL cell view from an IconView above a one-line GLTextView and fills both from the
 * ItemInfo passed to bindItem. refreshView picks the title and icon with fallbacks, asking
 * AppDataManager for the app's icon when the info has none. onMeasure sets both children's top
 * margins on each pass, so the pair is stacked and, in a cell of exact height, centred.
 * dispatchDraw paints the badge count after the children so it lies over the icon; setBadge only
 * stores the count and invalidates.
 */
package com.ralsadex.launcherpro.common.view.item;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.graphics.engine.graphics.GLCanvas;
import com.graphics.engine.view.GLViewGroup;
import com.graphics.engine.widget.GLTextView;
import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.common.appdata.AppDataManager;
import com.ralsadex.launcherpro.common.view.celllayout.CellItem;
import com.ralsadex.launcherpro.model.app.AppInfo;

/**
 * An icon with its title below, showing one ItemInfo; an unread count is drawn as a badge on the
 * icon's corner.
 */
public class ItemView extends GLViewGroup implements CellItem {
    protected IconView iconView;
    protected GLTextView titleView;
    private ItemInfo itemInfo;
    /**
     * Unread count; zero or below draws no badge.
     */
    private int badge;
    /**
     * Pixel space between icon and title, also used as the top margin when the height is not
     * exact.
     */
    private int gap;
    /**
     * Both paints are made on the first badge draw and then kept, so badgeText's size stays fixed
     * at the icon height seen then.
     */
    private Paint badgePaint;
    private Paint badgeText;

    public ItemView(Context context) {
        super(context);
        init();
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Both sizes come from dimension resources in pixels; the icon is a square of
        // home_icon_size.
        int size = getResources().getDimensionPixelSize(R.dimen.home_icon_size);
        gap = getResources().getDimensionPixelSize(R.dimen.home_icon_title_gap);
        iconView = new IconView(getContext());
        addView(iconView, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        titleView = new GLTextView(getContext());
        TextView tv = titleView.getTextView();
        // One line, ellipsized at the end, so onMeasure can count a single line height for the
        // title.
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(12);
        titleView.setTextColor(Color.WHITE);
        titleView.showTextShadow();
        // The title spans the full width; its vertical place comes only from the top margin that
        // onMeasure writes.
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /** Centres icon and title in a cell of fixed height; otherwise they start at the top. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both children's params are cast to MarginLayoutParams, and their margins are written
        // before super.onMeasure so this same pass already uses them.
        MarginLayoutParams ip = (MarginLayoutParams) iconView.getLayoutParams();
        int content = ip.height + gap + titleView.getTextView().getLineHeight();
        int top = gap;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // Example: exact height 200, icon 96, gap 8 and line height 16 give content 120 and
            // top (200 - 120) / 2 = 40, so the title starts at 40 + 96 + 8 = 144; a cell shorter
            // than the content gets top 0.
            top = Math.max(0, (MeasureSpec.getSize(heightMeasureSpec) - content) / 2);
        }
        ip.topMargin = top;
        ((MarginLayoutParams) titleView.getLayoutParams()).topMargin = top + ip.height + gap;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the info and shows it at once; with a null info the views keep what they showed
     * before.
     */
    public void bindItem(ItemInfo info) {
        itemInfo = info;
        refreshView();
    }

    @Override
    public ItemInfo getItemInfo() {
        return itemInfo;
    }

    /** Shows the info's title (else label, else name) and icon (else its app's icon). */
    public void refreshView() {
        if (itemInfo == null) {
            return;
        }
        String title = itemInfo.getTitle();
        if (title == null) {
            // A null title falls back to the label, and a null label to the name, which may itself
            // be null.
            title = itemInfo.getLabel() != null ? itemInfo.getLabel() : itemInfo.getName();
        }
        titleView.setText(title);
        Drawable icon = itemInfo.getIcon();
        if (icon == null) {
            // The info has no icon, so the app with the same item id is looked up; with no app
            // found the icon stays null.
            AppInfo app = AppDataManager.getInstance().getAppByItemId(itemInfo.getItemId());
            icon = app != null ? app.getIcon() : null;
        }
        // With no icon at all, the drawable already in iconView stays in place.
        if (icon != null) {
            // Each view gets its own drawable: one drawable has one set of bounds.
            Drawable.ConstantState state = icon.getConstantState();
            // A drawable without a constant state cannot be copied and is shared as it is.
            iconView.setImageDrawable(state != null ? state.newDrawable(getResources()) : icon);
        }
        invalidate();
    }

    /**
     * Stores the count and redraws; whether it shows depends on shouldShowBadge at draw time.
     */
    public void setBadge(int count) {
        badge = count;
        invalidate();
    }

    /**
     * Defaults for hooks a subclass may override: not special, draggable, selectable and badged.
     */
    public boolean isSpecialItem() {
        return false;
    }

    protected boolean isDragDisabled() {
        return false;
    }

    public boolean isSelectable() {
        return true;
    }

    protected boolean shouldShowBadge() {
        return true;
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        super.dispatchDraw(canvas);
        // Example: an icon 100 px high gives radius 20, text size 25 and a centre 10 px in from
        // its right edge and 10 px below its top, so the circle reaches past the icon's corner.
        if (badge > 0 && shouldShowBadge()) {
            if (badgePaint == null) {
                badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                badgePaint.setColor(0xffe53935);
                badgeText = new Paint(Paint.ANTI_ALIAS_FLAG);
                badgeText.setColor(Color.WHITE);
                badgeText.setTextAlign(Paint.Align.CENTER);
                badgeText.setTextSize(iconView.getHeight() / 4f);
            }
            // Positions come from iconView's right and top edges inside this view.
            Canvas c = canvas.getCanvas();
            float r = iconView.getHeight() / 5f;
            float cx = iconView.getRight() - r / 2;
            float cy = iconView.getTop() + r / 2;
            c.drawCircle(cx, cy, r, badgePaint);
            // Counts above 99 show as 99+.
            String text = badge > 99 ? "99+" : String.valueOf(badge);
            // ascent is negative, so subtracting half of ascent plus descent from cy puts the
            // middle of the text on the circle's centre.
            c.drawText(text, cx, cy - (badgeText.ascent() + badgeText.descent()) / 2, badgeText);
        }
    }

    /** What an ItemView shows: an app, shortcut or folder item and where it sits. */
    public static class ItemInfo {
        /**
         * -1 until an id is set.
         */
        private long itemId = -1;
        private String title;
        private Intent intent;
        private Drawable icon;
        private long containerId;
        private int screenId;
        private int itemType;
        private ComponentName componentName;
        private String packageName;
        private String name;
        private String label;

        public ItemInfo() {
        }

        public long getItemId() {
            return itemId;
        }

        public void setItemId(long itemId) {
            this.itemId = itemId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public long getContainerId() {
            return containerId;
        }

        public void setContainerId(long containerId) {
            this.containerId = containerId;
        }

        public int getScreenId() {
            return screenId;
        }

        public void setScreenId(int screenId) {
            this.screenId = screenId;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public ComponentName getComponentName() {
            return componentName;
        }

        public void setComponentName(ComponentName componentName) {
            this.componentName = componentName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}
