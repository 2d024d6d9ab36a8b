/*
 * Holds one text draw request: font index, colour, pixel size, two alignment values, angle,
 * bounding rectangle and an optional clipping rectangle.
 */
package com.lorlezo.wordtris.graphics;

public class Glyph {
    public int fontIndex;
    public int colour;
    public int size;
    public int alignX;
    public int alignY;
    public float angle;
    public Rect bounds;
    public Rect scissor;
    public String text;

    /**
     * Both rectangles are copied; scissor stays null when none is given.
     */
    public Glyph(int fontIndex, int colour, String text, int size, Rect bounds, int alignX, int alignY, float angle, Rect scissor) {
        this.fontIndex = fontIndex;
        this.colour = colour;
        this.text = text;
        this.size = size;
        this.alignX = alignX;
        this.alignY = alignY;
        this.angle = angle;
        // bounds must not be null, since the Rect copy constructor reads its fields; copying keeps
        // later edits to the caller's Rect from moving this glyph.
        this.bounds = new Rect(bounds);
        if (scissor != null) {
            this.scissor = new Rect(scissor);
        }
    }
}
