/*
 * Extends android.graphics.Path so each stroke carries its own colour, brush thickness and brush
 * style. The constructor sets all three, and the getters and setters read or replace them without
 * touching the path geometry.
 */
package com.mirabex.kaushalmehra.drawingfun;

import android.graphics.Path;

/**
 * A stroke's path with the colour, thickness and brush style it is drawn with.
 */
public class CustomPath extends Path {

    private int color;
    private float brushThickness;
    /**
     * Kept exactly as given, since no setter checks it, so any string, null included, is stored as
     * the style.
     */
    private String brushStyle;

    public CustomPath(int color, float brushThickness, String brushStyle) {
        this.color = color;
        this.brushThickness = brushThickness;
        this.brushStyle = brushStyle;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getBrushThickness() {
        return brushThickness;
    }

    public void setBrushThickness(float brushThickness) {
        this.brushThickness = brushThickness;
    }

    public String getBrushStyle() {
        return brushStyle;
    }

    public void setBrushStyle(String brushStyle) {
        this.brushStyle = brushStyle;
    }
}
