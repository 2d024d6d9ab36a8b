package com.lorlezo.wordtris.graphics;

/**
 * One rectangle of an atlas image: its pixel position and size, the glyph offsets and advance, the
 * texture it lives in and its texture coordinates.
 */
public class Region {
	/**
	 * Public, mutable and without a constructor: whoever builds a Region sets every field.
	 */
	public int x, y, width, height, offsetX, offsetY, advance, textureId;
	public float coordX1, coordY1, coordX2, coordY2;
}
