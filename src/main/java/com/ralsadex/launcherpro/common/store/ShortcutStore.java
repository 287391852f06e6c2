package com.ralsadex.launcherpro.common.store;

import com.ralsadex.launcherpro.LauncherProvider;
import com.ralsadex.launcherpro.data.item.ShortcutModel;

/**
 * The items placed on the workspace pages: a grid of COLUMNS x ROWS cells per page. Row 0 of the
 * first page holds the weather widget.
 */
public class ShortcutStore extends ItemStore<ShortcutModel> {
    public static final int COLUMNS = 4;
    public static final int ROWS = 5;

    private static ShortcutStore instance;

    public static synchronized ShortcutStore getInstance() {
        if (instance == null) {
            instance = new ShortcutStore();
        }
        return instance;
    }

    @Override
    protected ShortcutModel newModel() {
        return new ShortcutModel();
    }

    @Override
    protected String selection() {
        return "container=?";
    }

    @Override
    protected String[] selectionArgs() {
        return new String[]{String.valueOf(LauncherProvider.CONTAINER_DESKTOP)};
    }

    public ShortcutModel getShortcut(long id) {
        return get(id);
    }

    public void updateShortcut(ShortcutModel model) {
        update(model);
    }

    /** Number of pages the items use, at least one. */
    public synchronized int getPageCount() {
        int pages = 1;
        for (ShortcutModel m : items.values()) {
            pages = Math.max(pages, m.getScreen() + 1);
        }
        return pages;
    }

    /** The first free cell block of spanX x spanY on the page, as {x, y}, or null when full. */
    public synchronized int[] findCell(int screen, int spanX, int spanY) {
        boolean[][] used = new boolean[COLUMNS][ROWS];
        if (screen == 0) {
            mark(used, 0, 0, COLUMNS, 1);
        }
        for (ShortcutModel m : items.values()) {
            if (m.getScreen() == screen) {
                mark(used, m.getCellX(), m.getCellY(), m.getSpanX(), m.getSpanY());
            }
        }
        for (int y = 0; y + spanY <= ROWS; y++) {
            for (int x = 0; x + spanX <= COLUMNS; x++) {
                if (isFree(used, x, y, spanX, spanY)) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

    /** Whether no item but the one with ignoreId covers the cell (row 0 of page 0 is never free). */
    public synchronized boolean isCellFree(int screen, int x, int y, long ignoreId) {
        if (screen == 0 && y == 0) {
            return false;
        }
        for (ShortcutModel m : items.values()) {
            if (m.getId() != ignoreId && m.getScreen() == screen && x >= m.getCellX() && x < m.getCellX() + m.getSpanX()
                    && y >= m.getCellY() && y < m.getCellY() + m.getSpanY()) {
                return false;
            }
        }
        return true;
    }

    /** Places the model in the cell after the last used one (a new page when the last is full). */
    public synchronized void placeAtEnd(ShortcutModel model) {
        int last = COLUMNS - 1;
        for (ShortcutModel m : items.values()) {
            int end = m.getScreen() * COLUMNS * ROWS + (m.getCellY() + m.getSpanY() - 1) * COLUMNS + m.getCellX() + m.getSpanX() - 1;
            last = Math.max(last, end);
        }
        int next = last + 1;
        model.setScreen(next / (COLUMNS * ROWS));
        model.setCell(next % COLUMNS, next % (COLUMNS * ROWS) / COLUMNS);
    }

    private static void mark(boolean[][] used, int x, int y, int spanX, int spanY) {
        for (int i = x; i < Math.min(COLUMNS, x + spanX); i++) {
            for (int j = y; j < Math.min(ROWS, y + spanY); j++) {
                used[i][j] = true;
            }
        }
    }

    private static boolean isFree(boolean[][] used, int x, int y, int spanX, int spanY) {
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                if (used[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }
}
