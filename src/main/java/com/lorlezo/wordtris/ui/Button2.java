/*
 * Clickable sprite with a layout position. Width and height come from the normal texture, and the
 * second constructor also loads a pressed texture.
 */
package com.lorlezo.wordtris.ui;

import com.lorlezo.wordtris.graphics.GlyphQuad;
import com.lorlezo.wordtris.graphics.TextureAtlas;

public class Button2 {
	public boolean disabled;
	
	public GlyphQuad texture, pressedTexture;
	
	/**
	 * Callers set x and y.
	 */
	public int x, y, width, height;
	
	public Button2(String textureID, TextureAtlas atlas) {
		texture = atlas.getSprite(textureID, true);
		width = texture.width;
		height = texture.height;
	}
	
	public Button2(String textureID1, String textureID2, TextureAtlas atlas) {
		texture = atlas.getSprite(textureID1, true);
		pressedTexture = atlas.getSprite(textureID2, true);
		width = texture.width;
		height = texture.height;
	}

}
