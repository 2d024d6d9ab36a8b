/*
 * Integer rectangle stored as four edges; the no-argument constructor gives all zeros and the
 * other copies another rectangle's edges.
 */
package com.lorlezo.wordtris.graphics;

public class Rect {
    public int top;
    public int bottom;
    public int left;
    public int right;

    public Rect() {
        top = bottom = left = right = 0;
    }

    public Rect(Rect rect) {
        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
    }
}
