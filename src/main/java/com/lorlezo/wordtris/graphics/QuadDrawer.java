/*
 * Draws a plain coloured rectangle through a QuadBatch by resizing one shared Region and GlyphQuad
 * on every call.
 */
package com.lorlezo.wordtris.graphics;

public class QuadDrawer {
    private static final GlyphQuad tempSprite;
    private static final Region tempRegion;

    static {
        tempSprite = new GlyphQuad();
        tempRegion = new Region();
    }

    public static void drawSprite(int x, int y, int width, int height, float r, float g, float b, float a, QuadBatch spriteBatch) {
        tempRegion.width = width;
        tempRegion.height = height;
        final GlyphQuad sprite = tempSprite;
        // addSprite copies the vertex and UV data, so reusing this quad on the next call leaves
        // queued quads intact.
        sprite.setGlyph(tempRegion);
        spriteBatch.setColor(r, g, b, a);
        spriteBatch.addSprite(sprite, x, y);
    }
}
