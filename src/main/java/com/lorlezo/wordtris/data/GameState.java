/*
 * Holds the running game's state (screen, mode, difficulty, round letters, seed and end time, and
 * several pending flags) behind plain getters and setters, plus a Tweener shared for screen fades.
 * Only continue data and replay data are persisted: toXml writes them inside a game element and
 * loadFromXml reads them back, so every other field keeps its current or default value across a
 * reload. fadeIn and fadeOut reset the shared tween with colour 0, 0, 0 over 15 frames.
 */
package com.lorlezo.wordtris.data;

import org.w3c.dom.Element;

import com.lorlezo.wordtris.graphics.Tweener;
import com.lorlezo.wordtris.util.XmlUtil;

public class GameState {
	private boolean backPressed = false;
	private boolean gameOver;
	private boolean newGame;
	private int mode, screen;
	private String continueData, roundLetters;
	private final Tweener tween;
	private boolean timed, hard;
	private boolean soundEnabled, recording;
	private String replayData;
	private long roundSeed, roundEnd;
	private boolean waiting, noticePending, noticeShown, themeReloadPending, introDone;
	
	/**
	 * Both strings start empty so that toXml writes empty elements rather than the text null
	 * before any data is set.
	 */
	public GameState () {
		tween = new Tweener();
		continueData = "";
		replayData = "";
	}

	public void setReplayData (String replayData) {
		this.replayData = replayData;
	}
	
	public void setHard (boolean hard) {
		this.hard = hard;
	}
	
	public void setGameOver (boolean gameOver) {
		this.gameOver = gameOver;
	}
	
	public void setScreen (int screen) {
		this.screen = screen;
	}
	
	public void setSoundEnabled (boolean enabled) {
		soundEnabled = enabled;
	}
	
	/**
	 * Values are appended without escaping, so loadFromXml reads them back as written only if
	 * continue and replay data contain no XML markup characters.
	 */
	public String toXml () {
		StringBuilder sb = new StringBuilder();
		sb.append("<game>");
		sb.append("<continue_data>").append(continueData).append("</continue_data>");
		sb.append("<replay_data>").append(replayData).append("</replay_data>");
		sb.append("</game>");
		return sb.toString();
	}
	
	/**
	 * fadeIn runs the tween's progress from 1 down to 0 and fadeOut from 0 up to 1, each over 15
	 * frames; callers step the tween returned by getTween.
	 */
	public void fadeIn () {
		tween.reset(0, 0, 0, 15, true);
	}
	
	public void fadeOut () {
		tween.reset(0, 0, 0, 15, false);
	}
	
	public String getRoundLetters() {
		return roundLetters;
	}
	
	public long getRoundSeed() {
		return roundSeed;
	}
	
	public long getRoundEnd () {
		return roundEnd;
	}
	
	public String getContinueData () {
		return continueData;
	}
	
	public Tweener getTween () {
		return tween;
	}
	
	public int getMode() {
		return mode;
	}
	
	public String getReplayData() {
		return replayData;
	}

	public int getScreen() {
		return screen;
	}
	
	public boolean isNewGame() {
		return newGame;
	}
	
	public boolean isRecording() {
		return recording;
	}
	
	/**
	 * Each back press is reported once: reading it also clears the flag.
	 */
	public boolean consumeBackPress() {
		boolean pressed = backPressed;
		backPressed = false;
		return pressed;
	}

	public boolean isTimed() {
		return timed;
	}
	
	public boolean isHard() {
		return hard;
	}
	
	public boolean isGameOver () {
		return gameOver;
	}
	
	public void setNewGame (boolean newGame) {
		this.newGame = newGame;
	}
	
	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public void setBackPressed(boolean backPressed) {
		this.backPressed = backPressed;
	}

	public void setRoundLetters(String roundLetters) {
		this.roundLetters = roundLetters;
	}
	
	public void setRoundSeed(long roundSeed) {
		this.roundSeed = roundSeed;
	}

	public void setRoundEnd (long roundEnd) {
		this.roundEnd = roundEnd;
	}
	
	public void setContinueData (String continueData) {
		this.continueData= continueData;
	}
	
	/**
	 * Replaces only the two persisted strings; the rest of the state is left as it was.
	 */
	public void loadFromXml(Element me) {
		continueData = XmlUtil.getChildText("continue_data", me);
		replayData = XmlUtil.getChildText("replay_data", me);
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTimed (boolean timed) {
		this.timed = timed;
	}

	public boolean isWaiting () {
		return waiting;
	}

	public void setWaiting (boolean waiting) {
		this.waiting = waiting;
	}

	public boolean isNoticePending () {
		return noticePending;
	}

	public void setNoticePending (boolean noticePending) {
		this.noticePending = noticePending;
	}

	public void setNoticeShown (boolean noticeShown) {
		this.noticeShown = noticeShown;
	}

	public boolean isThemeReloadPending () {
		return themeReloadPending;
	}

	public void setThemeReloadPending (boolean themeReloadPending) {
		this.themeReloadPending = themeReloadPending;
	}

	public boolean isIntroDone () {
		return introDone;
	}
}
