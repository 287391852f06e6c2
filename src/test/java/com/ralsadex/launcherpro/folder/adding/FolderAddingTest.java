/*
 * Robolectric tests of the folder's adding panel, reusing FolderTest's static helpers and its
 * start() fixture, so the panel opens with the folder's Beta and Alpha checked. group() flattens
 * each list section into a string of key titles and tile names for exact comparison. Private
 * fields of SearchGroupView are read by reflection to check the side guide's state. The first test
 * covers grouping, toggling, guide scrolling and paging after confirm. The second checks that
 * cancel and Back drop changes while confirm keeps them, both before and after a restart.
 */
package com.ralsadex.launcherpro.folder.adding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsadex.launcherpro.R;
import com.ralsadex.launcherpro.TestLauncher;
import com.ralsadex.launcherpro.appdrawer.fastsearch.SearchGroupView;
import com.ralsadex.launcherpro.appdrawer.fastsearch.SearchKeyView;
import com.ralsadex.launcherpro.indicator.IndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static com.ralsadex.launcherpro.folder.FolderTest.*;
import static org.junit.Assert.*;

/** The adding panel of a folder (Alpha and Beta) opened from its add cell. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class FolderAddingTest {
    /** A group as "leftKey:searchKey:tiles", a checked tile marked with '+'. */
    private static String group(View g) {
        StringBuilder b = new StringBuilder();
        // Children are walked in reverse, so the key views come out first as "leftKey:searchKey:";
        // every other child is taken to be a row of FolderAddItemView tiles, read in forward
        // order.
        for (int i = ((ViewGroup) g).getChildCount() - 1; i >= 0; i--) {
            View v = ((ViewGroup) g).getChildAt(i);
            if (v instanceof SearchKeyView) {
                b.append(((SearchKeyView) v).getTitle()).append(':');
            } else {
                for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                    FolderAddItemView t = (FolderAddItemView) ((ViewGroup) v).getChildAt(j);
                    b.append(t.getItemInfo().getName()).append(t.isChecked() ? "+" : "");
                }
            }
        }
        return b.toString();
    }

    @Test
    public void listToggleAndGuide() throws Exception {
        for (char l = 'D'; l <= 'Z'; l++) {
            TestLauncher.install("p." + l, l + "x");
        }
        // A name starting with a digit sorts into the "#" group, which comes last.
        TestLauncher.install("p.num", "1Password");
        // 120 Q apps make the Q group taller than the list itself.
        for (int i = 100; i < 220; i++) {
            TestLauncher.install("p.q" + i, "Qx" + i);
        }
        start();
        tap(item("Folder"));
        tap(addCell());
        ViewGroup panel = (ViewGroup) find(R.id.folder_add_list);
        AppListView list = (AppListView) panel.getChildAt(1);
        int n = list.getChildCount();
        // The first group lists the folder's current members, all checked, and its key shows their
        // count, 2.
        assertEquals("\u2713 2:\u2713:Beta+Alpha+", group(list.getChildAt(0)));
        assertEquals("C:C:Cat", group(list.getChildAt(1)));
        assertEquals("W:W:Wx\u5fae\u4fe1", group(list.getChildAt(n - 5)));
        assertEquals("#:#:1Password", group(list.getChildAt(n - 1)));
        View icon = ((ViewGroup) item(panel, "\u5fae\u4fe1").getChildAt(0)).getChildAt(0);
        assertNotNull(((ImageView) icon).getDrawable());
        View guide = panel.getChildAt(0);
        // The guide sits flush with the panel's right edge, is one key wide, and lines up with the
        // key column of each group.
        assertEquals(panel.getWidth(), guide.getRight());
        assertEquals(SearchGroupView.keyWidth, guide.getWidth());
        assertEquals(guide.getLeft(), ((ViewGroup) list.getChildAt(1)).getChildAt(1).getLeft());

        // Checking Cat raises the count to 3, yet Cat stays in its C group; unchecking Beta drops
        // the count back to 2.
        tap(item(panel, "Cat"));
        assertEquals("\u2713 3:\u2713:Beta+Alpha+", group(list.getChildAt(0)));
        tap(item(panel, "Beta"));
        assertEquals("\u2713 2:\u2713:BetaAlpha+", group(list.getChildAt(0)));
        assertEquals("C:C:Cat+", group(list.getChildAt(1)));

        // the guide slice of group 1 (C): its top is scrolled to in 300 ms, other keys hide
        int y = guide.getHeight() * 3 / (2 * n);
        float x = rect(guide).centerX();
        touch(MotionEvent.ACTION_DOWN, x, y, 0);
        int[] at = new int[25];
        // Twenty-five samples 16 ms apart cover 400 ms: at 160 ms the scroll is partway, at 288 ms
        // it is still short of 72, and by 336 ms it has reached 72.
        for (int i = 0; i < at.length; i++) {
            idle(16);
            at[i] = list.getScrollY();
        }
        assertTrue(at[9] > 0 && at[9] < 72 && at[17] < 72 && at[20] == 72);
        Field hidden = SearchGroupView.class.getDeclaredField("keysHidden");
        hidden.setAccessible(true);
        // Only the group under the finger keeps its keys; groups 0 and 2 hide theirs.
        assertEquals("true false true", hidden.get(list.getChildAt(0)) + " " + hidden.get(list.getChildAt(1)) + " " + hidden.get(list.getChildAt(2)));
        touch(MotionEvent.ACTION_UP, x, y, 20);
        list.scrollTo(0, 0);
        touch(MotionEvent.ACTION_DOWN, x, y, 400);
        assertEquals(0, list.getScrollY());
        // a group taller than the list is in view while it spans the list
        View q = null;
        for (int i = 0; i < n; i++) {
            // Keeps the last group whose key is Q; if there is none, q stays null and the next
            // line throws.
            q = group(list.getChildAt(i)).startsWith("Q:") ? list.getChildAt(i) : q;
        }
        // Centres the Q group on the list, so the group sticks out past both edges.
        list.scrollTo(0, q.getTop() + (q.getHeight() - list.getHeight()) / 2);
        // The test draws the list once before reading inView.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        Field inView = SearchGroupView.class.getDeclaredField("inView");
        inView.setAccessible(true);
        assertTrue(q.getHeight() > list.getHeight() && (boolean) inView.get(q));
        list.scrollTo(0, 0);
        // 11 cells: two pages
        for (char l = 'D'; l <= 'K'; l++) {
            tap(item(panel, l + "x"));
        }
        // Beta, Alpha and D to K make 10 items, plus the add cell, which fills more than one page.
        tap(find(R.id.folder_add_confirm));
        IndicatorView pages = (IndicatorView) find(R.id.folder_indicator);
        assertTrue(pages.isShown() && pages.getCount() == 2);
    }

    @Test
    public void confirmCancelAndBack() {
        start();
        tap(item("Folder"));
        toggle("Cat", "Alpha");
        // Confirm removes the panel; Cat is added and Alpha removed, leaving Beta then Cat.
        assertNull(find(R.id.folder_add_panel));
        assertEquals("Beta Cat null ", cells());
        tap(addCell());
        tap(item(find(R.id.folder_add_panel), "Beta"));
        // Cancel drops the pending Beta toggle, and Back does the same the second time.
        tap(find(R.id.folder_add_cancel));
        tap(addCell());
        tap(item(find(R.id.folder_add_panel), "Beta"));
        back(400);
        for (int i = 0; i < 2; i++) {
            // The removed Alpha sits at 1,2 and Cat, now inside the folder, is not on the
            // workspace; the second pass checks the same after a restart.
            assertEquals("1,2 1,1", where("Alpha") + " " + where("Folder"));
            assertNull(item("Cat"));
            tap(item("Folder"));
            assertNull(find(R.id.folder_add_panel));
            assertEquals("Beta Cat null ", cells());
            restart();
        }
    }
}
