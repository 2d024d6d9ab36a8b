package com.lorlezo.wordtris.data;

/**
 * These are plain per-level fields with no checks.
 */
public class LevelData {
	public boolean locked;
	public int stars, bestScore;
	public String title, description;
	public int levelIndex;
	public int wordCount;
}
