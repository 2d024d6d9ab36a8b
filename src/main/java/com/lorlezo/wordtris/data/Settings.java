/*
 * Keeps the player's persistent settings (theme ids, sound, player id and name, a startup count,
 * and one highscore for each of four mode keys) and round-trips them through a settings XML
 * element. loadFromXml rebuilds the fields from child elements, derives the sign-in state from
 * whether a player id is present, and counts the current run as one more startup. toXml writes the
 * same fields back. The sign-in setters and the player id and sign-in state getters are
 * synchronized on the instance.
 */
package com.lorlezo.wordtris.data;

import android.text.TextUtils;

import org.w3c.dom.Element;

import com.lorlezo.wordtris.util.XmlUtil;

public class Settings {
	private boolean newGame, soundEnabled;	
	private int backgroundId, tileId, colourId, startups;
	private String playerId, lastReplay;
	private String playerName;
	private int easyClassicHighscore, easyTimedHighscore, hardClassicHighscore, hardTimedHighscore;
	private int signInState, signInError;
	
	/**
	 * Defaults for a first run: startups begins at 1, all highscores at 0, and with no player id
	 * the sign-in state stays 0.
	 */
	public Settings () {
		newGame = true;
		backgroundId = 0;
		tileId = 0;
		colourId = 0;
		soundEnabled = true;
		easyClassicHighscore = easyTimedHighscore = 0;
		hardClassicHighscore = hardTimedHighscore = 0;
		startups = 1;
	}

	public int getBackgroundId() {
		return backgroundId;
	}

	public int getSignInError() {
		return signInError;
	}
	
	/**
	 * Keys 0, 1, 3 and 4 each select a highscore; any other key, including 2, reads as 0.
	 */
	public int getHighscore(int key) {
		switch (key) {
		case 0: return easyClassicHighscore;
		case 1: return easyTimedHighscore;
		case 3: return hardClassicHighscore;
		case 4: return hardTimedHighscore;
		}
		return 0;
	}
	
	public String getLastReplay() {
		return lastReplay;
	}
	
	public synchronized String getPlayerId() {
		return playerId;
	}

	public synchronized int getSignInState () {
		return signInState;
	}

	public int getStartups() {
		return startups;
	}

	public int getTileId() {
		return tileId;
	}

	public boolean isNewGame() {
		return newGame;
	}
	
	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setBackgroundId(int backgroundId) {
		this.backgroundId = backgroundId;
	}

	public void setNewGame(boolean newGame) {
		this.newGame = newGame;
	}

	/**
	 * Reads back each element that toXml writes, then increments startups, so a stored 3 becomes 4
	 * for this run and is saved as 4 the next time toXml runs.
	 */
	public void loadFromXml(Element me) {
		newGame = XmlUtil.getChildBoolean("new_game", me);
		startups = XmlUtil.getChildInt("startups", me);
		playerId = XmlUtil.getChildText("player_id", me);
		playerName = XmlUtil.getChildText("player_name", me);
		backgroundId = XmlUtil.getChildInt("background_id", me);
		tileId = XmlUtil.getChildInt("tile_id", me);
		colourId = XmlUtil.getChildInt("colour_id", me);
		soundEnabled = XmlUtil.getChildBoolean("sound_enabled", me);
		easyClassicHighscore = XmlUtil.getChildInt("easy_classic_highscore", me);
		easyTimedHighscore = XmlUtil.getChildInt("easy_timed_highscore", me);
		hardClassicHighscore = XmlUtil.getChildInt("hard_classic_highscore", me);
		hardTimedHighscore = XmlUtil.getChildInt("hard_timed_highscore", me);
		// toXml writes a null id as an empty element, so an empty id is turned back into null
		// here; sign-in state 1 means an id is present.
		if (playerId != null && playerId.length() == 0)
			playerId = null;
		signInState = playerId == null ? 0 : 1;
		startups++;
	}
	
	/**
	 * Keeps the maximum: a score replaces the stored one only if strictly higher, and keys other
	 * than 0, 1, 3 and 4 change nothing.
	 */
	public void updateHighscore(int key, int score) {
		switch (key) {
		case 0: if (score > easyClassicHighscore) easyClassicHighscore = score; break;
		case 1: if (score > easyTimedHighscore) easyTimedHighscore = score; break;
		case 3: if (score > hardClassicHighscore) hardClassicHighscore = score; break;
		case 4: if (score > hardTimedHighscore) hardTimedHighscore = score; break;
		}
	}

	public void setLastReplay(String lastReplay) {
		this.lastReplay = lastReplay;
	}

	public synchronized void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public synchronized void setPlayerName (String playerName) {
		this.playerName = playerName;
	}
	
	/**
	 * Setting only the sign-in state also resets the error to 0.
	 */
	public synchronized void setSignInState (int signInState) {
		this.signInState = signInState;
		this.signInError = 0;
	}

	public synchronized void setSignInStateAndError(int signInState, int signInError) {
		this.signInState = signInState;
		this.signInError = signInError;
	}

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public void setTileId(int tileId) {
		this.tileId = tileId;
	}

	/**
	 * The player name is HTML-encoded so markup characters in it do not break the element, while
	 * the id and numbers are written as they are; a null id or name becomes an empty element.
	 */
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<settings>");
		sb.append("<new_game>").append(newGame).append("</new_game>");
		sb.append("<startups>").append(startups).append("</startups>");
		sb.append("<player_id>").append(playerId == null ? "" : playerId).append("</player_id>");
		sb.append("<player_name>").append(playerName == null ? "" : TextUtils.htmlEncode(playerName)).append("</player_name>");
		sb.append("<background_id>").append(backgroundId).append("</background_id>");
		sb.append("<tile_id>").append(tileId).append("</tile_id>");
		sb.append("<colour_id>").append(colourId).append("</colour_id>");
		sb.append("<sound_enabled>").append(soundEnabled).append("</sound_enabled>");
		sb.append("<easy_classic_highscore>").append(easyClassicHighscore).append("</easy_classic_highscore>");
		sb.append("<easy_timed_highscore>").append(easyTimedHighscore).append("</easy_timed_highscore>");
		sb.append("<hard_classic_highscore>").append(hardClassicHighscore).append("</hard_classic_highscore>");
		sb.append("<hard_timed_highscore>").append(hardTimedHighscore).append("</hard_timed_highscore>");
		sb.append("</settings>");
		return sb.toString();
	}
}
