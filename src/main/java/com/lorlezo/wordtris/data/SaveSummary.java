/*
 * Plain record of one saved round: its letters, seed, end time, and the winner's name and score.
 */
package com.lorlezo.wordtris.data;

public class SaveSummary {
	public String letters;
	public int winnerScore;
	public long seed, endTime;
	public String winnerName;
}
