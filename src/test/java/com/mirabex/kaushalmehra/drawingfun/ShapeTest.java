/*
 * Tests the shape_view preview with Robolectric on a fresh MainActivity per test. Each named shape
 * must draw in the set colour at known points on the 200 px preview. An empty name must leave the
 * area inside a 3 px border transparent. Touches sent to the window must reach the drawing view
 * beneath. The canvas calls paintBitmap, undo, redo, setErase, startNew and
 * setCanvasBackgroundColor must work on the preview as they do on the drawing view.
 */
package com.mirabex.kaushalmehra.drawingfun;

import static com.mirabex.kaushalmehra.drawingfun.DrawingViewTest.count;
import static com.mirabex.kaushalmehra.drawingfun.DrawingViewTest.solid;
import static com.mirabex.kaushalmehra.drawingfun.MainActivityTest.INK;
import static com.mirabex.kaushalmehra.drawingfun.MainActivityTest.drag;
import static com.mirabex.kaushalmehra.drawingfun.MainActivityTest.event;
import static com.mirabex.kaushalmehra.drawingfun.MainActivityTest.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapeTest {

    private MainActivity activity;
    private Shape shape;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shape = activity.findViewById(R.id.shape_view);
    }

    private void stroke(float x1, float y1, float x2, float y2) {
        // Only the start and end points reach onTouchEvent1 directly, skipping dispatchTouchEvent,
        // with no moves in between.
        shape.onTouchEvent1(event(MotionEvent.ACTION_DOWN, x1, y1));
        shape.onTouchEvent1(event(MotionEvent.ACTION_MOVE, x2, y2));
        shape.onTouchEvent1(event(MotionEvent.ACTION_UP, x2, y2));
    }

    @Test
    public void previewShowsTheShapeInsetInItsColour() {
        shape.setColor("#0000FF");
        // Each shape: a point on it, then a point off it, on the 200 px preview.
        Object[][] shapes = {
                {DrawingView.RECTANGLE, 50, 100, 100, 100},
                {DrawingView.TRIANGLE, 100, 53, 100, 100},
                {DrawingView.CIRCLE, 100, 50, 100, 100},
                {DrawingView.OVAL, 50, 100, 100, 100},
                {DrawingView.LINE, 100, 100, 50, 150},
                {DrawingView.LINE1, 100, 100, 50, 50},
        };
        for (Object[] entry : shapes) {
            String name = (String) entry[0];
            shape.setShape(name);
            Bitmap bitmap = render(shape);
            assertEquals(name, Color.BLUE, bitmap.getPixel((int) entry[1], (int) entry[2]));
            // The off point only has to be not blue, so the check holds whatever the preview's
            // background is.
            assertNotEquals(name, Color.BLUE, bitmap.getPixel((int) entry[3], (int) entry[4]));
        }

        shape.setShape("");
        Bitmap bitmap = render(shape);
        // Inside the box 3..196, every pixel must be fully transparent black (value 0), while (1,
        // 100) in the outer band must have some alpha.
        assertEquals(0, count(bitmap, 3, 3, 197, 197, c -> c != 0));
        assertTrue(Color.alpha(bitmap.getPixel(1, 100)) > 0);
    }

    @Test
    public void touchesPassThroughToTheCanvas() {
        DrawingView drawingView = activity.findViewById(R.id.drawing_view);
        int[] origin = new int[2];
        shape.getLocationInWindow(origin);
        // The drag goes to the decor view in window coordinates, so it reaches the drawing view
        // only if the preview lets it through. The check then reads the drawing view's own render.
        drag(activity.getWindow().getDecorView(), 20, origin[1] + 100, 180, origin[1] + 100);

        assertEquals(INK, render(drawingView).getPixel(100, 100));
    }

    @Test
    public void previewCanvasCallsWorkAsOnTheCanvas() {
        shape.setCanvasBackgroundColor(Color.WHITE);
        shape.paintBitmap(solid(200, 100, Color.RED), new Matrix());
        stroke(20, 100, 180, 100);
        Bitmap bitmap = render(shape);
        // The stroke runs across the middle of the red picture, so (30, 60) shows the picture and
        // (100, 100) shows ink.
        assertEquals(Color.RED, bitmap.getPixel(30, 60));
        assertEquals(INK, bitmap.getPixel(100, 100));

        shape.undo();
        // Undo must remove only the stroke, so the red picture shows through again.
        assertEquals(Color.RED, render(shape).getPixel(100, 100));
        shape.redo();
        assertEquals(INK, render(shape).getPixel(100, 100));

        shape.setErase(true);
        stroke(100, 80, 100, 120);
        shape.setErase(false);
        stroke(20, 170, 180, 170);
        bitmap = render(shape);
        // The erase stroke crosses (100, 100) and paints it with the white background, and the
        // later stroke at y = 170 comes back in INK.
        assertEquals(Color.WHITE, bitmap.getPixel(100, 100));
        assertEquals(INK, bitmap.getPixel(100, 170));

        shape.startNew();
        bitmap = render(shape);
        // startNew must clear both the picture and the strokes back to white.
        assertEquals(Color.WHITE, bitmap.getPixel(30, 60));
        assertEquals(Color.WHITE, bitmap.getPixel(50, 170));

        // After a background change, toggling the eraser must restore INK as the brush colour, not
        // yellow.
        shape.setCanvasBackgroundColor(Color.YELLOW);
        shape.setErase(true);
        shape.setErase(false);
        assertEquals(INK, shape.getColor());
    }
}
