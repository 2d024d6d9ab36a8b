/*
 * Mutable holder for one touch position and its active flag.
 */
package com.lorlezo.wordtris.ui;

public class TouchPoint {
	public int x, y;
	public boolean active;
	
	public TouchPoint(int x, int y, boolean active) {
		this.x = x;
		this.y = y;
		this.active = active;
	}

}
