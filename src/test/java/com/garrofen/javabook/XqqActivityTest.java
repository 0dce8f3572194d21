/*
 * Robolectric tests of the question list XqqActivity. They cover the header row and the numbering,
 * item clicks, the home and back icons, search filtering, the notice shown when the database can't
 * be opened, and closing by swipe. openList and swipe are package-visible so that XqActivityTest
 * can reuse them.
 */
package com.garrofen.javabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class XqqActivityTest {

    /** Opens the list as the home screen does, after the home screen has copied the database. */
    static XqqActivity openList(int tile) {
        // Starting MainActivity first copies the database to the place where the list opens it;
        // databaseThatCannotBeOpenedShowsNotice shows what happens without that step.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tile).performClick();
        // The list is built from the tile's own intent, so it gets the title and table extras
        // exactly as the app sends them.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(XqqActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsHeaderAndNumbersQuestionsAndOpensOnlyQuestions() {
        XqqActivity list = openList(R.id.java_basic);
        assertEquals("Java基础", ((TextView) list.findViewById(R.id.main_title)).getText().toString());
        ListView listView = list.findViewById(R.id.xqq_listview_id);
        ListAdapter adapter = listView.getAdapter();
        // Four rows: the header "基础语法" at position 0 and three questions at positions 1–3,
        // numbered 1–3.
        assertEquals(4, adapter.getCount());
        assertEquals("基础语法", text(adapter.getView(0, null, listView), R.id.xx_title));
        View first = adapter.getView(1, null, listView);
        assertEquals("1", text(first, R.id.xq_number));
        assertEquals("Java有哪些基本数据类型？", text(first, R.id.xq_text));
        assertEquals("3", text(adapter.getView(3, null, listView), R.id.xq_number));

        // Clicking the header starts nothing; position 2 is the second question and opens
        // XqActivity.
        listView.performItemClick(null, 0, 0);
        assertNull(shadowOf(list).getNextStartedActivity());
        listView.performItemClick(null, 2, 2);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(XqActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Java基础", detail.getStringExtra("title"));
        assertEquals("== 和 equals 有什么区别？", detail.getStringExtra("title_text"));
        // The content is passed on as raw markup, and the conversion is left to the detail screen.
        assertTrue(detail.getStringExtra("content").contains("[code=java]"));

        list.findViewById(R.id.home_icon).performClick();
        Intent home = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flag is masked out, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(list.isFinishing());
    }

    @Test
    public void searchFiltersByTitleAndClearingShowsAll() {
        XqqActivity list = openList(R.id.java_advance);
        ListView listView = list.findViewById(R.id.xqq_listview_id);
        EditText search = list.findViewById(R.id.search);
        // The count is read straight after setText, so filtering has to take effect at once;
        // "HashMap" matches a single title.
        search.setText("HashMap");
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("HashMap 的结构是怎样的？", text(listView.getAdapter().getView(0, null, listView), R.id.xq_text));
        search.setText("");
        // An empty query brings back all three rows.
        assertEquals(3, listView.getAdapter().getCount());
        list.findViewById(R.id.back_icon).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void databaseThatCannotBeOpenedShowsNotice() {
        // Without the home screen no database folder exists, so the open fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XqqActivity.class)
                .putExtra("title", "Java基础").putExtra("table", "java_basic");
        XqqActivity list = Robolectric.buildActivity(XqqActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The notice is titled "提示", and its positive button only dismisses it, leaving the list
        // open.
        assertTrue(dialog.isShowing());
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(list.isFinishing());
    }

    /**
     * A down, a move halfway and an up, with y drifting only 10 px, so the horizontal distance
     * dominates.
     */
    static void swipe(android.app.Activity activity, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 205, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 210, 0));
    }

    @Test
    public void swipeRightFromLeftEdgeClosesTheList() {
        XqqActivity list = openList(R.id.database);
        // Both swipes move at least 150 px to the right, but the one from x = 150 leaves the list
        // open, while the one from x = 5, near the left edge, closes it.
        swipe(list, 150, 300);
        assertFalse(list.isFinishing());
        swipe(list, 5, 300);
        assertTrue(list.isFinishing());
    }
}
