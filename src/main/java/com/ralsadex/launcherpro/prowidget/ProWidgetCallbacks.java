package com.ralsadex.launcherpro.prowidget;

import android.os.Bundle;

import com.graphics.engine.view.GLView;

/**
 * What the launcher asks of a widget it hosts: its views, lifecycle, theme and screen events.
 */
public interface ProWidgetCallbacks {

	int getVersion();

	GLView getContentView();

	/** A view kept when the content is released, or null. */
	GLView getKeepView();

	void setWidgetCallback(WidgetCallback cb);

	void onStart(Bundle data);

	void onStop();

	void onDelete();

	void onRemove();

	boolean onApplyTheme(Bundle data);

	void onEnter();

	void onLeave();

	boolean onActivate(boolean animate, Bundle data);

	boolean onDeactivate(boolean animate, Bundle data);

	void onClearMemory();

	void onEnableInvalidate();

	void onDisableInvalidate();

	int getBackgroundAnimationType();

	boolean isSupportDisableInvalidate();

	Object action(int key, int param, boolean isNew, Object... data);
}
