package com.lorlezo.wordtris.collision;

import com.lorlezo.wordtris.ui.Button2;

public class ButtonCollision extends BoxCollision {
	public static boolean isPressed (Button2 button, int pointX, int pointY) {
		int x = button.x, y = button.y, width = button.width, height = button.height;
		// The touch is treated as a 5x5 box at its point, and a disabled button never reports a
		// press.
		return button.disabled ? false : overlaps(x, y, width, height, pointX, pointY, 5, 5);
	}
}
