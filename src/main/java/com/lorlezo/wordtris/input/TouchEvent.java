/*
 * One touch sample holding a position, a drag position and a held flag; every coordinate starts at
 * -500, which stands for no touch.
 */
package com.lorlezo.wordtris.input;

public class TouchEvent {
	public int x, y, dragX, dragY;
	public boolean held;

	public TouchEvent () {
		x = y = dragX = dragY = -500;
	}
	
	@Override
	public String toString () {
		return "" + x + ":" + y;
	}
}
