package com.garrofen.javabook.widgets.swipeback;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * An Activity that closes itself when the user swipes right starting at the screen's left edge.
 */
public class SwipeBackActivity extends Activity {
    /**
     * -1 means no edge touch is in progress. A down at x 0 gives 0, which still counts.
     */
    private float downX = -1;
    private float downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch that starts within 24dp of the left edge can close the screen.
                downX = ev.getX() < 24 * density ? ev.getX() : -1;
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // The finger must travel 100dp to the right, and more than it drifted vertically.
                // At density 2, 201px right with 50px down closes the screen.
                boolean swiped = downX >= 0 && dx > 100 * density && dx > Math.abs(ev.getY() - downY);
                // Reset so that a later UP without an edge DOWN cannot close the screen.
                downX = -1;
                if (swiped) {
                    finish();
                    // The UP is consumed, so the views never receive it.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
