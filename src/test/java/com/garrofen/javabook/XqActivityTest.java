/*
 * Robolectric tests of the detail screen XqActivity, of PictureViewActivity, PhotoView and
 * TextHighlighter. XqActivity turns the markup in its "content" extra into HTML on another thread
 * and loads the page into a WebView on the main thread, so loadedPage polls for it. The image test
 * goes from a list row to the detail page, then to the page's JavaScript interface and the picture
 * screen. pinchOut feeds a made-up two-finger gesture straight into a PhotoView.
 */
package com.garrofen.javabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrofen.javabook.utils.TextHighlighter;
import com.garrofen.javabook.widgets.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class XqActivityTest {

    /** Waits for the converting thread, then for the page it hands to the main thread. */
    private static String loadedPage(WebView webView) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, in which the main looper is idled each
        // time so that a load posted by the converting thread can run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
            if (page != null) {
                return page.data;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no page loaded");
    }

    @Test
    public void detailConvertsMarkupToHtml() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XqActivity.class)
                .putExtra("title", "Java进阶").putExtra("title_text", "问题")
                .putExtra("content", "[Keywords]a#<b>\r\n[code=java]int x;[/code][code=img]placeholder.png[/code][color=red]c[/color]d");
        XqActivity detail = Robolectric.buildActivity(XqActivity.class, intent).setup().get();
        assertEquals("Java进阶", ((TextView) detail.findViewById(R.id.main_title)).getText().toString());
        assertEquals("问题", ((TextView) detail.findViewById(R.id.xx_title)).getText().toString());
        assertEquals("<html><body>a&#60;b&#62;<br><p style=\"background-color: #589632;width: 100%\">int x;</p>"
                        + "<img src=\"file:///android_asset/placeholder.png\"/><font color=\"red\">c</font>d</body></html>",
                loadedPage(detail.findViewById(R.id.xx_web_id)));
        // The back icon finishes the detail screen.
        detail.findViewById(R.id.back_icon).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void tappedImageOpensInPictureViewWhoseBackCloses() throws Exception {
        // Position 1 is clicked because position 0 of a list is its header row, as XqqActivityTest
        // shows, and clicking a header starts nothing.
        XqqActivity list = XqqActivityTest.openList(R.id.java_advance);
        ((android.widget.ListView) list.findViewById(R.id.xqq_listview_id)).performItemClick(null, 1, 1);
        XqActivity detail = Robolectric.buildActivity(XqActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        WebView webView = detail.findViewById(R.id.xx_web_id);
        String page = loadedPage(webView);
        // The start skips the 10 characters of `<img src="` and the end stops just after ".png",
        // so src is the bare URL.
        String src = page.substring(page.indexOf("<img src=\"") + 10, page.indexOf(".png\"") + 4);
        // What the injected script does when the image is tapped.
        Object images = shadowOf(webView).getJavascriptInterface("imagelistner");
        Method openImage = images.getClass().getMethod("openImage", String.class);
        // setAccessible lets the reflective call go through even if the interface object's class
        // is not public.
        openImage.setAccessible(true);
        openImage.invoke(images, src);

        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PictureViewActivity.class.getName(), intent.getComponent().getClassName());
        // The picture screen receives the same asset URL that was found in the page.
        assertEquals("file:///android_asset/placeholder.png", intent.getStringExtra("imageUrl"));
        PictureViewActivity picture = Robolectric.buildActivity(PictureViewActivity.class, intent).setup().get();
        ImageView photo = picture.findViewById(R.id.photoview);
        // The image is loaded off the main thread, so the loop alternately advances the main
        // looper by 10 ms and sleeps until a drawable appears, for at most 500 rounds.
        for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertNotNull(photo.getDrawable());
        picture.findViewById(R.id.imb_back).performClick();
        assertTrue(picture.isFinishing());
    }

    private static void pinchOut(PhotoView view) {
        // One down time is shared by all five events, and event i is stamped 20 ms later than
        // event i−1.
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The two pointers get ids 0 and 1, since props[0] keeps the default id of 0.
        props[1].id = 1;
        // Each step keeps the fingers symmetric about x = 200 and widens the gap between them:
        // 100, 160, 240, 320, 400.
        float[][] xs = {{150, 250}, {120, 280}, {80, 320}, {40, 360}, {0, 400}};
        for (int step = 0; step < xs.length; step++) {
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = xs[step][0];
            coords[1].x = xs[step][1];
            // Both fingers stay at y = 150, so the focus remains at (200, 150).
            coords[0].y = coords[1].y = 150;
            // The first event says the second pointer, at index 1, went down, with the index
            // packed in by ACTION_POINTER_INDEX_SHIFT; the events after it are moves.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            view.onTouchEvent(MotionEvent.obtain(t, t + step * 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void photoViewZoomsOnlyAfterEnable() {
        PhotoView view = new PhotoView(RuntimeEnvironment.getApplication(), null);
        view.setImageDrawable(new BitmapDrawable(view.getResources(), Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // The view is given a 400×400 size so that its image matrix is laid out.
        view.layout(0, 0, 400, 400);
        Matrix before = new Matrix(view.getImageMatrix());
        pinchOut(view);
        // Before enable() touches fall through to the plain ImageView, so the matrix must not
        // change.
        assertEquals(before, view.getImageMatrix());
        view.enable();
        pinchOut(view);
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        float[] start = new float[9];
        before.getValues(start);
        assertTrue(values[Matrix.MSCALE_X] > start[Matrix.MSCALE_X]);
        // Scaling about the focus x = 200 rather than 0 shifts the translation: postScale(s, s,
        // 200, 150) adds 200·(1−s) to it, for example −200 when s is 2.
        assertNotEquals(0f, values[Matrix.MTRANS_X] - start[Matrix.MTRANS_X], 0.001f);
    }

    @Test
    public void highlighterColoursTaggedSegmentsLineByLine() {
        TextView view = TextHighlighter.createTextView(RuntimeEnvironment.getApplication());
        TextHighlighter.appendHighlighted(view, "[Keywords]public# a#[String]s\r\n[Fields]f#[Comments]c#[Tags]t");
        // The input traced through: tags and '#' are dropped and each line gets "\r\n", so
        // "public" covers 0–6, " a" 6–8, "s" 8–9, "\r\n" 9–11, and on the second line "f", "c" and
        // "t" cover 11–12, 12–13 and 13–14.
        assertEquals("public as\r\nfct\r\n", view.getText().toString());
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Each row holds start, end and colour for one tagged segment, listed in text order; the
        // untagged " a" carries no span.
        int[][] expected = {{0, 6, 0xFF7F0055}, {8, 9, 0xFF2A00FF}, {11, 12, 0xFF0000C0}, {12, 13, 0xFF3F7F5F}, {13, 14, 0xFF6E9FBF}};
        assertEquals(expected.length, spans.length);
        for (int i = 0; i < spans.length; i++) {
            assertEquals(expected[i][0], text.getSpanStart(spans[i]));
            assertEquals(expected[i][1], text.getSpanEnd(spans[i]));
            assertEquals(expected[i][2], spans[i].getForegroundColor());
        }
    }
}
