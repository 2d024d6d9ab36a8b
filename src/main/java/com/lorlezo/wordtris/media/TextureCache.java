/*
 * Loads image assets into OpenGL textures on first request and keeps each resulting FrameInfo by
 * asset name, so later requests for the same name reuse that texture. All GL calls go through the
 * GL11 given at construction, so getTexture has to run on the thread that owns that GL context.
 */
package com.lorlezo.wordtris.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.lorlezo.wordtris.graphics.FrameInfo;
import com.lorlezo.wordtris.storage.AppStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL11;

public class TextureCache {
	private final Map<String, FrameInfo> textures;
	private final GL11 gl;
	private final AppStorage assetProvider;

	public TextureCache(AppStorage assetProvider, GL11 gl) {
		textures = new HashMap<String, FrameInfo>();
		this.assetProvider = assetProvider;
		this.gl = gl;
	}

	private FrameInfo loadTexture(String name) throws IOException {
		InputStream in = assetProvider.getAssets().open(name);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, bitmap, 0);
		// Texture coordinates 0 to 1 cover the whole bitmap; width and height are read before
		// recycle frees the pixels.
		FrameInfo frame = new FrameInfo(textures[0], bitmap.getWidth(), bitmap.getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);
		this.textures.put(name, frame);
		bitmap.recycle();
		return frame;
	}

	public FrameInfo getTexture(String name) {
		FrameInfo texture = null;
		if (textures.containsKey(name)) {
			texture = textures.get(name);
		} else {
			try {
				texture = loadTexture(name);
			} catch (IOException ex) {
				// A missing or unreadable asset surfaces as an unchecked exception, and nothing is
				// cached for that name.
				throw new RuntimeException(ex);
			}
		}
		return texture;
	}
}
