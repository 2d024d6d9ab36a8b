/*
 * Collects textured, coloured quads in plain arrays and draws them with one glDrawElements call
 * per flush, using OpenGL ES 1.1 client-side arrays. addSprite copies each quad's four corners,
 * UVs and colours, applying the persistent offset plus the one-shot rotation and colour, which it
 * then resets. A flush happens on a texture change, on reaching capacity and around scissor
 * regions. enableArrays must be called before drawing so GL reads the three arrays.
 */
package com.lorlezo.wordtris.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class QuadBatch {
    private final GL11 gl;
    /**
     * Twelve floats per quad (x, y, z for four corners); vertexCount is the next free slot.
     */
    private final float[] vertices;
    private final float[] uvs;
    private final float[] colors;
    /**
     * Six indices per quad, built once by initIndices.
     */
    private final short[] indices;
    /**
     * Colour for the next sprite only; addSprite resets it to opaque white.
     */
    private final float[] color;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer uvBuffer;
    private final FloatBuffer colorBuffer;
    private final ShortBuffer indexBuffer;

    private final int capacity;
    /**
     * Degrees for the next sprite only; addSprite resets it to zero.
     */
    private float rotation;
    private int colorCount;
    private int uvCount;
    private int vertexCount;
    private int quadCount;

    private int textureId;
    private int offsetX;
    private int offsetY;
    private boolean flipPending;

    public QuadBatch(int capacity, GL11 gl) {
        this.capacity = capacity;
        this.gl = gl;
        vertices = new float[12 * capacity];
        uvs = new float[8 * capacity];
        colors = new float[16 * capacity];
        indices = new short[6 * capacity];
        color = new float[4];
        // Direct buffer in native byte order, so GL can read the floats as laid out.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32 * vertices.length);
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();

        ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(32 * uvs.length);
        byteBuffer2.order(ByteOrder.nativeOrder());
        uvBuffer = byteBuffer2.asFloatBuffer();

        ByteBuffer byteBuffer3 = ByteBuffer.allocateDirect(32 * colors.length);
        byteBuffer3.order(ByteOrder.nativeOrder());
        colorBuffer = byteBuffer3.asFloatBuffer();
        initIndices();
        ByteBuffer byteBuffer4 = ByteBuffer.allocateDirect(32 * indices.length);
        byteBuffer4.order(ByteOrder.nativeOrder());
        indexBuffer = byteBuffer4.asShortBuffer();
        // Indices are uploaded once and rewound, because every flush draws from the start of the
        // same index data.
        indexBuffer.put(indices);
        ((Buffer) indexBuffer).position(0);

        colorCount = 0;
        uvCount = 0;
        vertexCount = 0;
        quadCount = 0;
        // Starting at -1 makes the first sprite with any other atlas id take the flush branch,
        // which draws nothing while the batch is empty.
        textureId = -1;
    }

    /**
     * Swaps only the u values of corners 0 and 1 and of corners 2 and 3, mirroring the texture
     * along u; u values 0,1,0,1 become 1,0,1,0.
     */
    private void flipLastUvs() {
        final int index = uvCount - 8;
        swapFloats(uvs, index + 0, index + 2);
        swapFloats(uvs, index + 4, index + 6);
    }

    /**
     * Quad n uses vertices 4n to 4n+3 as triangles (0,1,2) and (1,2,3); the second quad gets
     * 4,5,6,5,6,7.
     */
    private void initIndices() {
        for (int i = 0, v = 0; i < indices.length; i += 6, v += 4) {
            indices[i] = (short) (v + 0);
            indices[i + 1] = (short) (v + 1);
            indices[i + 2] = (short) (v + 2);
            indices[i + 3] = (short) (v + 1);
            indices[i + 4] = (short) (v + 2);
            indices[i + 5] = (short) (v + 3);
        }
    }

    /**
     * The pivot is the first stored corner plus half the size, using integer halves (width 5 gives
     * 2). At 90 degrees a corner one unit right of the pivot moves one unit along y.
     */
    private void rotateLastQuad(int width, int height) {
        int i = vertexCount - 12;
        int halfWidth = width / 2;
        int halfHeight = height / 2;

        float centerOrigX = vertices[i + 0] + halfWidth;
        float centerOrigY = vertices[i + 1] + halfHeight;
        double sin = Math.sin(Math.toRadians(rotation));
        double cos = Math.cos(Math.toRadians(rotation));

        // Steps by three to reach x and y of each corner; z is left unchanged.
        for (int j = 0; j < 12; j += 3) {
            int index = i + j;
            float x = vertices[index + 0] - centerOrigX;
            float y = vertices[index + 1] - centerOrigY;
            vertices[index + 0] = (float) ((x * cos) - (y * sin));
            vertices[index + 1] = (float) ((x * sin) + (y * cos));
            vertices[index + 0] += centerOrigX;
            vertices[index + 1] += centerOrigY;
        }
    }

    private void swapFloats(float[] array, int index1, int index2) {
        float t = array[index1];
        array[index1] = array[index2];
        array[index2] = t;
    }

    public void enableArrays() {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    }

    /**
     * Flushes first so quads queued earlier are not clipped by the new rectangle.
     */
    public void beginScissor(int x, int y, int width, int height) {
        flush();
        gl.glScissor(x, y, width, height);
        gl.glEnable(GL10.GL_SCISSOR_TEST);
    }

    public void addSprite(GlyphQuad sprite, int x, int y) {
        // One draw binds one texture, so a new atlas id forces a flush first.
        if (sprite.getAtlasId() != textureId) {
            flush();
            textureId = sprite.getAtlasId();
        }
        // With y=100, offsetY=5 and a flipped sprite of height 20, each corner's y gets 125 added.
        int flipOffset = sprite.flipped ? sprite.height : 0;
        for (int i = 0; i < 12; i++) {
            vertices[vertexCount] = sprite.vertices[i];
            // Only x (i%3 == 0) and y (i%3 == 1) are moved; z is copied as is.
            switch (i % 3) {
                case 0:
                    vertices[vertexCount] += x + offsetX;
                    break;
                case 1:
                    vertices[vertexCount] += y + offsetY + flipOffset;
                    break;
            }
            vertexCount++;
        }
        for (int i = 0; i < 8; i++) {
            uvs[uvCount++] = sprite.texCoords[i];
        }
        // Rotation runs after translation, so the pivot is in final screen coordinates.
        if (rotation != 0) {
            rotateLastQuad(sprite.width, sprite.height);
            rotation = 0;
        }
        if (flipPending) {
            flipLastUvs();
            flipPending = false;
        }
        for (int i = 0; i < 16; i += 4) {
            System.arraycopy(color, 0, colors, colorCount + i, 4);
        }
        color[0] = color[1] = color[2] = color[3] = 1;
        colorCount += 16;
        quadCount++;
        // Flushing at capacity keeps the next add inside the arrays.
        if (quadCount >= capacity) {
            flush();
        }
    }

    public void disableArrays() {
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    /**
     * Flushes first so queued quads are still clipped before the test is turned off.
     */
    public void endScissor() {
        flush();
        gl.glDisable(GL10.GL_SCISSOR_TEST);
    }

    /**
     * Copies the filled part of each array into its buffer, rewinds it and draws quadCount*6
     * indices; the counters reset even when nothing was queued.
     */
    public void flush() {
        if (quadCount > 0) {
            vertexBuffer.put(vertices, 0, vertexCount);
            ((Buffer) vertexBuffer).position(0);
            uvBuffer.put(uvs, 0, uvCount);
            ((Buffer) uvBuffer).position(0);
            colorBuffer.put(colors, 0, colorCount);
            ((Buffer) colorBuffer).position(0);
            // Texture id 0 turns texturing off, so those quads show vertex colour only.
            if (textureId != 0) {
                gl.glEnable(GL11.GL_TEXTURE_2D);
            } else {
                gl.glDisable(GL11.GL_TEXTURE_2D);
            }
            gl.glEnable(GL11.GL_BLEND);
            // Destination is scaled by one minus source alpha while source colour is added
            // unscaled, the premultiplied-alpha rule.
            gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);

            gl.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
            gl.glFrontFace(GL11.GL_CW);
            gl.glVertexPointer(3, GL11.GL_FLOAT, 0, vertexBuffer);
            gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, uvBuffer);
            gl.glColorPointer(4, GL11.GL_FLOAT, 0, colorBuffer);
            gl.glDrawElements(GL10.GL_TRIANGLES, quadCount * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        }
        colorCount = 0;
        uvCount = 0;
        vertexCount = 0;
        quadCount = 0;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * r, g and b are taken in 0-255 and scaled, but a is stored as given, so it must already be
     * 0-1; setColor(255,128,0,0.5f) stores 1, about 0.502, 0, 0.5.
     */
    public void setColor(float r, float g, float b, float a) {
        color[0] = r / 255;
        color[1] = g / 255;
        color[2] = b / 255;
        color[3] = a;
    }

    /**
     * Unlike colour and rotation, the offset persists for every later sprite until changed.
     */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

}
