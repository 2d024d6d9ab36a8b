/*
 * Detects touches on active tiles by testing whether the touch's 5x5 box overlaps either the full
 * 50x50 tile or, for immediate checks, its inner 30x30 area inset 10 pixels on each side.
 */
package com.lorlezo.wordtris.collision;

import com.lorlezo.wordtris.game.Tile;
import com.lorlezo.wordtris.ui.TouchPoint;

public class BoxCollision {
	public static boolean hitsBlock (Tile tile, TouchPoint point, boolean immediate) {
		if (immediate)
			return tile.active == true && overlaps((int)tile.positionX + 10, (int)tile.positionY + 10, 30, 30, point.x, point.y, 5, 5);
		else
			return tile.active == true && overlaps((int)tile.positionX, (int)tile.positionY, 50, 50, point.x, point.y, 5, 5);
	}
	
	/**
	 * Edges are inclusive: a 50-wide box at 0 spans 0 to 49, so a touch box at 49 overlaps it and
	 * one at 50 does not.
	 */
	public static boolean overlaps (int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return !(x1 + w1 - 1 < x2 || x2 + w2 - 1 < x1 || y1 + h1 - 1 < y2 || y2 + h2 - 1 < y1);
	}
}
