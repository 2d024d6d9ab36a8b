/*
 * Holds one reusable textured quad whose vertex and texture-coordinate arrays setGlyph overwrites
 * for each glyph drawn, along with that glyph's size and atlas texture id.
 */
package com.lorlezo.wordtris.graphics;

public class GlyphQuad {
	public final float[] vertices, texCoords;
	private int atlasId;
	// Glyph width and height
	public int width, height;
	public boolean flipped;
	
	public GlyphQuad() {
		vertices = new float[12];
		texCoords = new float[8];
	}
	
	public int getAtlasId () {
		return atlasId;
	}
	
	/**
	 * Writes only the x of the second and fourth corners and the y of the third and fourth (four
	 * corners of three floats each), so the first corner stays at the origin.
	 */
	public void setGlyph (Region glyph) {
		width = glyph.width;
		vertices[3] = width;
		vertices[9] = width;
		height = glyph.height;
		vertices[7] = height;
		vertices[10] = height;
		texCoords[0] = texCoords[4] = glyph.coordX1;
		texCoords[1] = texCoords[3] = glyph.coordY1;
		texCoords[2] = texCoords[6] = glyph.coordX2;
		texCoords[5] = texCoords[7] = glyph.coordY2;
		atlasId = glyph.textureId;
	}
	
	public GlyphQuad(Region glyph) {
		this();
		setGlyph(glyph);
	}
}
