/*
 * Provides the touch and render helpers that all the Robolectric tests share, and checks that the
 * main screen starts and draws a pen stroke. event builds a single-pointer MotionEvent stamped
 * with the current uptime, and touch sends it through the view's normal dispatch. drag chains one
 * down, ten moves and one up, and render draws the view into a fresh ARGB bitmap so tests can read
 * pixels. DrawingViewTest and ShapeTest import these helpers and INK statically, so changing a
 * signature affects both.
 */
package com.mirabex.kaushalmehra.drawingfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The brush colour a drawing starts with. */
    static final int INK = Color.parseColor("#FF660000");

    static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and meta state is 0.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(event(action, x, y));
    }

    /** Drags one finger from (x1, y1) to (x2, y2) in ten steps. */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            // Move i lands at fraction i / 10 of the way, so 40 to 280 gives x = 64, 88, …, 280.
            // The last move already reaches the end point before the up.
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    static Bitmap render(View view) {
        // The bitmap takes the view's laid-out size, so the view must be measured and laid out
        // before this is called. draw runs the full draw pass, background included.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void startsAndDrawsAPenStroke() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawingView drawingView = activity.findViewById(R.id.drawing_view);
        // On start the reset control is hidden and the shape preview is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.reset_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shape_view).getVisibility());

        drag(drawingView, 40, 300, 280, 300);

        Bitmap bitmap = render(drawingView);
        assertEquals(INK, bitmap.getPixel(160, 300));
        assertEquals(Color.WHITE, bitmap.getPixel(160, 360));
        // The pixel 60 px above the line only has to differ from INK, not be white.
        assertNotEquals(INK, bitmap.getPixel(160, 240));
    }
}
