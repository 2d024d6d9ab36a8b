package com.lorlezo.wordtris.data;

/**
 * These are plain fields of one highscore entry with no checks.
 */
public class LevelData {
	public boolean scrolling;
	public int scrollDelay, nameWidth;
	public String name, date;
	public int score;
	public int scrollX;
}
