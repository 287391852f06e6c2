package com.ralsadex.launcherpro.common.store;

import com.ralsadex.launcherpro.LauncherProvider;
import com.ralsadex.launcherpro.data.item.ShortcutModel;
import com.ralsadex.settings.SettingStoreException;
import com.ralsadex.settings.SettingsInit;
import com.ralsadex.settings.SettingsInitException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The items placed on the workspace pages: a grid of COLUMNS x getRows() cells per page. Row 0 of
 * the first page holds the weather widget.
 */
public class ShortcutStore extends ItemStore<ShortcutModel> {
    public static final int COLUMNS = 4;
    /** Rows of a page, from the icon layout setting (fitRows). */
    private static volatile int rows = 5;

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

    public static int getRows() {
        return rows;
    }

    /** The rows the stored icon layout style gives ("5x4": 5 rows of 4), 5 when none is stored. */
    public static int readRows() {
        try {
            String type = SettingsInit.getPreferences().get("key_icon_layout_type");
            return type == null ? 5 : Integer.parseInt(type.substring(0, type.indexOf('x')));
        } catch (SettingsInitException | SettingStoreException e) {
            e.printStackTrace();
            return rows;
        }
    }

    /** Takes the stored rows; items that no longer fit move, in order, to the first free cells. */
    public synchronized void fitRows() {
        rows = readRows();
        List<ShortcutModel> out = new ArrayList<ShortcutModel>();
        for (ShortcutModel m : items.values()) {
            if (m.getCellY() + m.getSpanY() > rows) {
                out.add(m);
            }
        }
        Collections.sort(out, new Comparator<ShortcutModel>() {
            @Override
            public int compare(ShortcutModel a, ShortcutModel b) {
                int byScreen = Integer.compare(a.getScreen(), b.getScreen());
                int byRow = Integer.compare(a.getCellY(), b.getCellY());
                return byScreen != 0 ? byScreen : byRow != 0 ? byRow : Integer.compare(a.getCellX(), b.getCellX());
            }
        });
        for (ShortcutModel m : out) {
            m.setScreen(-1);
        }
        for (ShortcutModel m : out) {
            int[] cell = null;
            int screen = -1;
            while (cell == null) {
                cell = findCell(++screen, m.getSpanX(), m.getSpanY());
            }
            m.setScreen(screen);
            m.setCell(cell[0], cell[1]);
            update(m);
        }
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
        boolean[][] used = new boolean[COLUMNS][rows];
        if (screen == 0) {
            mark(used, 0, 0, COLUMNS, 1);
        }
        for (ShortcutModel m : items.values()) {
            if (m.getScreen() == screen) {
                mark(used, m.getCellX(), m.getCellY(), m.getSpanX(), m.getSpanY());
            }
        }
        for (int y = 0; y + spanY <= rows; y++) {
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
            int end = m.getScreen() * COLUMNS * rows + (m.getCellY() + m.getSpanY() - 1) * COLUMNS + m.getCellX() + m.getSpanX() - 1;
            last = Math.max(last, end);
        }
        int next = last + 1;
        model.setScreen(next / (COLUMNS * rows));
        model.setCell(next % COLUMNS, next % (COLUMNS * rows) / COLUMNS);
    }

    private static void mark(boolean[][] used, int x, int y, int spanX, int spanY) {
        for (int i = x; i < Math.min(COLUMNS, x + spanX); i++) {
            for (int j = y; j < Math.min(rows, y + spanY); j++) {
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
