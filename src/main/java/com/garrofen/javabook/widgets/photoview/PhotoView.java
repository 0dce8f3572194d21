package com.garrofen.javabook.widgets.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that, once enable() is called, zooms its image by pinching, about the fingers'
 * focus. Before that it is a plain ImageView.
 */
public class PhotoView extends ImageView {
    private ScaleGestureDetector scaleDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calling this again replaces the detector. Until the first call, touches go to ImageView.
     */
    public void enable() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The first pinch starts from the image as the scale type shows it.
                Matrix matrix = new Matrix(getImageMatrix());
                // setImageMatrix only takes effect under MATRIX; other scale types work out their
                // own matrix.
                setScaleType(ScaleType.MATRIX);
                // Scaling about the focus keeps the point between the fingers still: a factor of 2
                // at focus x 200 maps x 100 to 0.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Once enabled, every touch is consumed here, so ImageView's own click handling no longer
        // runs.
        return true;
    }
}
