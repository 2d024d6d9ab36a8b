package com.lorlezo.wordtris.input;

public class TouchEvent {
	public int x, y, width, height;
	public boolean handled;

	public TouchEvent () {
		// The value -500 puts an unset event far off screen, so no hit test matches it.
		x = y = width = height = -500;
	}
	
	@Override
	public String toString () {
		return "" + x + ":" + y;
	}
}
