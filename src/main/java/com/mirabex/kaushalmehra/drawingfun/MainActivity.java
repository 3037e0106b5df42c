/*
 * Sets up the single screen. It inflates activity_main and gives the drawing view its zoom reset
 * control and zoom label. It then paints the canvas white and makes a click on the reset control
 * undo any zoom.
 */
package com.mirabex.kaushalmehra.drawingfun;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DrawingView drawingView = findViewById(R.id.drawing_view);
        ConstraintLayout resetView = findViewById(R.id.reset_view);
        TextView zoomFactor = findViewById(R.id.zoom_factor);
        drawingView.setZoomDisplay(resetView, zoomFactor);
        drawingView.setCanvasBackgroundColor(Color.WHITE);
        // The lambda captures drawingView, so each click resets the same view that was found
        // above.
        resetView.setOnClickListener(v -> drawingView.resetZoom());
    }
}
