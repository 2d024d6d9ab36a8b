/*
 * Holds an item list and the texture atlas it was given; the constructor starts the list empty.
 */
package com.lorlezo.wordtris.media;

import com.lorlezo.wordtris.graphics.TextureAtlas;

import java.util.ArrayList;
import java.util.List;

public class EntityList {
	private final List<?> items;
	private final TextureAtlas graphics;
	
	public EntityList(TextureAtlas graphics) {
		this.graphics = graphics;
		items = new ArrayList<Object>();
	}
}
