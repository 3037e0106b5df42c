/*
 * A drawing view that paints an off-screen bitmap and a list of recorded strokes under a pinch
 * zoom, then overlays a thin border and one preset outline shape chosen by name. Each stroke is a
 * CustomPath that carries its own colour, thickness and brush style, and preparePaint copies these
 * into the shared drawPaint (and, for the glowing style, into a blurred second paint) before that
 * stroke is drawn. onTouchEvent only feeds the scale detector, whose listener keeps scaleFactor
 * between 1 and 5. Stroke recording happens in onTouchEvent1, which commits finished paths to the
 * list that undo and redo move entries between. canvasBitmap and drawCanvas are created in
 * onSizeChanged, or in paintBitmap if still null, and onDraw and startNew rely on them existing.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Random;

public class Shape extends View {

    /**
     * Brush style names stored in each CustomPath and compared with equals: GLOWING adds a second,
     * blurred drawing pass and SPRAY forces a 1.5 px stroke.
     */
    public static final String PEN = "pen";
    public static final String SPRAY = "spray";
    public static final String GLOWING = "glowing";

    /**
     * When true and not erasing, onTouchEvent1 replaces a finished stroke with one straight
     * segment from its down point to its up point; setupDrawing turns it on.
     */
    public boolean smoothStrokes = false;
    private boolean erase = false;
    /**
     * Stroke in progress; it is drawn after the committed paths and replaced with a new CustomPath
     * once committed, so a stored path is not edited again.
     */
    private CustomPath drawPath;
    /**
     * Drawing and canvas paint
     */
    Paint paint = new Paint();

    private Paint drawPaint, canvasPaint;
    /**
     * Initial color
     */
    private int paintColor;
    /**
     * Colour restored when leaving eraser mode, see setErase.
     */
    private int prevPaintColor;
    /**
     * Canvas
     */
    private Canvas drawCanvas;

    /**
     * Size of the last bitmap passed to paintBitmap.
     */
    public int containerHeight;
    public int containerWidth;

    /**
     * Canvas bitmap
     */
    private Bitmap canvasBitmap;

    /**
     * Zoom level applied in onDraw, kept between 1 and 5 by ScaleListener and set back to 1 by
     * resetZoom.
     */
    private float scaleFactor = 1.f;

    private ScaleGestureDetector detector;

    /**
     * Display size in pixels, filled in by onSizeChanged and used there as the upper bound for the
     * bitmap size.
     */
    private int width;
    private int height;
    /**
     * Brush sizes used for different stroke sizes
     */
    private float brushSize;
    /**
     * Holds the raw integer resource value, not the pixel width; brushSize holds the converted
     * value.
     */
    private float lastBrushSize;
    /**
     * Pixel width of the initial tiny brush.
     */
    private float tinyBrushSize;
    /**
     * Progress dialog while filling
     */
    private ProgressDialog dialog;

    /**
     * List of paths and undone paths
     */
    private ArrayList<CustomPath> paths = new ArrayList<>();
    /**
     * Strokes removed by undo, the last one removed being the first restored by redo; cleared when
     * a new stroke is committed or the drawing is restarted.
     */
    private ArrayList<CustomPath> undonePaths = new ArrayList<>();

    private boolean touchPointMoved;

    private float startX = 0f;
    private float startY = 0f;

    // Current translation of the zoomed canvas.
    private float translateX = 0f;
    /**
     * onDraw clamps both translations to the range from (1 - scaleFactor) times the view size up
     * to 0; with scaleFactor 2 and width 1000 that is -1000 to 0.
     */
    private float translateY = 0f;

    private float previousTranslateX = 0f;
    private float previousTranslateY = 0f;

    int currentPositionX = 0;
    int currentPositionY = 0;

    private float previousX;
    private float previousY;


    private ConstraintLayout resetView;
    private TextView zoomFactor;
    private int canvasBackgroundColor;
    private boolean drawEnabled = false;
    private boolean setfill = false;

    private String brushStyle = PEN;

    private Canvas canvas;

    /**
     * Multiplier for the blur pass width, so a 10 px stroke glows over 11 px.
     */
    private float glowWidth = 1.1f;
    /**
     * Number of scattered dots sprayAt adds per call.
     */
    int dotsToDrawAtATime = 20;
    double brushRadius = 20.0;

    private Paint paintBlur;

    /**
     * Name of the preset outline drawn by addShape; the empty string matches no shape, so nothing
     * extra is drawn.
     */
    private String shape = "";


    public Shape(Context context, AttributeSet attrs) {

        // Setup
        super(context, attrs);
        // Views skip onDraw by default when they draw nothing themselves; this makes sure onDraw
        // runs.
        setWillNotDraw(false);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // Required for blur shadow
        setupDrawing();
    }

    /**
     * Shared by every instance; paintBitmap uses it so a scaled imported image is filtered and
     * smoothed.
     */
    private static Paint sBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Prepare the drawing sections
     */
    private void setupDrawing() {

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);

        detector = new ScaleGestureDetector(getContext(), new ScaleListener());

        //set initial size
        brushSize = getResources().getInteger(R.integer.tiny_size);
        lastBrushSize = brushSize;
        // Converts the resource value from dp to pixels; with a value of 5 on a density of 2,
        // brushSize and tinyBrushSize become 10 while lastBrushSize keeps 5.
        tinyBrushSize = brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, brushSize, getResources().getDisplayMetrics());


        paintColor = Color.parseColor("#FF660000");
        //setup path
        drawPath = new CustomPath(paintColor, brushSize, brushStyle);
        erase = false;
        smoothStrokes = true;
        //setup paint
        drawPaint = new Paint();
        drawPaint.setColor(paintColor);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(brushSize);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setDither(true);

        canvasPaint = new Paint(Paint.DITHER_FLAG);
        prevPaintColor = paintColor;

        paintBlur = new Paint();
        // The blur paint starts as a copy of drawPaint's stroke settings, then is widened and
        // given a blur mask of radius 15.
        paintBlur.set(drawPaint);
        paintBlur.setColor(paintColor);
        paintBlur.setStrokeWidth(brushSize * glowWidth);
        paintBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));

    }

    /**
     * Stored so setErase can paint with it, and also set as the view background, which shows
     * through transparent bitmap pixels.
     */
    public void setCanvasBackgroundColor(int c) {
        this.canvasBackgroundColor = c;
        this.setBackgroundColor(c);
    }

    public void setFill(boolean flag) {
        this.setfill = flag;
    }

    public void setZoomDisplay(ConstraintLayout resetView, TextView zoomFactor) {
        this.resetView = resetView;
        this.zoomFactor = zoomFactor;
    }

    public void resetZoom() {
        this.scaleFactor = 1.f;
        invalidate();
    }


    /**
     * Copies the view's drawing cache into a new bitmap, forcing caching on with a transparent
     * background for the duration and restoring the view's previous cache settings afterwards;
     * returns null when no cache could be built.
     */
    public static Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built with a non-zero background colour is discarded so it is rebuilt
        // transparent.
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

        // A copy is taken because the cache bitmap is destroyed just below.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    public String getBrushStyle() {
        return brushStyle;
    }

    public void setBrushStyle(String brushStyle) {
        this.brushStyle = brushStyle;
    }


    /**
     * Creates a new bitmap on each size change, so pixels drawn into the previous bitmap are
     * dropped, while the paths list is kept. The view size is used unless it is zero or larger
     * than the display, in which case the display size is used; a 1080×1500 view on a 1080×2200
     * display gets a 1080×1500 bitmap.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //view given size


        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }

        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        if (w <= 0 || h <= 0 || w > width || h > height) {
            canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }else{
            canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        drawCanvas = new Canvas(canvasBitmap);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Kept so addShape can draw onto the same canvas in the same scaled, translated state.
        this.canvas = canvas;
        canvas.save();
        canvas.scale(scaleFactor, scaleFactor);



        // With scaleFactor 1 both bounds are 0, so no panning is possible; with scaleFactor 3 and
        // width 500, translateX stays between -1000 and 0.
        if (translateX > 0f) {
            translateX = 0;
        } else if (translateX < (1 - scaleFactor) * getWidth()) {
            translateX = (1 - scaleFactor) * getWidth();
        }

        if (translateY > 0f) {
            translateY = 0;
        } else if (translateY < (1 - scaleFactor) * getHeight()) {
            translateY = (1 - scaleFactor) * getHeight();
        }
        // Divided by scaleFactor because the canvas is already scaled: translateX -1000 at scale 3
        // moves -333.3 canvas units, which is -1000 pixels on screen.
        canvas.translate(translateX / scaleFactor, translateY / scaleFactor);


        canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);

        Log.d("ssss", "SF: " + scaleFactor + " Tx: " + translateX + " Ty: " + translateY);
        if (paths != null) {
            // drawPaint and paintBlur are shared by all paths, so preparePaint must run before
            // each path is drawn.
            for (CustomPath path : paths) {

                preparePaint(path);
                canvas.drawPath(path, drawPaint);

                if (path.getBrushStyle().equals(GLOWING)) {
                    canvas.drawPath(path, paintBlur);
                }

            }
            // The live stroke is drawn last so it appears above the committed ones.
            if (!drawPath.isEmpty()) {
                preparePaint(drawPath);
                canvas.drawPath(drawPath, drawPaint);

                if (drawPath.getBrushStyle().equals(GLOWING)) {
                    canvas.drawPath(drawPath, paintBlur);
                }

            }
        }
        addBorder(canvas);
        addShape();

        canvas.restore();
    }

    /**
     * Draws at most one preset outline, chosen by comparing shape with name constants held in
     * DrawingView. Because it ends with invalidate and onDraw calls it, the view keeps requesting
     * further redraws.
     */
    private void addShape() {
        if (shape.equals(DrawingView.RECTANGLE)) {
            addRect(canvas);
        } else if (shape.equals(DrawingView.TRIANGLE)) {
            addTriangle(canvas, 0, 0);
        } else if (shape.equals(DrawingView.CIRCLE)) {
            addCircle(canvas);
        } else if (shape.equals(DrawingView.OVAL)) {
            addOval(canvas);
        }else if(shape.equals(DrawingView.LINE)){
            addLine(canvas);
        }else if(shape.equals(DrawingView.LINE1)){
            addLine1(canvas);
        }

        invalidate();
    }

    /**
     * Copies the path's thickness and colour into drawPaint; for GLOWING it also sets paintBlur to
     * thickness times glowWidth, and for SPRAY it narrows drawPaint to 1.5 px so each sprayed dot
     * stays fine.
     */
    private void preparePaint(CustomPath path) {

        drawPaint.setStrokeWidth(path.getBrushThickness());
        drawPaint.setColor(path.getColor());

        if (path.getBrushStyle().equals(GLOWING)) {

            paintBlur.setStrokeWidth(path.getBrushThickness() * glowWidth);
            paintBlur.setColor(path.getColor());

        }

        if(path.getBrushStyle().equals(SPRAY)){
            drawPaint.setStrokeWidth(1.5f);
        }

    }

    public void setShape(String shape) {
        this.shape = shape;
        invalidate();
    }

    public String getShape(){
        return this.shape;
    }

    /**
     * Diagonal from top left to bottom right, inset 50 px from each edge and drawn with drawPaint
     * in whatever state the last preparePaint or setter left it; the blur pass follows the view's
     * current brushStyle, not a path's.
     */
    private void addLine(Canvas canvas) {

        Path path = new Path();
        int padding = 50;
        path.moveTo(padding, padding);
        path.lineTo(getWidth()-padding, getHeight()-padding);

        paint.setStrokeWidth(drawPath.getBrushThickness());
        paint.setColor(drawPath.getColor());

        canvas.drawPath(path, drawPaint);

        if (brushStyle.equals(GLOWING)) {

            canvas.drawPath(path, paintBlur);
        }

    }

    /**
     * A 1 px black outline inset 1 px from the edges, drawn with paint so it does not depend on
     * the stroke settings; each corner gets a 1 px radius.
     */
    private void addBorder(Canvas canvas){
        int margin = 1;
        RectF rectF = new RectF(margin, margin, getWidth()-margin, getHeight() -margin);

        float[] radii = {1, 1, 1, 1, 1, 1, 1, 1};
        Path path = new Path();
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        paint.setStrokeWidth(1);
        paint.setColor(Color.BLACK);
        canvas.drawPath(path, paint);
    }

    /**
     * Rounded rectangle inset 50 px on every side, drawn like addLine.
     */
    private void addRect(Canvas canvas) {

        int margin = 50;
        RectF rectF = new RectF(margin, margin, getWidth()-margin, getHeight() -margin);

        float[] radii = {1, 1, 1, 1, 1, 1, 1, 1};
        Path path = new Path();
        path.addRoundRect(rectF, radii, Path.Direction.CW);

        paint.setStrokeWidth(drawPath.getBrushThickness());
        paint.setColor(drawPath.getColor());

        canvas.drawPath(path, drawPaint);

        if (brushStyle.equals(GLOWING)) {

            canvas.drawPath(path, paintBlur);
        }

    }

    /**
     * Oval inscribed in the same rectangle inset 50 px.
     */
    private void addOval(Canvas canvas) {
        int margin = 50;
        RectF rectF = new RectF(margin, margin, getWidth()-margin, getHeight() -margin);

        Path path = new Path();
        path.addOval(rectF, Path.Direction.CW);

        paint.setStrokeWidth(drawPath.getBrushThickness());
        paint.setColor(drawPath.getColor());
        canvas.drawPath(path, drawPaint);

        if (brushStyle.equals(GLOWING)) {

            canvas.drawPath(path, paintBlur);
        }

    }

    /**
     * Centred circle whose radius is half the shorter side minus 50; an 800×1200 view gives radius
     * 350 around (400, 600). It is drawn with paint set to the current brush size and colour.
     */
    private void addCircle(Canvas canvas) {

        int radius = Math.min(getWidth(), getHeight()) / 2;

        int margin = 50;
        Path path = new Path();
        path.addCircle(getWidth()/2, getHeight()/2, radius-margin, Path.Direction.CW);

        paint.setStrokeWidth(brushSize);
        paint.setColor(paintColor);

        canvas.drawPath(path, paint);

        if (brushStyle.equals(GLOWING)) {

            canvas.drawPath(path, paintBlur);
        }

    }

    /**
     * The other diagonal, from top right to bottom left, with the same 50 px inset.
     */
    private void addLine1(Canvas canvas) {

        Path path = new Path();
        int padding = 50;
        path.moveTo(getWidth()-padding, padding);
        path.lineTo(padding, getHeight()-padding);

        paint.setStrokeWidth(drawPath.getBrushThickness());
        paint.setColor(drawPath.getColor());

        canvas.drawPath(path, drawPaint);

        if (brushStyle.equals(GLOWING)) {

            canvas.drawPath(path, paintBlur);
        }

    }

    /**
     * Triangle with its apex at top centre, 50 px from the top, and base corners 50 px in from
     * each side and from the bottom.
     */
    private void addTriangle(Canvas canvas, int x, int y) {

        //set up the triangle path
        int padding = 50;

        int originX = getWidth()/2;

        Path path = new Path();
        path.moveTo(originX, padding);
        path.lineTo(originX - getWidth()/2+padding, getHeight()-padding);
        path.lineTo(originX + getWidth()/2-padding, getHeight()-padding);
        path.lineTo(originX, padding);
        path.close();

        paint.setStrokeWidth(drawPath.getBrushThickness());
        paint.setColor(drawPath.getColor());

        canvas.drawPath(path, drawPaint);

        if (brushStyle.equals(GLOWING)) {

            canvas.drawPath(path, paintBlur);
        }

    }

    /**
     * Get last brush size
     */
    public float getBrushSize() {
        // Returns lastBrushSize, not the pixel width held in brushSize.
        return lastBrushSize;
    }


    @Override
    public boolean performClick() {

        return super.performClick();
    }

    /**
     * Every event goes to the scale detector; returning false tells the framework this view did
     * not consume the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        detector.onTouchEvent(event);

        invalidate();
            return false;

    }


    /**
     * Adds dotsToDrawAtATime 1 px segments to drawPath, scattered around (x, y) with a normal
     * distribution whose standard deviation is brushSize. Each point is shifted by the pan offset
     * divided by scaleFactor to move it into canvas units.
     */
    private void sprayAt(float x, float y) {

        for (int i = 0; i < dotsToDrawAtATime; i++) {

            Random random = new Random();
            float px = (float) (x + random.nextGaussian() * brushSize);
            float py = (float) (y + random.nextGaussian() * brushSize);


            drawPath.moveTo(px - translateX / scaleFactor, py - translateY / scaleFactor);
            drawPath.lineTo(px + 1 - translateX / scaleFactor, py + 1 - translateY / scaleFactor);
        }


    }

    /**
     * Shows a spinner dialog with a fixed message.
     */
    private void showProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage("Filling...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();
    }

    /**
     * Commits the live stroke and starts a new one with the current colour, size and style; unlike
     * onTouchEvent1 it leaves the redo list as it is.
     */
    private void addPathToList() {
        paths.add(drawPath);
        drawPath = new CustomPath(paintColor, brushSize, brushStyle);
    }


    /**
     * Records a stroke from the raw touch coordinates: down resets drawPath to the touch point
     * with the current colour and thickness, move extends it, and up commits it. Any other action
     * returns false without a redraw.
     */
    public boolean onTouchEvent1(MotionEvent event) {

        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawPath.setColor(paintColor);
                drawPath.setBrushThickness(brushSize);

                // The start point is only needed when smoothing will replace the stroke on
                // release.
                if (smoothStrokes && !erase) {
                    startX = event.getX();
                    startY = event.getY();
                }
                drawPath.reset();
                drawPath.moveTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:

                // For example, a stroke from (10, 10) that wanders to (200, 50) is committed as
                // the single segment (10, 10) to (200, 50).
                if (smoothStrokes && !erase) {
                    //revert to start
                    drawPath.reset();
                    drawPath.moveTo(startX, startY);
                    drawPath.lineTo(touchX, touchY);
                }
                // The finished path is committed and a fresh one is created, so the stored path is
                // not reused for the next stroke. The redo history ends with new work.
                undonePaths.clear();
                paths.add(drawPath);
                //new path
                drawPath = new CustomPath(paintColor, brushSize, brushStyle);
                break;
            default:
                return false;
        }

        invalidate();
        return true;
    }


    /**
     * Update the brush stroke value to new selection
     *
     * @param newSize selected size
     */
    public void setBrushSize(float newSize) {

        // Converts dp to pixels; lastBrushSize is unchanged, so getBrushSize keeps returning the
        // old value until setLastBrushSize is called.
        brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize, getResources().getDisplayMetrics());
        drawPaint.setStrokeWidth(brushSize);
    }

    /**
     * Get last brush stroke size
     */
    public float getLastBrushSize() {
        return lastBrushSize;
    }

    /**
     * Set last brush size
     */
    public void setLastBrushSize(float lastSize) {
        lastBrushSize = lastSize;
    }

    public int getColor() {
        return this.paintColor;
    }

    /**
     * Set erase value - true if using eraser, or false for draw
     */
    public void setErase(boolean isErase) {

        erase = isErase;

        // Erasing paints with the background colour instead of clearing pixels. The previous
        // colour is saved only when the current colour is not the background colour.
        if (isErase) {

            if (paintColor != canvasBackgroundColor) {
                prevPaintColor = getColor();
            }

            // The next stroke picks this colour up at ACTION_DOWN, because onTouchEvent1 copies
            // paintColor into drawPath.
            paintColor = canvasBackgroundColor;
            drawPaint.setColor(paintColor);
        } else {
            drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // The saved colour comes back only if the current colour is the background colour.
            if (paintColor == canvasBackgroundColor) paintColor = prevPaintColor;
        }

    }

    /**
     * Start a new drawing - clear the canvas
     */
    public void startNew() {
        // This clears the bitmap to transparent and drops all committed strokes and the redo
        // history.
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paths.clear();
        undonePaths.clear();
        invalidate();
    }


    /**
     * Set new drawing color
     */
    public void setColor(String newColor) {
        //set color
        paintColor = Color.parseColor(newColor);
        // Accepts any string Color.parseColor does, such as "#RRGGBB"; an unparseable one throws
        // IllegalArgumentException before paintColor changes.
        drawPaint.setColor(paintColor);
    }

    public void setColor(int color) {

        paintColor = color;
        drawPaint.setColor(paintColor);
    }

    /**
     * Moves the newest committed stroke onto undonePaths and does nothing on an empty list; pixels
     * already in the bitmap are not affected.
     */
    public void undo() {
        if (paths.size() > 0) {
            undonePaths.add(paths.remove(paths.size() - 1));
            invalidate();
        }
    }

    /**
     * Restores the most recently undone stroke and does nothing when there is none.
     */
    public void redo() {
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            invalidate();
        }
    }

    /**
     * Draws an imported image into the off-screen bitmap, centred and scaled to fit while keeping
     * its aspect ratio: a 2000×1000 image on a 1000×1000 canvas is scaled by 0.5 to 1000×500 and
     * placed 250 px down. setRectToRect overwrites the passed matrix, so its prior contents do not
     * matter.
     */
    public void paintBitmap(Bitmap bitmap, Matrix matrix) {


        containerHeight = bitmap.getHeight();
        containerWidth = bitmap.getWidth();

        // Without a bitmap yet, one is created with the image's own size, so the image then fills
        // it exactly.
        if (canvasBitmap == null) {
            canvasBitmap = Bitmap.createBitmap(containerWidth, containerHeight, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(canvasBitmap);
            invalidate();
        }

        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF dst = new RectF(0, 0, drawCanvas.getWidth(), drawCanvas.getHeight());
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        drawCanvas.drawBitmap(bitmap, matrix, sBitmapPaint);

        invalidate();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each gesture step multiplies the zoom, so two steps of 1.2 take it from 1.0 to 1.44.
            scaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(1.f, Math.min(scaleFactor, 5.0f));

            invalidate();

            drawEnabled = false;

            Log.d("ssss1", "SF: " + scaleFactor + " Tx: " + translateX + " Ty: " + translateY);
            return true;
        }
    }


}
