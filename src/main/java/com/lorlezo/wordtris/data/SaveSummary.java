package com.lorlezo.wordtris.data;

/**
 * This is plain data with no checks, and callers fill in every field.
 */
public class SaveSummary {
	public String title;
	public int count;
	public long startTime, endTime;
	public String summary;
}
