/*
 * Implements a zoomable, pannable finger-drawing canvas that keeps every stroke as a CustomPath
 * and redraws all of them on each frame. onTouchEvent passes events to a ScaleGestureDetector,
 * maps screen points to canvas space by removing the pan and dividing by the zoom, and extends
 * drawPath. On lift, addPathToList pushes drawPath onto paths and starts a fresh one, and undo and
 * redo move whole strokes between paths and undonePaths. onDraw applies the same zoom and pan,
 * then paints the bitmap layer filled by paintBitmap, every stored stroke, the live stroke and a
 * border. Fill mode snapshots the view, scan-line fills it and records the filled spans as thin
 * lines in drawPath; overlay shapes enter through addShapeToDrawView.
 */
package com.mirabex.kaushalmehra.drawingfun;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class DrawingView extends View {
    /**
     * addBorder sets this paint's width and color before each draw.
     */
    Paint paint = new Paint();
    private boolean erase = false;



    /**
     * When true and not erasing, a finished stroke is replaced by one straight segment from its
     * down point to its up point.
     */
    public boolean smoothStrokes = false;
    private CustomPath drawPath;
    private Paint drawPaint, canvasPaint;
    public int paintColor;
    public int containerWidth;
    public int containerHeight;
    /**
     * The fill replaces the connected region of this color, read from the view snapshot at
     * fillSeed.
     */
    private int sourceColor;
    private Point fillSeed;
    private Canvas drawCanvas;
    private Bitmap canvasBitmap;
    private Bitmap bitmap;
    private ScaleGestureDetector detector;
    private int canvasBackgroundColor;
    /**
     * Zoom level, which ScaleListener keeps between 1 and 5; touch coordinates are divided by it
     * to reach canvas space.
     */
    private float scaleFactor = 1.f;
    public int prevPaintColor;
    private ArrayList<CustomPath> paths = new ArrayList<>();
    private ArrayList<CustomPath> undonePaths = new ArrayList<>();
    /**
     * brushSize is the stroke width in pixels; lastBrushSize holds the unconverted value from
     * resources or from setLastBrushSize.
     */
    private float brushSize, lastBrushSize;
    /**
     * Initial brush width in pixels, reused as the border's stroke width.
     */
    private float tinyBrushSize;
    private float startX = 0;
    private float startY = 0;
    /**
     * Pan offset in screen pixels; after onDraw clamps it, it is never positive, and at zoom 1 it
     * is forced to 0.
     */
    private float translateX = 0;
    private float translateY = 0;
    /**
     * Pan offset at the last finger lift, the base that a new pan adds to.
     */
    private float previousTranslateX = 0;
    private float previousTranslateY = 0;
    private ProgressDialog progressDialog;
    private boolean touchPointMoved;
    private float previousX;
    private float previousY;
    private ConstraintLayout resetView;
    private TextView zoomFactor;
    private int initPaintColor;
    int currentPositionX = 0;
    int currentPositionY = 0;
    private int width;
    private int height;
    /**
     * Cleared during pinch-zoom and multi-finger panning so moving fingers do not extend the
     * stroke; set again on each ACTION_DOWN.
     */
    private boolean drawEnabled = false;
    private ProgressDialog dialog;

    /**
     * Fill mode: a tap flood-fills instead of starting a stroke, moves do not draw, and zooming is
     * refused.
     */
    private boolean setfill = false;
    public static String GLOWING = "glowing";
    public static String PEN = "pen";
    public static String LINE = "line";
    public static String LINE1 = "line1";
    public static String RECTANGLE = "rectangle";
    public static String TRIANGLE = "triangle";
    public static String CIRCLE = "circle";
    public static String OVAL = "oval";
    public static String SPRAY = "spray";
    public static String SHAPE = "shape";
    /**
     * One of the style constants above. It is copied into each CustomPath and compared against
     * GLOWING and SPRAY when a stroke is drawn or extended.
     */
    private String brushStyle = PEN;
    /**
     * Multiplier for the glow stroke width: a 10 px brush gets an 11 px blurred stroke.
     */
    private float glowWidth = 1.1F;

    /**
     * Filtered, dithered paint for scaling imported bitmaps in paintBitmap.
     */
    private static Paint sBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private Canvas currentCanvas;
    private Paint paintBlur;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setupDrawing();
    }

    private void setupDrawing() {
        paint.setColor(Color.BLACK);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        detector = new ScaleGestureDetector(getContext(), new ScaleListener());
        brushSize = getResources().getInteger(R.integer.tiny_size);
        lastBrushSize = brushSize;
        // The resource value is in dp and is converted to pixels here. For example, 2 dp at
        // density 3 gives 6 px, while lastBrushSize keeps the 2.
        tinyBrushSize = brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, brushSize, getResources().getDisplayMetrics());
        paintColor = initPaintColor = Color.parseColor("#FF660000");
        drawPath = new CustomPath(paintColor, brushSize, brushStyle);

        erase = false;
        smoothStrokes = false;
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(brushSize);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setDither(true);
        canvasPaint = new Paint(Paint.DITHER_FLAG);

        // prevPaintColor is the color setErase restores when erasing ends.
        prevPaintColor = paintColor;

        // paintBlur starts as a copy of drawPaint, then gets a 15 px normal blur and a width of
        // brushSize times glowWidth. onDraw strokes glowing paths with it after the normal pass.
        paintBlur = new Paint();
        paintBlur.set(drawPaint);
        paintBlur.setColor(paintColor);
        paintBlur.setStrokeWidth(brushSize * glowWidth);
        paintBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * setErase uses this value as the erase color, so it should be set through this method for
     * erased strokes to match the background.
     */
    public void setCanvasBackgroundColor(int color) {

        this.canvasBackgroundColor = color;
        this.setBackgroundColor(canvasBackgroundColor);

    }

    public void setFill(boolean setfill) {
        this.setfill = setfill;
    }

    public void setZoomDisplay(ConstraintLayout resetView, TextView zoomFactor) {
        this.resetView = resetView;
        this.zoomFactor = zoomFactor;
    }

    public void resetZoom() {
        scaleFactor = 1.f;
        invalidate();
        manageZoomScaleView();
    }

    /**
     * zoomFactor and resetView are used without a null check, so setZoomDisplay must run before
     * any zoom or reset. A factor of 1.5 shows as x1.50, and at zoom 1 the reset control is
     * hidden.
     */
    private void manageZoomScaleView() {
        if (scaleFactor > 1.f) {
            zoomFactor.setText(String.format("x%s", String.format("%.2f", scaleFactor)));
            resetView.setVisibility(VISIBLE);
        } else {
            resetView.setVisibility(GONE);
        }
    }

    /**
     * Renders v through its drawing cache, which captures what the view draws on screen, including
     * zoom, pan and border. The caller's cache settings are saved and restored on both return
     * paths. A nonzero cache background color means an existing cache was built with it, so that
     * cache is destroyed and rebuilt with a transparent background. The cache bitmap is copied
     * before destroyDrawingCache so the result outlives it. Null is returned when no cache could
     * be built.
     */
    public static Bitmap getViewBitmap(View v) {

        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            v.setWillNotCacheDrawing(willNotCache);
            v.setDrawingCacheBackgroundColor(color);
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    public String getBrushStyle() {
        return brushStyle;
    }

    /**
     * Maps an overlay's screen box into canvas space the same way touches are mapped: subtract the
     * pan, then divide by the zoom, after insetting each edge by 105 px. With leftMargin 200,
     * width 500, translateX -100 and zoom 2, x is (200+105+100)/2 = 202.5 and right is
     * (200+500-105+100)/2 = 347.5.
     */
    public void addShapeToDrawView(RelativeLayout.LayoutParams layoutParams, int width, int height) {
        addShape(
                (layoutParams.leftMargin + 105 - translateX) / scaleFactor,
                (layoutParams.topMargin + 105 - translateY) / scaleFactor,
                (layoutParams.leftMargin + width - 105 - translateX) / scaleFactor,
                (layoutParams.topMargin + height - 105 - translateY) / scaleFactor);
    }

    public void setBrushStyle(String style) {
        this.brushStyle = style;
    }

    private String shape = "";

    public void setShape(String shape) {
        this.shape = shape;
    }

    private Handler handler = new Handler();

    /**
     * Appends the chosen outline to drawPath, which keeps the color, width and style it already
     * had, then pushes it as a finished stroke. An unrecognized shape still pushes drawPath
     * unchanged.
     */
    private void addShape(float x, float y, float right, float bottom) {

        if (shape.equals(RECTANGLE)) {
            drawPath.addPath(addRect(x, y, right, bottom));
        }

        else if (shape.equals(TRIANGLE)) {
            drawPath.addPath(addTriangle(x, y, right, bottom));
        }

        else if (shape.equals(CIRCLE)) {
            drawPath.addPath(addCircle(x, y, right, bottom));
        }

        else if (shape.equals(LINE)) {
            drawPath.addPath(addLine(x, y, right, bottom));
        }

        else if (shape.equals(LINE1)) {
            drawPath.addPath(addLine1(x, y, right, bottom));
        }

        else if (shape.equals(OVAL)) {
            drawPath.addPath(addOval(x, y, right, bottom));
        }

        addPathToList();
        invalidate();
    }

    public String getShape() {
        return shape;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        if (w > 0 && h > 0 && w <= width && h <= height) {
            canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } else {
            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        drawCanvas = new Canvas(canvasBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        currentCanvas = canvas;
        canvas.save();

        // Together with the translate below, a canvas point p lands at screen s·p + translateX.
        // onTouchEvent and the fill matrix invert this as (screen - translateX)/s.
        canvas.scale(scaleFactor, scaleFactor);

        // The clamp keeps the zoomed content covering the view. With zoom 2 and width 1000 the
        // allowed range is -1000 to 0, which shows anything from the left half to the right half;
        // at zoom 1 both bounds are 0.
        if (translateX > 0) {
            translateX = 0;
        } else if (translateX < (1 - scaleFactor) * getWidth()) {
            translateX = (1 - scaleFactor) * getWidth();
        }

        if (translateY > 0) {
            translateY = 0;
        } else if (translateY < (1 - scaleFactor) * getHeight()) {
            translateY = (1 - scaleFactor) * getHeight();
        }

        // This translate comes after the scale, so dividing by scaleFactor makes the screen offset
        // come out to exactly translateX.
        canvas.translate(translateX/scaleFactor, translateY/scaleFactor);
        canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);

        // Stored strokes are drawn in order, then the live stroke, so later strokes cover earlier
        // ones and the live stroke is on top. Glowing strokes get a blurred pass over the normal
        // one.
        if(paths != null) {
            for (CustomPath path : paths) {
                preparePaint(path);
                canvas.drawPath(path, drawPaint);
                if (path.getBrushStyle().equals(GLOWING)) {
                    canvas.drawPath(path, paintBlur);
                }
            }
            if (!drawPath.isEmpty()) {
                preparePaint(drawPath);
                canvas.drawPath(drawPath, drawPaint);
                if (drawPath.getBrushStyle().equals(GLOWING)) {
                    canvas.drawPath(drawPath, paintBlur);
                }
            }
        }

        // The border is drawn inside the same transform, so it zooms and pans with the content.
        addBorder(canvas);
        canvas.restore();
    }

    /**
     * Every stroke shares drawPaint and paintBlur, so each path's width and color must be loaded
     * just before it is drawn. Spray paths are made of 1 px segments and get a fixed 1.5 px width
     * whatever thickness they store.
     */
    private void preparePaint(CustomPath path) {
        drawPaint.setStrokeWidth(path.getBrushThickness());
        drawPaint.setColor(path.getColor());
        if (path.getBrushStyle().equals(GLOWING)) {
            paintBlur.setStrokeWidth(path.getBrushThickness() * glowWidth);
            paintBlur.setColor(path.getColor());
        }

        if (path.getBrushStyle().equals(SPRAY)) {
            drawPaint.setStrokeWidth(1.5f);
        }
    }

    /**
     * The circle is centered in the box with a radius of half the shorter side: box 0,0 to 200,100
     * gives center (100,50) and radius 50.
     */
    private Path addCircle(float x, float y, float right, float bottom) {
        Path circlePath = new Path();
        circlePath.addCircle((x + right)/2, (y + bottom)/2, ((Math.min((right - x),( bottom - y)))/2), Path.Direction.CW);
        paint.setStrokeWidth(drawPath.getBrushThickness());
        paint.setColor(drawPath.getColor());
        return circlePath;
    }

    /**
     * Square-cornered frame 5 px inside the view edges.
     */
    private void addBorder(Canvas canvas) {

        int margin = 5;
        RectF rectF = new RectF(margin, margin, getWidth() - margin, getHeight() - margin);
        float[] radii = { 0, 0, 0, 0, 0, 0, 0, 0};
        Path path = new Path();
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        paint.setStrokeWidth(tinyBrushSize);
        paint.setColor(Color.parseColor("#5e7974"));
        canvas.drawPath(path, paint);
    }

    /**
     * Corner radii of 1 px give nearly square corners.
     */
    private Path addRect(float x, float y, float right, float bottom) {
        RectF rectF = new RectF(x, y, right, bottom);
        float[] radii = { 1, 1, 1, 1, 1, 1, 1, 1};
        Path rectPath = new Path();
        rectPath.addRoundRect(rectF, radii, Path.Direction.CW);
        return rectPath;
    }

    private Path addOval(float x, float y, float right, float bottom) {
        RectF rectF = new RectF(x, y, right, bottom);
        Path ovalPath = new Path();
        ovalPath.addOval(rectF, Path.Direction.CW);
        paint.setStrokeWidth(drawPath.getBrushThickness());
        paint.setColor(drawPath.getColor());
        return ovalPath;
    }

    /**
     * Apex at the top middle of the box, base along the bottom edge.
     */
    private Path addTriangle(float x, float y, float right, float bottom) {
        Path trianglePath = new Path();
        trianglePath.moveTo((right + x)/2, y);
        trianglePath.lineTo(x, bottom);
        trianglePath.lineTo(right, bottom);
        trianglePath.lineTo((right + x)/2, y);
        trianglePath.close();
        paint.setStrokeWidth(drawPath.getBrushThickness());
        paint.setColor(drawPath.getColor());
        return trianglePath;
    }

    /**
     * Diagonal from the top-left to the bottom-right of the box.
     */
    private Path addLine(float x, float y, float right, float bottom) {
        Path linePath = new Path();
        linePath.moveTo(x, y);
        linePath.lineTo(right, bottom);
        paint.setStrokeWidth(drawPath.getBrushThickness());
        paint.setColor(drawPath.getColor());
        return linePath;
    }

    /**
     * Opposite diagonal, from top-right to bottom-left.
     */
    private Path addLine1(float x, float y, float right, float bottom) {
        Path linePath = new Path();
        linePath.moveTo(right, y);
        linePath.lineTo(x, bottom);
        paint.setStrokeWidth(drawPath.getBrushThickness());
        paint.setColor(drawPath.getColor());
        return linePath;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getAction();
        // x and y are divided by zoom but still include the pan; each use subtracts
        // translateX/scaleFactor to reach canvas space.
        float x = (event.getX())/scaleFactor;
        float y = (event.getY())/scaleFactor;
        int pointerCount = event.getPointerCount();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                performClick();
                drawEnabled = true;
                // Here startX and startY are pan anchors in unscaled screen space. In
                // straight-line mode they are replaced below by the canvas-space down point.
                startX = event.getX() - previousTranslateX;
                startY = event.getY() - previousTranslateY;
                previousX = startX;
                previousY = startY;
                // Loads the current color, width and style into drawPath for the new stroke.
                preparePath();
                x = x - translateX/scaleFactor;
                y = y - translateY/scaleFactor;
                if (smoothStrokes && !erase) {
                    startX = x;
                    startY = y;
                }
                drawPath.reset();
                drawPath.moveTo(x, y);

                if (setfill && drawEnabled) {
                    drawEnabled = false;
                    // The fill is recorded as 1.5 px horizontal lines, one per filled span, laid
                    // side by side.
                    drawPath.setBrushThickness(1.5f);
                    bitmap = getViewBitmap(this);
                    fillSeed = new Point();
                    fillSeed.x = (int) event.getX();
                    fillSeed.y = (int) event.getY();

                    // The seed uses raw touch coordinates because the snapshot is in screen space.
                    // The snapshot is only read and filled here; the visible fill comes from the
                    // spans added to drawPath.
                    sourceColor = bitmap.getPixel(fillSeed.x, fillSeed.y);
                    floodFillFast(bitmap, fillSeed, sourceColor, paintColor);
                    // The bitmap is the view as shown, so the filled spans map back to canvas space.
                    Matrix toCanvas = new Matrix();
                    // With zoom 2 and translateX -100, a span ending at screen x 300 maps to
                    // canvas x (300+100)/2 = 200.
                    toCanvas.setTranslate(-translateX, -translateY);
                    toCanvas.postScale(1 / scaleFactor, 1 / scaleFactor);
                    drawPath.transform(toCanvas);
                    drawEnabled = true;

                }

                break;

            case MotionEvent.ACTION_MOVE:

                // Only zero versus nonzero matters here.
                double squaredDistance = Math.pow(x - previousX, 2) + Math.pow(y - previousY, 2);
                if(squaredDistance != 0) {
                    touchPointMoved = true;
                }

                if (!setfill && touchPointMoved && drawEnabled) {
                    // Spray scatters dots around the finger instead of extending the line.
                    if (drawPath.getBrushStyle().equals(SPRAY)) {
                        sprayAt(x, y);
                    } else {
                        // Canvas-space point: (eventX - translateX)/scaleFactor.
                        drawPath.lineTo(x - translateX/scaleFactor, y - translateY/scaleFactor);
                    }
                }

                // With more than one finger the gesture becomes a pan. The stroke so far is pushed
                // and then undone, so it lands on undonePaths and redo can bring it back. Only the
                // first multi-finger move has a stroke to push. Drawing stays off until the next
                // ACTION_DOWN.
                if(pointerCount != 1) {
                    // On the first multi-finger move the anchor is reset so the pan continues from
                    // previousTranslateX. For example, previousTranslateX -50 with a finger at 400
                    // gives startX 450, and moving to 350 gives translateX -100 before onDraw
                    // clamps it.
                    if (drawEnabled) {
                        startX = event.getX() - previousTranslateX;
                        startY = event.getY() - previousTranslateY;
                    }
                    translateX = event.getX() - startX;
                    translateY = event.getY() - startY;
                    drawEnabled = false;
                    if (!drawPath.isEmpty()) {
                        addPathToList();
                        undo();
                    }
                }

                previousX = x;
                previousY = y;

                break;

            case MotionEvent.ACTION_UP:

                // Saving the pan here makes the next gesture start from it rather than from 0.
                previousTranslateX = translateX;
                previousTranslateY = translateY;

                // The compound assignment truncates the float pan to int before adding.
                currentPositionX += previousTranslateX;
                currentPositionY += previousTranslateY;

                // Straight-line mode throws away the traced points and keeps a single segment from
                // the down point to the up point. A fill, a pan or a zoom keeps no line.
                if (smoothStrokes && !erase && drawEnabled) {
                    if (!setfill) {
                        drawPath.reset();
                        drawPath.moveTo(startX, startY);
                        drawPath.lineTo(x - translateX / scaleFactor, y - translateY / scaleFactor);
                    }
                }
                // Any non-empty finished stroke clears the redo history before it is pushed, and a
                // fill's spans are pushed the same way.
                if (!drawPath.isEmpty()) {
                    undonePaths.clear();
                    addPathToList();
                }
                break;
        }

        invalidate();
        return true;
    }

    /**
     * Returns lastBrushSize, not the pixel width held in brushSize.
     */
    public float getBrushSize() {
        return lastBrushSize;
    }

    /**
     * Called at each ACTION_DOWN so a stroke uses the settings chosen since the last one.
     */
    public void preparePath() {
        drawPath.setColor(paintColor);
        drawPath.setBrushThickness(brushSize);
        drawPath.setBrushStyle(brushStyle);
    }

    /**
     * Dots added per move event while spraying.
     */
    int dotsToDrawAtATime = 20;

    /**
     * Each dot is a 1 px diagonal segment offset from the touch point by Gaussian noise with a
     * standard deviation of brushSize pixels, so about two thirds land within one brush width on
     * each axis. x and y arrive divided by zoom but not panned, so the pan is subtracted for each
     * dot.
     */
    private void sprayAt(float x, float y )
    {
        for( int i = 0; i < dotsToDrawAtATime ; ++i )
        {
            Random r = new Random();
            float dotX = (float) (x + r.nextGaussian() * brushSize);
            float dotY = (float) (y + r.nextGaussian() * brushSize);
            drawPath.moveTo(dotX - translateX/scaleFactor, dotY - translateY/scaleFactor);
            drawPath.lineTo(dotX + 1 - translateX/scaleFactor, dotY + 1 - translateY/scaleFactor);
        }
    }

    /**
     * Spinner dialog; hideProgressDialog dismisses it only if one was created.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Filling...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }


    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Moves drawPath into the stroke list and starts a new CustomPath with the current color,
     * width and style, so the pushed path is not extended further.
     */
    private void addPathToList() {
        paths.add(drawPath);
        drawPath = new CustomPath(paintColor, brushSize, brushStyle);
    }

    /**
     * Simpler touch handler in raw view coordinates, with no zoom, pan, fill, spray or style
     * update. It returns false for any action other than down, move and up.
     */
    public boolean onTouchEvent1(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        int action = event.getAction();

        switch(action) {
            case MotionEvent.ACTION_DOWN:
                drawPath.setColor(paintColor);
                drawPath.setBrushThickness(brushSize);
                if(smoothStrokes && !erase) {
                    startX = touchX;
                    startY = touchY;
                }

                drawPath.reset();
                drawPath.moveTo(touchX, touchY);
                break;

            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(touchX, touchY);
                break;

            case MotionEvent.ACTION_UP:
                if(smoothStrokes && !erase) {
                    drawPath.reset();
                    drawPath.moveTo(startX, startY);
                    drawPath.lineTo(touchX, touchY);
                }
                undonePaths.clear();
                paths.add(drawPath);
                drawPath = new CustomPath(paintColor, brushSize, brushStyle);
                break;

            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * newSize is in dp and is converted to pixels; lastBrushSize is left untouched.
     */
    public void setBrushSize(float newSize) {
        brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize, getResources().getDisplayMetrics());
        drawPaint.setStrokeWidth(brushSize);
    }

    public float getLastBrushSize() {
        return lastBrushSize;
    }

    public void setLastBrushSize(float lastSize) {
        lastBrushSize = lastSize;
    }

    /**
     * Affects later strokes only; stored strokes keep their own color.
     */
    public void setColor(int color) {
        paintColor = color;
        drawPaint.setColor(color);
    }

    /**
     * Erasing paints with the background color instead of clearing pixels. The previous color is
     * restored only if paintColor is still the background color on exit.
     */
    public void setErase(boolean isErase) {
        erase = isErase;
        if(erase) {
            // The color is saved only when it differs from the background, so turning erase on
            // twice does not overwrite the real pen color with the background.
            if(paintColor != canvasBackgroundColor) {
                prevPaintColor = getColor();
            }
            paintColor = canvasBackgroundColor;
            drawPaint.setColor(paintColor);
        } else {
            drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            if (paintColor == canvasBackgroundColor) {
                paintColor = prevPaintColor;
            }
        }
    }

    /**
     * Clears the bitmap layer, the stroke list and the redo history.
     */
    public void startNew() {
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paths.clear();
        undonePaths.clear();
        invalidate();
    }

    /**
     * Color.parseColor throws IllegalArgumentException on an unrecognized string, and paintColor
     * then keeps its old value.
     */
    public void setColor(String newColor) {
        paintColor = Color.parseColor(newColor);
        drawPaint.setColor(paintColor);
    }

    public int getColor() {
        return paintColor;
    }

    /**
     * A new stroke clears undonePaths, so redo never re-adds an older stroke after new ones.
     */
    public void undo() {
        // Moves one whole stroke at a time; an empty list is ignored.
        if(paths.size() > 0) {
            undonePaths.add(paths.remove(paths.size()-1));
            invalidate();
        }
    }

    public void redo() {
        if(undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size()-1));
            invalidate();
        }
    }

    /**
     * Loads an image into the bitmap layer, creating the layer at the image's size if
     * onSizeChanged has not run yet. setRectToRect overwrites the caller's matrix with a centered
     * fit: a 1000x500 image on a 500x500 layer is halved to 500x250 and placed 125 px down.
     */
    public void paintBitmap(Bitmap bitmap, Matrix m){
        containerHeight = bitmap.getHeight();
        containerWidth = bitmap.getWidth();
        if(canvasBitmap == null) {
            canvasBitmap = Bitmap.createBitmap(containerWidth, containerHeight, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(canvasBitmap);
            invalidate();
        }
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, drawCanvas.getWidth(), drawCanvas.getHeight()), Matrix.ScaleToFit.CENTER);
        drawCanvas.drawBitmap(bitmap, m, sBitmapPaint);
        invalidate();
    }

    /**
     * Scan-line fill that works on image directly through getPixel and setPixel. Each span is
     * walked left from the seed, then filled rightward, and one seed is queued for every run of
     * targetColor pixels just above and below it, which spanUp and spanDown track. Each span is
     * also added to drawPath as a line.
     */
    public void floodFill(Bitmap image, Point node, int targetColor,
                          int replacementColor) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (targetColor != replacementColor) {
            Queue<Point> queue = new LinkedList<>();
            do {
                int x = node.x;
                int y = node.y;
                while (x > 0 && image.getPixel(x - 1, y) == targetColor) {
                    x--;
                }
                drawPath.moveTo(x, y);
                boolean spanUp = false;
                boolean spanDown = false;
                while (x < width && image.getPixel(x, y) == targetColor) {
                    image.setPixel(x, y, replacementColor);
                    if (!spanUp && y > 0 && image.getPixel(x, y - 1) == targetColor) {
                        queue.add(new Point(x, y - 1));
                        spanUp = true;
                    } else if (spanUp && y > 0
                            && image.getPixel(x, y - 1) != targetColor) {
                        spanUp = false;
                    }
                    if (!spanDown && y < height - 1
                            && image.getPixel(x, y + 1) == targetColor) {
                        queue.add(new Point(x, y + 1));
                        spanDown = true;
                    } else if (spanDown && y < height - 1
                            && image.getPixel(x, y + 1) != targetColor) {
                        spanDown = false;
                    }
                    x++;
                }
                drawPath.lineTo(x, y);
                node = queue.poll();
            } while (node != null);
        }
    }

    /**
     * Same scan-line approach on a copy of the pixels in a row-major array, where (x, y) sits at
     * y*width + x; (3, 2) in a 100-wide image is index 203. The array is written back to image at
     * the end.
     */
    public void floodFillFast(Bitmap image, Point node, int targetColor, int replacementColor) {
        // With equal colors, filled pixels would still match targetColor and be queued again
        // without end.
        if (targetColor == replacementColor) {
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        Queue<Point> queue = new LinkedList<>();
        queue.add(node);

        while(queue.size() > 0) {
            node = queue.poll();
            // A point can be queued more than once, so it may already be filled when it is polled.
            if (pixels[node.y * width + node.x] != targetColor) {
                continue;
            }
            // n starts one pixel right of the seed, and the rightward scan below continues from
            // there.
            Point n = new Point(node.x + 1, node.y);
            while (node.x >= 0 && pixels[node.y * width + node.x] == targetColor ) {
                pixels[node.y * width + node.x] = replacementColor;
                if (node.y > 0 && pixels[(node.y - 1) * width + node.x] == targetColor) {
                    queue.add(new Point(node.x, node.y - 1));
                }
                if (node.y < height - 1 && pixels[(node.y + 1) * width + node.x] == targetColor) {
                    queue.add(new Point(node.x, node.y + 1));
                }
                node.x--;
            }

            // node.x now sits one pixel left of the span, and n.x ends one pixel right of it, so
            // each line runs one pixel past the span on both sides.
            drawPath.moveTo(node.x, node.y);
            while (n.x < width && pixels[n.y * width + n.x] == targetColor) {
                pixels[n.y * width + n.x] = replacementColor;
                if (n.y > 0 && pixels[(n.y - 1) * width + n.x] == targetColor) {
                    queue.add(new Point(n.x, n.y - 1));
                }
                if (n.y < height - 1 && pixels[(n.y + 1) * width + n.x] == targetColor) {
                    queue.add(new Point(n.x, n.y + 1));
                }
                n.x++;
            }
            drawPath.lineTo(n.x, n.y);
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
    }


    /**
     * Pinch zoom multiplies scaleFactor by each gesture step and clamps it to 1..5, so 4 × 1.5 = 6
     * becomes 5. Zooming clears drawEnabled so the pinch does not draw until the next touch-down.
     * In fill mode the zoom is refused with a toast; both branches return true, so the detector
     * treats the step as consumed.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(!setfill) {
                scaleFactor *= detector.getScaleFactor();
                scaleFactor = Math.max(1.0f, Math.min(scaleFactor, 5.f));
                invalidate();
                drawEnabled = false;
                manageZoomScaleView();
                return true;
            } else {
                Toast toast= Toast.makeText(getContext().getApplicationContext(),
                        "ZOOM IS DISABLED IN FILL COLOR MODE.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 100, 200);
                toast.show();
                return true;
            }


        }
    }
}
