/*
 * Turns image streams into OpenGL ES textures and returns the GL texture names that the atlas code
 * stores as textureId. loadTexture decodes a stream, optionally undoing a byte encoding first, and
 * uploadBitmap creates the texture, sets filtering, uploads level 0 and frees the bitmap.
 */
package com.lorlezo.wordtris.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class TextureLoader {
    private final GL11 gl;

    public TextureLoader(GL11 gl) {
        this.gl = gl;
    }

    /**
     * The bitmap is recycled after upload, so callers must not use it again; filtering is nearest
     * when shrinking, linear when enlarging, and no mipmaps are built.
     */
    public int uploadBitmap(Bitmap bitmap) {
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return textures[0];
    }

    /**
     * encoded=true reads the whole stream into memory and closes it; false decodes straight from
     * the stream and leaves it open.
     */
    public int loadTexture(InputStream in, boolean encoded) throws IOException {
        if (encoded) {
            ByteArrayOutputStream bitmapData = new ByteArrayOutputStream(512 * 1024);
            int numRead;
            byte[] buffer = new byte[1024];
            while ((numRead = in.read(buffer, 0, buffer.length)) != -1) {
                bitmapData.write(buffer, 0, numRead);
            }
            in.close();
            byte[] data = bitmapData.toByteArray();
            // encoded images have every byte shifted up by one
            for (int i = 0; i < data.length; i++) {
                data[i]--;
            }
            try {
                return uploadBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            } catch (OutOfMemoryError e) {
                System.gc();
                return uploadBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        } else {
            try {
                return uploadBitmap(BitmapFactory.decodeStream(in));
            } catch (OutOfMemoryError e) {
                System.gc();
                in.reset();
                return uploadBitmap(BitmapFactory.decodeStream(in));
            }
        }
    }
}
