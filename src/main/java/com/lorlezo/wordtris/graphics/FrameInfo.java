package com.lorlezo.wordtris.graphics;

/**
 * A texture uploaded whole: its GL id, its size in pixels and its texture coordinates.
 */
public class FrameInfo {
	/**
	 * All fields are final, so a FrameInfo cannot change after it is made.
	 */
	public final int textureId, width, height;
	public final float u1, v1, u2, v2;

	public FrameInfo(int textureId, int width, int height, float u1, float v1, float u2, float v2) {
		this.textureId = textureId;
		this.width = width;
		this.height = height;
		this.u1 = u1;
		this.v1 = v1;
		this.u2 = u2;
		this.v2 = v2;
	}
}
