// Stand-in for the maker's theme SDK: icon and app-type answers. With no theme applied, icons
// are the apps' own and defaults come from the PackageManager.
package com.ralsadex.hawk.ts.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SdkConfig {

    private final Context mContext;

    SdkConfig(Context context) {
        mContext = context;
    }

    public Drawable getThemedIcon(Drawable defIcon, ComponentName cn) {
        return defIcon;
    }

    public Bitmap getThemedBitmap(Bitmap bitmap) {
        return bitmap;
    }

    public Drawable getDefaultIcon() {
        return mContext.getPackageManager().getDefaultActivityIcon();
    }

    /** A plain grey square of the system app icon size, shown while an icon loads. */
    public Drawable getPlaceholderIcon() {
        int size = getIconSize();
        ShapeDrawable d = new ShapeDrawable(new RectShape());
        d.getPaint().setColor(Color.GRAY);
        d.setIntrinsicWidth(size);
        d.setIntrinsicHeight(size);
        return d;
    }

    /** The default icon encoded as PNG; the caller closes the stream. */
    public InputStream openIconStream() {
        int size = getIconSize();
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Drawable icon = getDefaultIcon();
        icon.setBounds(0, 0, size, size);
        icon.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * The AppType key of the component's package when that package handles the type's intent
     * (e.g. ACTION_DIAL for the dialer), else null.
     */
    public String getAppType(ComponentName cn) {
        PackageManager pm = mContext.getPackageManager();
        for (AppType type : AppType.values()) {
            Intent intent = getTypeIntent(type);
            intent.setPackage(cn.getPackageName());
            if (!pm.queryIntentActivities(intent, 0).isEmpty()) {
                return type.getKey();
            }
        }
        return null;
    }

    public int getTitleColor() {
        return Color.WHITE;
    }

    private static Intent getTypeIntent(AppType type) {
        switch (type) {
            case DIALER:
                return new Intent(Intent.ACTION_DIAL);
            case MMS:
                return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            case CONTACTS:
                return new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
            case CAMERA:
                return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            default:
                return new Intent(Settings.ACTION_SETTINGS);
        }
    }

    private int getIconSize() {
        return mContext.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
    }
}
