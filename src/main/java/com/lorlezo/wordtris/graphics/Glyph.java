package com.lorlezo.wordtris.graphics;

public class Glyph {
    public int posX;
    public int posY;
    public int length;
    public int sizeW;
    public int sizeH;
    public float scale;
    public Rect bounds;
    public Rect altBounds;
    public String label;

    /**
     * Both rectangles are copied; altBounds stays null when r2 is null.
     */
    public Glyph(int x, int y, String label, int length, Rect r1, int w, int h, float scale, Rect r2) {
        posX = x;
        posY = y;
        this.label = label;
        this.length = length;
        sizeW = w;
        sizeH = h;
        this.scale = scale;
        bounds = new Rect(r1);
        if (r2 != null) {
            altBounds = new Rect(r2);
        }
    }
}
