/*
 * Builds a map from names to GlyphQuad from packed atlas description assets, uploading each
 * referenced atlas image as a GL texture. The constructor reads the common file and then a
 * language-specific one, so entries in the latter replace same-named ones. Lookups translate the
 * name through Dictionary first; cached lookups only read the map, others build a quad from
 * TextureCache frame data and store it. Load progress goes to a static field shared by all
 * instances.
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

import com.lorlezo.wordtris.media.TextureCache;
import com.lorlezo.wordtris.storage.AppStorage;
import com.lorlezo.wordtris.util.Dictionary;

public class TextureAtlas {
    /**
     * Runs from 0 to 1 for each file loaded.
     */
    private static double progress;
    private final AppStorage assets;
    private final TextureLoader textures;
    private final Map<String, GlyphQuad> sprites;
    private final TextureCache frames;
    private final Dictionary config;

    static {
        progress = 0;
    }

    public TextureAtlas(AppStorage assets, TextureCache frames, TextureLoader textureLoader, Dictionary config) {
        sprites = new HashMap<String, GlyphQuad>();
        this.assets = assets;
        this.frames = frames;
        this.textures = textureLoader;
        this.config = config;
        try {
            // Any IO or JSON failure aborts construction as an unchecked RuntimeException.
            loadAtlas("");
            loadAtlas("_" + config.getLanguage() + "_ID");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The region spans the whole frame from origin 0,0 with the frame's UV corners and texture id.
     */
    private GlyphQuad createSprite(String id, TextureCache frames) {
        final FrameInfo frame = frames.getTexture(id);
        Region region = new Region();
        region.x = 0;
        region.y = 0;
        region.width = frame.width;
        region.height = frame.height;
        region.coordX1 = frame.u1;
        region.coordY1 = frame.v1;
        region.coordX2 = frame.u2;
        region.coordY2 = frame.v2;
        region.textureId = frame.textureId;
        return new GlyphQuad(region);
    }

    private void loadAtlas(String name) throws IOException, JSONException {
        String filename = "gfx/atlas_coords" + name + ".xml";
        // A missing file is skipped and progress is not touched, so a language without its own
        // file keeps only the common quads.
        if ((name == null) || assets.assetExists(filename)) {
            InputStream in = assets.getAssets().open(filename);
            ByteArrayOutputStream quadData = new ByteArrayOutputStream(512 * 1024);
            int numRead;
            byte[] buffer = new byte[1024];
            while ((numRead = in.read(buffer, 0, buffer.length)) != -1) {
                quadData.write(buffer, 0, numRead);
            }
            in.close();
            byte[] data = quadData.toByteArray();
            // stored data has every byte shifted up by one
            for (int i = 0; i < data.length; i++) {
                data[i]--;
            }
            // new String uses the platform default charset.
            JSONObject packedGraphics = new JSONObject(new String(data));

            JSONArray atlases = packedGraphics.getJSONArray("texture");
            // Local to this file, so each atlas image is uploaded once per file; another file
            // naming the same atlasID uploads it again.
            Map<Integer, Integer> atlasTextureList = new HashMap<Integer, Integer>();

            for (int i = 0; i < atlases.length(); i++) {
                JSONObject atlas = atlases.getJSONObject(i);
                int index = atlas.getInt("atlasID");
                String quadName = atlas.getString("name");
                boolean rotated = atlas.getBoolean("rotated");
                int x = atlas.getInt("x");
                int y = atlas.getInt("y");
                int w = atlas.getInt("w");
                int h = atlas.getInt("h");
                float cx1 = (float) atlas.getDouble("coordX1");
                float cy1 = (float) atlas.getDouble("coordY1");
                float cx2 = (float) atlas.getDouble("coordX2");
                float cy2 = (float) atlas.getDouble("coordY2");

                Region region = new Region();
                region.x = x;
                region.y = y;
                region.width = w;
                region.height = h;
                region.coordX1 = cx1;
                region.coordY1 = cy1;
                region.coordX2 = cx2;
                region.coordY2 = cy2;
                if (atlasTextureList.containsKey(index)) {
                    region.textureId = atlasTextureList.get(index);
                } else {
                    // atlasID 3 loads gfx/atlas_3.png, passed as encoded.
                    int textureId = textures.loadTexture(assets.getAssets().open("gfx/atlas_" + index + ".png"), true);
                    atlasTextureList.put(index, textureId);
                    region.textureId = textureId;
                }

                final GlyphQuad sprite = new GlyphQuad(region);
                // rotated entries are stored turned by 90 degrees in the atlas
                if (rotated) {
                    // An entry stored 40 wide and 20 high is reported as 20 wide and 40 high.
                    sprite.width = h;
                    sprite.height = w;
                    rotateSprite(sprite);
                }
                // After rotateSprite that quad spans y from -40 to 0; flipped makes
                // QuadBatch.addSprite add the height, 40, bringing it back to 0 to 40.
                sprite.flipped = rotated;
                sprites.put(quadName, sprite);

                // At entry 5 of 20 this reports 0.25; it never reaches 1 inside the loop.
                setProgress((double) i / (double) atlases.length());

            }

            setProgress(1.0D);
        }
    }

    /**
     * Rotates all four corners by -90 degrees around the first stored vertex: a point (x,y)
     * relative to it becomes (y,-x), up to floating-point error.
     */
    private void rotateSprite(GlyphQuad sprite) {
        int i = 0;
        float centerOrigX = sprite.vertices[i + 0];
        float centerOrigY = sprite.vertices[i + 1];
        double sin = Math.sin(Math.toRadians(-90));
        double cos = Math.cos(Math.toRadians(-90));
        for (int j = 0; j < 12; j += 3) {
            int index = i + j;
            float x = sprite.vertices[index + 0] - centerOrigX;
            float y = sprite.vertices[index + 1] - centerOrigY;
            sprite.vertices[index + 0] = (float) ((x * cos) - (y * sin));
            sprite.vertices[index + 1] = (float) ((x * sin) + (y * cos));
            sprite.vertices[index + 0] += centerOrigX;
            sprite.vertices[index + 1] += centerOrigY;
        }
    }

    public synchronized static void setProgress(double p) {
        progress = p;
    }

    /**
     * Both paths key the map by the translated name. cached=true returns null for unknown names;
     * cached=false always builds a fresh quad and replaces any existing entry.
     */
    public GlyphQuad getSprite(String symbol, boolean cached) {
        symbol = config.translate(symbol);
        if (cached) {
            return sprites.get(symbol);
        }
        GlyphQuad sprite = createSprite(symbol, frames);
        sprites.put(symbol, sprite);
        return sprite;
    }

}
