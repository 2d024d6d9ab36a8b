/*
 * Loads bitmap font glyphs from a JSON atlas description into per-font, per-size maps and draws
 * text through a QuadBatch. queueText stores entries in a fixed array of 60. flush lays out each
 * entry (it splits on newlines, aligns within the bounds and optionally scissors), draws the
 * glyphs one quad at a time through the single shared GlyphQuad, and then clears the queue.
 * wrapText prepares strings for this by inserting newlines and '|' text-box breaks, and
 * measureWidth gives a padded width. load has to run before any other call, because it creates the
 * glyph maps and the quad.
 */
package com.lorlezo.wordtris.graphics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lorlezo.wordtris.storage.AppStorage;

public class FontRenderer {
	private final QuadBatch renderer;
	// Atlas data.
	private Map<Integer, Region>[] smallGlyphs, glyphs, largeGlyphs, extraGlyphs;
	// GlyphQuad we use to render each character.
	private GlyphQuad quad;
	// A list of queued strings to be drawn.
	private final Glyph[] pending;
	// The number of queued strings.
	private int queueSize, maxQueueSize;
	/**
	 * Used as the vertical padding for top and bottom alignment in flush.
	 */
	private final int lineHeight = 5;
	private final int letterSpacing = 3;
	// Load progress, from 0 to 1.
	private static double loadProgress;
	
	public FontRenderer (QuadBatch renderer) {
		this.renderer = renderer;
		pending = new Glyph[60];
	}
	
	/** Size 40 takes the large glyphs, size 20 the small ones and any other size the normal ones. */
	private Map<Integer, Region> glyphsFor (int index, int size) {
		switch (size) {
		case 40: return largeGlyphs[index];
		case 20: return smallGlyphs[index];
		default: return glyphs[index];
		}
	}
	
	/**
	 * Draws one line left to right from startX, placing each glyph at its offsets and advancing by
	 * its advance plus 3 pixels; characters with no glyph are skipped without advancing. Colour
	 * codes 0, 2, 3 and 4 pick fixed RGB triples, such as 212, 0, 80 for code 2, and any other
	 * code gives 255, 255, 255.
	 */
	private void drawGlyphs (int index, int colour, String s, int size, int startX, int startY, float angle) {
		Map<Integer, Region> glyphs = glyphsFor(index, size);
		float r = 0, g = 0, b = 0;
		switch (colour) {
		case 2: r = 212; g = 0; b = 80; break;
		case 3: r = 102; g = 187; b = 106; break;
		case 4: r = 66; g = 165; b = 245; break;
		case 0: r = 0; g = 0; b = 0; break;
		default: r = 255; g = 255; b = 255; break;
		}
		for (int i = 0; i < s.length(); i++) {
			Region glyph = glyphs.get((int)s.charAt(i));
			if (glyph != null) {
				quad.setGlyph(glyph);
				renderer.setColor(r, g, b, 1);
				renderer.addSprite(quad, startX + glyph.offsetX, startY + glyph.offsetY);
				startX += glyph.advance + letterSpacing;
			}
		}
	}
	
	/**
	 * Once all 60 slots are taken, further text is dropped silently; maxQueueSize records the
	 * deepest the queue has been.
	 */
	public void queueText(int index, int colour, String s, int size, Rect bounds, int alignX, int alignY, float angle, Rect scissor) {
		if (queueSize >= pending.length)
			return;
		pending[queueSize++] = new Glyph(index, colour, s, size, bounds, alignX, alignY, angle, scissor);	
		if (queueSize > maxQueueSize)
			maxQueueSize = queueSize;
	}
	
	// Take a string and break it into multiple strings that fit into the horizontal bounds. If the string is too long for the vertical bounds as well, then subsequent text boxes will be used.
	public String[] wrapText (int index, String text, int size, Rect bounds) {
		if (text == null)
			return new String[] { "" };
		Map<Integer, Region> glyphs = glyphsFor(index, size);
		// bounds.right is treated as a width and bounds.bottom as a height, matching flush, which
		// aligns with left plus right and top plus bottom.
		int bottomBoundary = bounds.right;
		StringBuilder builder = new StringBuilder();
		String[] words = text.split(" ");
		int currentWidth = 0;
		int lineY = 0;
		int spaceWidth = glyphs.get(32).advance + letterSpacing;
		int boundWidth = bottomBoundary - 10;
		int lineCount = 0;
		for (String word : words) {
			int wordWidth = 0;
			boolean wrapNext = false;
			for (int i = 0; i < word.length(); i++) {
				char c = word.charAt(i);
				// A '|' inside a word starts a new text box after that word, and each newline is
				// counted so that lineY can be advanced once the word is placed; neither adds
				// width.
				if (c == '|') {
					wrapNext = true;
				} else if (c == '\n') {
					lineCount++;
				} else {
					Region g = glyphs.get((int)c);
					if (g != null)
						wordWidth += g.advance + letterSpacing;
				}
			}
			// A word that would reach the limit starts a new line unless it is first on its line,
			// and words starting with [image] never wrap. With size 20 and bottom 60, lineY goes
			// to 20 and 40 with newlines, but at 60 the check 60 + 20 > 60 inserts a box break and
			// resets lineY, giving three lines per box.
			if (currentWidth + wordWidth >= boundWidth && !word.startsWith("[image]")) {
				if (currentWidth > 0) {
					lineY += size;
					if (lineY + size > bounds.bottom) {
						builder.append("|");
						lineY = 0;
					} else {
						builder.append("\n");
					}
				}
				currentWidth = 0;
			}
			builder.append(word);
			if (wrapNext) {
				// The word's own '|' already starts the next text box.
				currentWidth = lineY = 0;
			} else if (lineCount > 0) {
				// Each explicit newline moves lineY down one size, with at most one box break, and
				// the next word then starts at width 0.
				for (int i = 0; i < lineCount; i++) {
					lineY += size;
					if (lineY + size > bounds.bottom) {
						builder.append("|");
						lineY = 0;
						break;
					}
				}
				currentWidth = 0;
			} else {
				builder.append(" ");
				currentWidth += wordWidth + spaceWidth;
			}
			lineCount = 0;
		}
		// Splitting on '|' gives one string per text box, each still holding its newline breaks
		// for flush to split.
		return builder.toString().split("\\|");
	}
	
	public void flush () {
		int width = 0;
		for (int i = 0; i < queueSize; i++) {
			if (pending[i] == null || pending[i].text == null)
				continue;
			Rect scissor = pending[i].scissor;
			if (scissor != null)
				renderer.beginScissor(scissor.left, scissor.top, scissor.right, scissor.bottom);
			int size = pending[i].size;
			String[] lines = pending[i].text.split("\n");
			Map<Integer, Region> glyphs = glyphsFor(pending[i].fontIndex, size);
			int y = pending[i].bounds.top;
			// alignY 0 aligns the text to the top, 1 centres it and other values align it to the
			// bottom; a non-zero angle packs the lines at 0.75 of the size.
			int height = lines.length * size;
			if (pending[i].angle != 0)
				height *= 0.75;
			if (pending[i].alignY == 0) {
				y += lineHeight; // 5 pixel padding.
			} else if (pending[i].alignY == 1) {
				// Centring example: with top 100, bottom 200 and two 20-pixel lines, y = 100 +
				// (200 - 40) / 2 = 180.
				y = pending[i].bounds.top + (pending[i].bounds.bottom - height) / 2;
			} else {
				y = pending[i].bounds.top + pending[i].bounds.bottom - height - lineHeight; // 5 pixel padding.
			}
			for (String s : lines) {
				int lineWidth = 0;
				// The line width leaves out the spacing after the last glyph, unlike measureWidth,
				// so right and centre alignment use only the drawn width.
				for (int j = 0; j < s.length(); j++) {
					Region glyph = glyphs.get((int)s.charAt(j));
					if (glyph != null) {
						lineWidth += glyph.advance;
						// Apply additional spacing.
						if (j + 1 != s.length()) {
							lineWidth += letterSpacing;
						}
						if (lineWidth > width)
							width = lineWidth;
					}
				}
				int x = 0;
				if (pending[i].alignX == 0) {
					x = pending[i].bounds.left + 5; // padding
				} else if (pending[i].alignX == 2) {
					x = pending[i].bounds.left + pending[i].bounds.right - lineWidth - 5; // padding
				} else {
					x = pending[i].bounds.left + (pending[i].bounds.right - lineWidth) / 2;
				}
				drawGlyphs(pending[i].fontIndex, pending[i].colour, s, size, x, y, pending[i].angle);
				// Rotated text steps down 0.75 of the size per line, matching the reduced height
				// used for vertical alignment.
				y = (int)(y + ((pending[i].angle != 0) ? size * 0.75 : size));
			}
			pending[i] = null;
			if (scissor != null)
				renderer.endScissor();
		}
		queueSize = 0;
	}
	
	/**
	 * Adds advance plus 3 pixels for every known character, including after the last one, then
	 * adds 10; for example two glyphs of advance 12 give 12 + 3 + 12 + 3 + 10 = 40.
	 */
	public int measureWidth (int index, String text, int size) {
		int width = 0;
		Map<Integer, Region> glyphs = glyphsFor(index, size);
		for (int i = 0; i < text.length(); i++) {
			Region g = glyphs.get((int)text.charAt(i));
			if (g != null)
				width += g.advance + letterSpacing;
		}
		width += 10;
		return width;
	}
	
	// Load the font from file.
	public void load (TextureLoader loader, AppStorage storage) throws IOException, JSONException {
		// There are five maps per size, so font ids in the atlas file must lie between 0 and 4.
		smallGlyphs = new HashMap[5];
		glyphs = new HashMap[5];
		largeGlyphs = new HashMap[5];
		extraGlyphs = new HashMap[5];
		for (int i = 0; i < 5; i++) {
			smallGlyphs[i] = new HashMap<Integer, Region>();
			glyphs[i] = new HashMap<Integer, Region>();
			largeGlyphs[i] = new HashMap<Integer, Region>();
			extraGlyphs[i] = new HashMap<Integer, Region>();
		}
		quad = new GlyphQuad();
		InputStream in = storage.getAssets().open("gfx/font_atlas_coords.xml");
		ByteArrayOutputStream out = new ByteArrayOutputStream(512 * 1024);
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer, 0, 1024)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		buffer = out.toByteArray();
		JSONObject object = new JSONObject(new String(buffer));
		JSONArray textures = object.getJSONArray("texture");
		Map<Integer, Integer> atlases = new HashMap<Integer, Integer>();
		for (int i = 0; i < textures.length(); i++) {
			object = (JSONObject)textures.get(i);
			int fontId = object.getInt("id");
			int atlasId = object.getInt("atlasID");
			int ch = object.getInt("character");
			int size = object.getInt("size");
			int x = object.getInt("x");
			int y = object.getInt("y");
			int width = object.getInt("w");
			int height = object.getInt("h");
			int offsetX = object.getInt("offsetX");
			int offsetY = object.getInt("offsetY");
			int advance = object.getInt("advanceX");
			float u1 = (float)object.getDouble("coordX1");
			float v1 = (float)object.getDouble("coordY1");
			float u2 = (float)object.getDouble("coordX2");
			float v2 = (float)object.getDouble("coordY2");
			Region glyph = new Region();
			glyph.x = x;
			glyph.y = y;
			glyph.width = width;
			glyph.height = height;
			glyph.offsetX = offsetX;
			glyph.offsetY = offsetY;
			glyph.advance = advance;
			glyph.coordX1 = u1;
			glyph.coordY1 = v1;
			glyph.coordX2 = u2;
			glyph.coordY2 = v2;
			// Each atlas image is loaded as a texture once, and its id is reused for every later
			// glyph on the same atlas.
			if (atlases.containsKey(atlasId)) {
				glyph.textureId = atlases.get(atlasId);
			} else {
				int id = loader.loadTexture(storage.getAssets().open("gfx/font_atlas_" + atlasId + ".png"), false);
				atlases.put(atlasId, id);
				glyph.textureId = id;
			}
			// These size keys mirror glyphsFor, so entries for one character at two sizes other
			// than 40 and 20 overwrite each other in the normal map.
			switch (size) {
			case 40: largeGlyphs[fontId].put(ch, glyph); break;
			case 20: smallGlyphs[fontId].put(ch, glyph); break;
			default: glyphs[fontId].put(ch, glyph); break;
			}
			// Progress rises from 0 towards 1 as entries are read and is set to exactly 1
			// afterwards; an empty texture list goes straight to 1.
			setLoadProgress((double)i / (double)textures.length());
		}
		setLoadProgress(1);
	}
	
	public static synchronized void setLoadProgress (double progress) {
		FontRenderer.loadProgress = progress;
	}
}
