/*
 * Fetches the current daily challenge on a background thread and shows either the leader's name
 * and score or a no-scores message, along with a countdown to the round's end. A back button
 * returns to screen 1, and a refresh button runs the fetch again. The play button copies the
 * challenge's seed, letters and end time into the session, then fades out to screen 2. If the user
 * is not signed in, the play button first asks the app handler to sign in and then polls the
 * settings in state 4 until a result arrives. The volatile fields loading, loaded and challenge
 * carry the fetch result from the worker thread to update and render.
 */
package com.lorlezo.wordtris.scene;

import java.text.MessageFormat;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import com.lorlezo.wordtris.AppGlobals;
import com.lorlezo.wordtris.collision.ButtonCollision;
import com.lorlezo.wordtris.input.TouchEvent;
import com.lorlezo.wordtris.data.SaveSummary;
import com.lorlezo.wordtris.graphics.GlyphQuad;
import com.lorlezo.wordtris.graphics.QuadBatch;
import com.lorlezo.wordtris.graphics.Tweener;
import com.lorlezo.wordtris.server.ServerException;
import com.lorlezo.wordtris.ui.Button2;
import com.lorlezo.wordtris.media.ServiceRegistry;

public class DailyScreen extends Screen {
	private static final char[] dailyTitle = new char[] { 'D', 'A', 'I', 'L', 'Y' };
	private static final char[] challengeTitle = new char[] { 'C', 'H', 'A', 'L', 'L', 'E', 'N', 'G', 'E' };
	/**
	 * Translated once, when the screen is constructed.
	 */
	private final String noScoresText, failedText, loadingText;
	private final Button2 backButton, refreshButton, playButton;
	private volatile boolean loaded, loading;
	private volatile SaveSummary challenge;
	/**
	 * Counts update calls; the time text is rebuilt when it reaches zero, and then every 60 calls
	 * after that.
	 */
	private int refreshCountdown;
	/**
	 * Built only by updateTimeRemaining, and rendered only when a challenge is present.
	 */
	private String timeRemainingText;
	
	private String winnerText;
	
	public DailyScreen(ServiceRegistry game, QuadBatch renderer, float scaleX, float scaleY) {
		super(game, renderer, scaleX, scaleY, true);

		letterTextures = new GlyphQuad[26];
		for (int loop = 0; loop < letterTextures.length; loop++) {
			letterTextures[loop] = atlas.getSprite("gfx/tiles/letter_" + loop + ".png", true);
		}
		
		backButton = new Button2("gfx/highscores_screen/back_button.png", game.getTextureAtlas());
		backButton.x = 325;
		backButton.y = 710;
		refreshButton = new Button2("gfx/daily_screen/refresh_button.png", game.getTextureAtlas());
		refreshButton.x = 165;
		refreshButton.y = 710;
		playButton = new Button2("gfx/daily_screen/play_button.png", game.getTextureAtlas());
		playButton.x = 5;
		playButton.y = 710;
		
		noScoresText = strings.translate("No scores today\nWhy not be the first?");
		failedText = strings.translate("Failed to retrieve\ngame data");
		loadingText = strings.translate("Retrieving game data");
	}

	/**
	 * Fade end: state 3 goes back to screen 1, state 2 starts play on screen 2, state 0 becomes
	 * idle.
	 */
	private void stepFade() {
		Tweener tween = session.getTween();
		tween.step();
		if (tween.isFinished()) {
			if (state == 3) {
				session.setScreen(1);
			} else if (state == 2) {
				session.setScreen(2);
			} else if (state == 0) {
				state = 1;
			}
		}
	}
	
	/**
	 * Buttons are disabled while loading; the thread sets challenge before setting loaded, and
	 * update reads loaded to finish.
	 */
	private void fetchChallenge() {
		// Clearing challenge and setting loading make render show loadingText until update sees
		// loaded.
		playButton.disabled = true;
		backButton.disabled = true;
		refreshButton.disabled = true;
		loading = true;
		loaded = false;
		challenge = null;
		new Thread() {
			@Override
			public void run() {
				try {
					// A ServerException leaves challenge null, and render then shows failedText.
					// The finally block sets loaded even if fetchRound throws, so update always
					// leaves the loading state.
					challenge = game.getServerClient().fetchRound();
				} catch (ServerException e) {
					challenge = null;
				} finally {
					// Written after challenge, so once update reads true from the volatile loaded
					// field, it also sees the challenge that was stored.
					loaded = true;
				}
			}
		}.start();
	}
	
	private void startPlaying() {
		// State 2 makes stepFade go to screen 2 when the fade-out finishes. The session gets the
		// round's seed, letters and end time before mode 6 is set.
		state = 2;
		session.setRoundSeed(challenge.seed);
		session.setRoundLetters(challenge.letters);
		session.setRoundEnd(challenge.endTime);
		session.setMode(6);
		session.fadeOut();
	}
	
	/**
	 * With force set, the text is rebuilt at once but the countdown is not reset.
	 */
	private void updateTimeRemaining(boolean force) {
		refreshCountdown--;
		if (refreshCountdown <= 0 || force) {
			long diff = challenge.endTime - System.currentTimeMillis();
			// A round that has already ended shows zero instead of a negative time.
			if (diff <= 0) {
				diff = 0;
			}
			long seconds = diff / 1000;
			// For 3,725,000 ms: 3725 s gives 1 hour, the remaining 125 s gives 2 minutes and 5
			// seconds are left, so the text reads "01h 02m".
			int hours = (int) (seconds / 3600);
			seconds -= (hours * 3600);
			int mins = (int) (seconds / 60);
			seconds -= (mins * 60);
			
			// Seconds are shown only in the last minute; for example, 45,000 ms gives "45s".
			if (hours > 0 || mins > 0) {
				timeRemainingText = MessageFormat.format(strings.translate("Time remaining: {0}"), String.format(Locale.ENGLISH, "%02dh %02dm", hours, mins));
			} else {
				timeRemainingText = MessageFormat.format(strings.translate("Time remaining: {0}"), String.format(Locale.ENGLISH, "%02ds", seconds));
			}
			
			if (!force) {
				refreshCountdown = 60;
			}
		}
	}
	
	@Override
	public void update() {
		updateBackground();
		
		if (!session.getTween().isFinished()) {
			stepFade();
		} else {
			TouchEvent e = game.getTouchQueue().drain();
			// While the dialog is visible, it receives the touch and the back press, and no screen
			// button is checked.
			if (overlay.visible) {
				overlay.handleInput(e.x, e.y, session.consumeBackPress());
				
				// State 4 is waiting for sign-in: sign-in state 2 reports failure with an
				// optional error code, sign-in state 1 starts play.
				if (state == 4) {
					if (settings.getSignInState() == 2) {
						int error = settings.getSignInError();
						overlay.showMessage("Failed to sign in." + (error == 0 ? "" : ("\n Error code " + error)));
						state = 1;
					} else if (settings.getSignInState() == 1) {
						overlay.visible = false;
						startPlaying();
					}
				}
			} else {
				if (loading) {
					// The challenge is read only after loaded is true, which means the worker
					// thread has finished.
					if (loaded) {
						if (challenge != null) {
							// Built once per successful fetch instead of every frame.
							winnerText = challenge.winnerName + "\n" + "is currently winning with\n" + challenge.winnerScore + " pts";
							refreshCountdown = (int) ((challenge.endTime - System.currentTimeMillis()) / 1000);
							updateTimeRemaining(true);
						}
						loading = false;
					}
				} else {
					// Back press via consumeBackPress is handled only when not loading and no
					// overlay is shown.
					if (ButtonCollision.isPressed(backButton, e.x, e.y) || session.consumeBackPress()) {
						state = 3;
						session.fadeOut();
					} else if (ButtonCollision.isPressed(refreshButton, e.x, e.y)) {
						// fetchChallenge disables all three buttons until the new result has been
						// picked up.
						fetchChallenge();
					} else if (ButtonCollision.isPressed(playButton, e.x, e.y)) {
						// Sign-in state 1 is treated as signed in, so play starts without the
						// dialog.
						if (settings.getSignInState() == 1) {
							startPlaying();
						} else {
							overlay.showProgress("Signing in...");
							state = 4;
							// Sign-in is requested through the app handler; the result arrives
							// later via settings.getSignInState() while state is 4.
							AppGlobals.handler.sendEmptyMessage(5);
							
						}
					}
					
					if (challenge != null) {
						updateTimeRemaining(false);
					}
					
					// Play is enabled only when no fetch is running, a challenge is present and
					// its end time has not passed.
					playButton.disabled = false;
					if (loading || challenge == null || System.currentTimeMillis() >= challenge.endTime) {
						playButton.disabled = true;
					}
					backButton.disabled = loading;
					refreshButton.disabled = loading;
				}
			}
		}
	}

	@Override
	public void render(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0);
		
		renderer.enableArrays();
		renderer.setOffset(0, 0);
		
		drawBackground();
		drawText(dailyTitle, 115, 102);
		drawText(challengeTitle, 15, 177);
		
		if (!loading && challenge != null) {
			// A leader score of 0 is taken to mean that nobody has played yet.
			if (challenge.winnerScore != 0) {
				rect.left = 0;
				rect.top = 443;
				rect.right = 480;
				rect.bottom = 42;
				textRenderer.queueText(1, 1, winnerText, 30, rect, 1, 1, 0, null);
			} else {
				rect.left = 5;
				rect.top = 390;
				rect.right = 470;
				rect.bottom = 265;
				textRenderer.queueText(1, 1, noScoresText, 30, rect, 1, 1, 0, null);
			}

			rect.left = 0;
			rect.top = 660;
			rect.right = 480;
			rect.bottom = 50;
			textRenderer.queueText(1, 1, timeRemainingText, 30, rect, 1, 1, 0, null);
		} else if (loading) {
			rect.left = 0;
			rect.top = 0;
			rect.right = 480;
			rect.bottom = 800;
			
			textRenderer.queueText(1, 1, loadingText, 30, rect, 1, 1, 0, null);
		} else {
			rect.left = 0;
			rect.top = 0;
			rect.right = 480;
			rect.bottom = 800;
			
			textRenderer.queueText(1, 1, failedText, 30, rect, 1, 1, 0, null);
		}

		drawSmallButton(backButton);
		drawSmallButton(refreshButton);
		drawSmallButton(playButton);
	}

	@Override
	public void onEnter() {
		loadTheme();
		session.fadeIn();
		state = 0;
		// Every visit starts a new fetch, so the data shown is never left over from an earlier
		// visit.
		fetchChallenge();
	}

}
