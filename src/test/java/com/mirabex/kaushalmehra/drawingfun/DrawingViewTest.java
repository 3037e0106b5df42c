/*
 * Robolectric tests for DrawingView, each run on a fresh MainActivity built in start. They cover
 * brush colour, size and style, line mode, the eraser, undo and redo, clearing, pinch zoom and
 * two-finger pan, fill mode, imported pictures, shapes, capture, raw touch handling and both flood
 * fills. Each test drives the view with synthetic MotionEvents through dispatchTouchEvent, renders
 * it into a bitmap with the MainActivityTest helpers, and checks single pixels or counts of them.
 * twoFingers builds multi-touch sequences, which pinch and pan turn into zoom and pan gestures.
 * ShapeTest also reuses count and solid.
 */
package com.mirabex.kaushalmehra.drawingfun;

import static com.mirabex.kaushalmehra.drawingfun.MainActivityTest.drag;
import static com.mirabex.kaushalmehra.drawingfun.MainActivityTest.INK;
import static com.mirabex.kaushalmehra.drawingfun.MainActivityTest.event;
import static com.mirabex.kaushalmehra.drawingfun.MainActivityTest.render;
import static com.mirabex.kaushalmehra.drawingfun.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawingViewTest {

    private MainActivity activity;
    private DrawingView view;
    private View resetView;

    @Before
    public void start() {
        // A new activity for every test means the view starts with no strokes, brush size 10 and
        // the INK colour, so no state carries across tests.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        view = activity.findViewById(R.id.drawing_view);
        resetView = activity.findViewById(R.id.reset_view);
    }

    /** Counts the pixels in [x0, x1) x [y0, y1) whose colour passes the test. */
    static int count(Bitmap bitmap, int x0, int y0, int x1, int y1, IntPredicate colour) {
        // Every pixel in the half-open box is tested, so x1 = x0 + 1 scans one column; (160, 150,
        // 161, 250) reads 100 pixels down x = 160.
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                n += colour.test(bitmap.getPixel(x, y)) ? 1 : 0;
            }
        }
        return n;
    }

    /** The mean x of the ink in row y. */
    private float inkX(int y) {
        Bitmap bitmap = render(view);
        float sum = 0;
        int n = 0;
        // Only exact INK pixels count, so antialiased edge pixels are left out of the mean.
        for (int x = 20; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, y) == INK) {
                sum += x;
                n++;
            }
        }
        // Float division: a row with no ink gives 0 / 0 = NaN, which fails any assertEquals with a
        // delta.
        return sum / n;
    }

    /** A two-finger gesture: each step is {x0, y0, x1, y1}; the first puts both down, the last lifts both. */
    private void twoFingers(float[]... steps) {
        // Pointer ids 0 and 1 stay the same on every event, so the view can match each finger from
        // one move to the next.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // The first finger goes down alone as a plain single-pointer ACTION_DOWN at the first
        // step's first point.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, steps[0][0], steps[0][1]));
        // Pointer down and up events carry the changing pointer's index in the bits above
        // ACTION_POINTER_INDEX_SHIFT; index 1 marks the second finger.
        int down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The loop runs steps.length + 1 times, and Math.min reuses the final step for the extra
        // pass. With three steps it sends pointer-down at steps[0], moves to steps[1] and
        // steps[2], then pointer-up at steps[2].
        for (int i = 0; i <= steps.length; i++) {
            float[] step = steps[Math.min(i, steps.length - 1)];
            int action = i == 0 ? down : i == steps.length ? up : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int p = 0; p < 2; p++) {
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = step[2 * p];
                coords[p].y = step[2 * p + 1];
            }
            long now = SystemClock.uptimeMillis();
            // The arguments after the coordinates are meta state 0, button state 0, precisions 1
            // and 1, device id 0, edge flags 0, source 0 and flags 0. The down time is the current
            // time, not the first finger's down time.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        float[] last = steps[steps.length - 1];
        // Lifts the remaining finger at the last step's first point, which ends the gesture.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, last[0], last[1]));
    }

    /** A vertical pinch about (160, 207) through the given finger spans. */
    private void pinch(float... spans) {
        float[][] steps = new float[spans.length][];
        for (int i = 0; i < spans.length; i++) {
            // The fingers sit half a span above and below the centre, so span 240 puts them at y =
            // 87 and y = 327.
            steps[i] = new float[] {160, 207 - spans[i] / 2, 160, 207 + spans[i] / 2};
        }
        twoFingers(steps);
    }

    /** Both fingers, 60 px apart at y = 200, move together by dx after a first move in place. */
    private void pan(float dx) {
        float[] start = {100, 200, 160, 200};
        // For dx = -40 the fingers end at x = 60 and 120, keeping their 60 px gap.
        twoFingers(start, start, new float[] {100 + dx, 200, 160 + dx, 200});
    }

    @Test
    public void colourGoesToTheNextStrokeAndABadStringLeavesIt() {
        view.setColor("#0000FF");
        drag(view, 40, 250, 280, 250);
        view.setColor(Color.GREEN);
        drag(view, 40, 350, 280, 350);

        Bitmap bitmap = render(view);
        assertEquals(Color.BLUE, bitmap.getPixel(160, 250));
        assertEquals(Color.GREEN, bitmap.getPixel(160, 350));
        assertEquals(Color.GREEN, view.getColor());
        // An unparsable string must throw IllegalArgumentException, and the next line checks that
        // green is still the colour.
        assertThrows(IllegalArgumentException.class, () -> view.setColor("not a colour"));
        assertEquals(Color.GREEN, view.getColor());
    }

    @Test
    public void brushSizeSetsTheNextStrokesThickness() {
        assertEquals(10, view.getBrushSize(), 0);
        assertEquals(10, view.getLastBrushSize(), 0);
        drag(view, 40, 200, 280, 200);
        view.setBrushSize(30);
        drag(view, 40, 320, 280, 320);

        Bitmap bitmap = render(view);
        // Counting ink down the single column x = 160 across each line measures the stroke's
        // thickness in pixels. The ranges allow for edge rounding: size 10 gives 8..11 and size 30
        // gives 28..31.
        int thin = count(bitmap, 160, 150, 161, 250, c -> c == INK);
        int thick = count(bitmap, 160, 270, 161, 370, c -> c == INK);
        assertTrue("thin " + thin, thin >= 8 && thin <= 11);
        assertTrue("thick " + thick, thick >= 28 && thick <= 31);

        // setLastBrushSize is expected to change the current brush size as well as the last one.
        view.setLastBrushSize(30);
        assertEquals(30, view.getBrushSize(), 0);
        assertEquals(30, view.getLastBrushSize(), 0);
    }

    @Test
    public void sprayScattersDotsAndGlowAddsAHalo() {
        view.setBrushStyle(DrawingView.SPRAY);
        drag(view, 60, 150, 260, 150);
        view.setBrushStyle(DrawingView.GLOWING);
        drag(view, 60, 300, 260, 300);
        view.setBrushStyle(DrawingView.PEN);
        drag(view, 60, 380, 260, 380);

        Bitmap bitmap = render(view);
        IntPredicate painted = c -> c != Color.WHITE;
        // The spray band 6..39 px below the line must hold more than 10 painted pixels. Row 150
        // itself is 200 px wide but must have fewer than 150 painted, so the dots scatter rather
        // than form a solid line.
        assertTrue(count(bitmap, 60, 156, 260, 190, painted) > 10);
        assertTrue(count(bitmap, 60, 150, 260, 151, painted) < 150);
        assertEquals(INK, bitmap.getPixel(160, 300));
        // The glow stroke must colour a pixel 9 px below its line, while the plain pen line at 380
        // leaves the same offset white, so the halo reaches past a normal stroke.
        assertNotEquals(Color.WHITE, bitmap.getPixel(160, 309));
        assertEquals(Color.WHITE, bitmap.getPixel(160, 389));
    }

    @Test
    public void lineModeKeepsOneStraightLine() {
        // smoothStrokes is set directly as a field. With it on, only the straight line from the
        // down point (60, 240) to the up point (260, 380) should remain. At x = 160 that line is
        // at y = 240 + 140 × 100 / 200 = 310, and the earlier move points (160, 240) and (260,
        // 310) are off it.
        view.smoothStrokes = true;
        touch(view, MotionEvent.ACTION_DOWN, 60, 240);
        touch(view, MotionEvent.ACTION_MOVE, 160, 240);
        touch(view, MotionEvent.ACTION_MOVE, 260, 240);
        touch(view, MotionEvent.ACTION_MOVE, 260, 310);
        touch(view, MotionEvent.ACTION_UP, 260, 380);

        Bitmap bitmap = render(view);
        assertEquals(INK, bitmap.getPixel(160, 310));
        assertEquals(Color.WHITE, bitmap.getPixel(160, 240));
        assertEquals(Color.WHITE, bitmap.getPixel(260, 310));

        pinch(200, 240, 360);
        // After one 1.5x pinch, the box x 170..234, y 30..74 must show no ink.
        assertEquals(0, count(render(view), 170, 30, 235, 75, c -> c == INK));
    }

    @Test
    public void eraserPaintsTheBackgroundAndGivesTheColourBack() {
        view.setColor(Color.RED);
        drag(view, 40, 300, 280, 300);
        view.setErase(true);
        drag(view, 160, 250, 160, 350);
        view.setErase(false);
        drag(view, 40, 380, 280, 380);

        Bitmap bitmap = render(view);
        // The eraser paints the background colour over the red line, but only where it crossed, so
        // (100, 300) stays red.
        assertEquals(Color.WHITE, bitmap.getPixel(160, 300));
        assertEquals(Color.RED, bitmap.getPixel(100, 300));
        // Turning erase off must hand red back as the brush colour, and the next stroke draws in
        // red.
        assertEquals(Color.RED, view.getColor());
        assertEquals(Color.RED, bitmap.getPixel(160, 380));

        // Even after the background changes, toggling the eraser must still restore red rather
        // than the new yellow.
        view.setCanvasBackgroundColor(Color.YELLOW);
        view.setErase(true);
        view.setErase(false);
        assertEquals(Color.RED, view.getColor());
    }

    @Test
    public void undoAndRedoMoveTheLastStroke() {
        // An undo with nothing drawn must neither throw nor affect the strokes drawn afterwards.
        view.undo();
        drag(view, 40, 250, 280, 250);
        drag(view, 40, 350, 280, 350);

        view.undo();
        Bitmap bitmap = render(view);
        assertEquals(INK, bitmap.getPixel(160, 250));
        assertEquals(Color.WHITE, bitmap.getPixel(160, 350));

        view.redo();
        assertEquals(INK, render(view).getPixel(160, 350));
    }

    @Test
    public void startNewClearsStrokesAndPicture() {
        view.paintBitmap(solid(200, 100, Color.RED), new Matrix());
        drag(view, 40, 300, 280, 300);

        // startNew must remove both the imported picture and the stroke, leaving only the white
        // background.
        view.startNew();
        Bitmap bitmap = render(view);
        assertEquals(Color.WHITE, bitmap.getPixel(160, 207));
        assertEquals(Color.WHITE, bitmap.getPixel(160, 300));
    }

    @Test
    public void pinchZoomsWithinOneToFiveAndResetGoesBack() {
        drag(view, 40, 300, 280, 300);
        TextView zoomFactor = activity.findViewById(R.id.zoom_factor);

        // One pinch through spans 200, 240 and 360 must show the reset control and the label
        // x1.50. Three more pinches must stop at the x5.00 cap.
        pinch(200, 240, 360);
        assertEquals(View.VISIBLE, resetView.getVisibility());
        assertEquals("x1.50", zoomFactor.getText().toString());
        for (int i = 0; i < 3; i++) {
            pinch(200, 240, 360);
        }
        assertEquals("x5.00", zoomFactor.getText().toString());

        resetView.performClick();
        assertEquals(View.GONE, resetView.getVisibility());
        // After reset, a pinch that closes the fingers must not zoom below 1, so the reset control
        // stays hidden and the stroke is back at (160, 300).
        pinch(360, 320, 200);
        assertEquals(View.GONE, resetView.getVisibility());
        assertEquals(INK, render(view).getPixel(160, 300));
    }

    @Test
    public void twoFingersPanOnlyWhileZoomed() {
        drag(view, 160, 60, 160, 380);
        pinch(200, 240, 360);
        float zoomed = inkX(200);
        // Zoomed once, the vertical line drawn at x = 160 is expected to show near x = 240, within
        // 2 px.
        assertEquals(240, zoomed, 2);

        pan(-40);
        assertEquals(zoomed - 40, inkX(200), 1);

        resetView.performClick();
        pan(-40);
        assertEquals(160, inkX(200), 1);
    }

    @Test
    public void fillPaintsTheEnclosedRegionAndRefusesPinch() {
        // Per the frame rule in the shape test below, margins 10 and 50 with 300 and 330 give a
        // frame of (10, 50, 310, 380). Less 105 px on each side, that leaves a rectangle from
        // (115, 155) to (205, 275). So (115, 215) is on its left edge, (160, 215) and (130, 165)
        // are inside, and (60, 215) and (160, 300) are outside.
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) activity.findViewById(R.id.shape_view).getLayoutParams();
        frame.leftMargin = 10;
        frame.topMargin = 50;
        view.setShape(DrawingView.RECTANGLE);
        view.addShapeToDrawView(frame, 300, 330);
        int green = Color.parseColor("#00AA00");
        view.setColor("#00AA00");
        view.setFill(true);
        // Fill acts on a tap, a down and an up at the same point inside the rectangle.
        touch(view, MotionEvent.ACTION_DOWN, 160, 215);
        touch(view, MotionEvent.ACTION_UP, 160, 215);

        Bitmap bitmap = render(view);
        assertEquals(green, bitmap.getPixel(160, 215));
        assertEquals(green, bitmap.getPixel(130, 165));
        assertEquals(INK, bitmap.getPixel(115, 215));
        assertEquals(Color.WHITE, bitmap.getPixel(60, 215));
        assertEquals(Color.WHITE, bitmap.getPixel(160, 300));

        // A single undo must remove the whole fill.
        view.undo();
        assertEquals(Color.WHITE, render(view).getPixel(160, 215));

        // In fill mode a pinch must not zoom. The reset control stays hidden and a toast gives the
        // refusal text.
        pinch(200, 240, 360);
        assertEquals(View.GONE, resetView.getVisibility());
        assertEquals("ZOOM IS DISABLED IN FILL COLOR MODE.", ShadowToast.getTextOfLatestToast());

        // Zoomed 1.5x in line mode, a tap inside the rectangle fills it where it is shown.
        view.setFill(false);
        pinch(200, 240, 360);
        view.setFill(true);
        view.smoothStrokes = true;
        touch(view, MotionEvent.ACTION_DOWN, 240, 180);
        touch(view, MotionEvent.ACTION_UP, 240, 180);
        bitmap = render(view);
        assertEquals(green, bitmap.getPixel(240, 180));
        // A point outside the zoomed rectangle must stay white, so the fill stays inside the
        // shape.
        assertEquals(Color.WHITE, bitmap.getPixel(100, 390));
    }

    @Test
    public void importedPictureIsFittedAndCentredBelowStrokes() {
        view.paintBitmap(solid(200, 100, Color.RED), new Matrix());
        drag(view, 40, 207, 280, 207);

        Bitmap bitmap = render(view);
        // The checks expect the 200 x 100 picture scaled to 160 px tall and centred, so its top is
        // half the leftover height. Pixels 2 px inside its top and bottom edges are red, and
        // pixels 3 px outside are white.
        int top = (view.getHeight() - 160) / 2;
        assertEquals(Color.RED, bitmap.getPixel(20, top + 2));
        assertEquals(Color.RED, bitmap.getPixel(300, top + 157));
        assertEquals(Color.WHITE, bitmap.getPixel(160, top - 3));
        assertEquals(Color.WHITE, bitmap.getPixel(160, top + 163));
        // The stroke drawn after the import must show on top of the picture.
        assertEquals(INK, bitmap.getPixel(160, 207));
    }

    @Test
    public void eachShapeIsOneStrokeInsideTheFrame() {
        RelativeLayout.LayoutParams frame = new RelativeLayout.LayoutParams(0, 0);
        frame.leftMargin = 15;
        frame.topMargin = 15;
        view.setColor(Color.BLUE);
        // The frame (15, 15, 305, 345) less 105 px each side leaves the box (120, 120, 200, 240).
        Object[][] shapes = {
                {DrawingView.RECTANGLE, 120, 180, 160, 180},
                {DrawingView.TRIANGLE, 160, 123, 160, 200},
                {DrawingView.CIRCLE, 160, 140, 160, 180},
                {DrawingView.OVAL, 120, 180, 160, 180},
                {DrawingView.LINE, 160, 180, 120, 240},
                {DrawingView.LINE1, 160, 180, 120, 120},
        };
        // Each shape is added, checked at a point on it and a point off it, then undone. A single
        // undo must clear it before the next shape is tried.
        for (Object[] shape : shapes) {
            String name = (String) shape[0];
            view.setShape(name);
            view.preparePath();
            view.addShapeToDrawView(frame, 290, 330);
            Bitmap bitmap = render(view);
            assertEquals(name, Color.BLUE, bitmap.getPixel((int) shape[1], (int) shape[2]));
            assertEquals(name, Color.WHITE, bitmap.getPixel((int) shape[3], (int) shape[4]));
            view.undo();
            assertEquals(name, Color.WHITE, render(view).getPixel((int) shape[1], (int) shape[2]));
        }

        // Redo brings back the last undone shape, LINE1. Adding the unknown name "star" and then
        // undoing must still leave LINE1's blue at (160, 180).
        view.redo();
        view.setShape("star");
        view.preparePath();
        view.addShapeToDrawView(frame, 290, 330);
        view.undo();
        assertEquals(Color.BLUE, render(view).getPixel(160, 180));
    }

    @Test
    public void captureCopiesTheView() {
        drag(view, 40, 300, 280, 300);

        // getViewBitmap is static and must return a bitmap the size of the view that holds its
        // current drawing.
        Bitmap bitmap = DrawingView.getViewBitmap(view);
        assertEquals(view.getWidth(), bitmap.getWidth());
        assertEquals(view.getHeight(), bitmap.getHeight());
        assertEquals(INK, bitmap.getPixel(160, 300));
        assertEquals(Color.WHITE, bitmap.getPixel(160, 200));
    }

    @Test
    public void rawStrokesDrawAtTheirCoordinates() {
        // onTouchEvent1 is called directly, not through dispatch. It must return true for down,
        // move and up and false for cancel, and the stroke must land at the events' own
        // coordinates.
        assertTrue(view.onTouchEvent1(event(MotionEvent.ACTION_DOWN, 40, 300)));
        assertTrue(view.onTouchEvent1(event(MotionEvent.ACTION_MOVE, 280, 300)));
        assertTrue(view.onTouchEvent1(event(MotionEvent.ACTION_UP, 280, 300)));
        assertFalse(view.onTouchEvent1(event(MotionEvent.ACTION_CANCEL, 280, 300)));

        assertEquals(INK, render(view).getPixel(160, 300));
    }

    @Test
    public void floodFillsRecolourOneSideOfALine() {
        Bitmap slow = split();
        // The slow fill starts below the black row at (10, 40) and turns white to red. All 24 rows
        // from 26 to 49 must turn red while the 25 rows above stay white, so the black row stops
        // the fill.
        view.floodFill(slow, new Point(10, 40), Color.WHITE, Color.RED);
        assertEquals(50 * 24, count(slow, 0, 26, 50, 50, c -> c == Color.RED));
        assertEquals(50 * 25, count(slow, 0, 0, 50, 25, c -> c == Color.WHITE));

        Bitmap fast = split();
        // The fast fill starts above the line and must recolour only rows 0..24.
        view.floodFillFast(fast, new Point(10, 10), Color.WHITE, Color.RED);
        assertEquals(50 * 25, count(fast, 0, 0, 50, 25, c -> c == Color.RED));
        assertEquals(50 * 24, count(fast, 0, 26, 50, 50, c -> c == Color.WHITE));

        Bitmap same = split();
        // Replacing white with white must leave the bitmap as it was: 49 white rows and the black
        // row intact.
        view.floodFillFast(same, new Point(10, 10), Color.WHITE, Color.WHITE);
        assertEquals(50 * 49, count(same, 0, 0, 50, 50, c -> c == Color.WHITE));
    }

    static Bitmap solid(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }

    /** A white 50x50 bitmap with a black line across row 25. */
    private static Bitmap split() {
        Bitmap bitmap = solid(50, 50, Color.WHITE);
        // Row 25 splits the bitmap into 25 white rows above and 24 below, which is where the 50 *
        // 25 and 50 * 24 counts come from.
        for (int x = 0; x < 50; x++) {
            bitmap.setPixel(x, 25, Color.BLACK);
        }
        return bitmap;
    }
}
