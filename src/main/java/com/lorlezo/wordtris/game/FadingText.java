/*
 * Holds a text label that rises and fades: activate sets full opacity, then each fade call moves
 * it up one unit and lowers alpha by 0.01, hiding it after about 100 calls.
 */
package com.lorlezo.wordtris.game;

import com.lorlezo.wordtris.graphics.Rect;

public class FadingText {
    public boolean visible;
    public float alpha;
    public Rect bounds;
    public String text;

    public FadingText() {
        bounds = new Rect();
    }

    public void fade() {
        this.alpha -= 0.01F;
        this.bounds.top -= 1.0f;
        if (this.alpha <= 0) {
            this.visible = false;
        }
    }

    /**
     * Resets alpha to full; the caller positions bounds and sets text.
     */
    public void activate() {
        this.alpha = 1.0f;
        this.visible = true;
    }

}
