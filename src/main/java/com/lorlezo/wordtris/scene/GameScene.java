/*
 * Plays one round of the word game. The shared GameBoard applies the rules, while this screen
 * feeds it touches, draws its tiles and overlays, and reports finished rounds. The state number
 * goes from 0 (fading in) to 1 (playing). It becomes 2 or 3 when the board reaches state 5 or 6,
 * and 4 when leaving, which fades out and switches to screen 1. onEnter starts or restores the
 * board from session data, and quitting from pause writes the board back into the session so a
 * later entry resumes it. The shown score climbs toward the board's score a step at a time.
 */
package com.lorlezo.wordtris.scene;

import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import com.lorlezo.wordtris.AppGlobals;
import com.lorlezo.wordtris.collision.ButtonCollision;
import com.lorlezo.wordtris.input.TouchEvent;
import com.lorlezo.wordtris.input.TouchQueue;
import com.lorlezo.wordtris.graphics.GlyphQuad;
import com.lorlezo.wordtris.graphics.QuadBatch;
import com.lorlezo.wordtris.graphics.QuadDrawer;
import com.lorlezo.wordtris.graphics.Tweener;
import com.lorlezo.wordtris.game.FadingText;
import com.lorlezo.wordtris.game.GameBoard;
import com.lorlezo.wordtris.game.Particle;
import com.lorlezo.wordtris.game.Tile;
import com.lorlezo.wordtris.ui.Button2;
import com.lorlezo.wordtris.media.ServiceRegistry;
import com.lorlezo.wordtris.server.ServerClient;

public class GameScene extends Screen {
	/**
	 * Fixed captions, passed to drawText as character arrays.
	 */
	private static final char[] TITLE_CHARS = { 'W', 'O', 'R', 'D', 'T', 'R', 'I', 'S' };
	private static final char[] PAUSED_CHARS = { 'P', 'A', 'U', 'S', 'E', 'D' };
	private static final char[] GAME_OVER_CHARS = { 'G', 'A', 'M', 'E', ' ', 'O', 'V', 'E', 'R' };
	private static final char[] TIME_OVER_CHARS = { 'T', 'I', 'M', 'E', ' ', 'O', 'V', 'E', 'R' };
	private static final char[] CHALLENGE_CHARS = { 'C', 'H', 'A', 'L', 'L', 'E', 'N', 'G', 'E' };
	private static final char[] COMPLETE_CHARS = { 'C', 'O', 'M', 'P', 'L', 'E', 'T', 'E' };
	private final GlyphQuad logoTexture;
	private final GlyphQuad usedTileTexture;
	private final GlyphQuad wordPanelTexture;
	private final GlyphQuad gridPanelTexture;
	private final GlyphQuad scoreLabelTexture;
	private final GlyphQuad timeLabelTexture;
	private final GlyphQuad colonTexture;
	private final GlyphQuad twoLetterTexture;
	private final GlyphQuad threeLetterTexture;
	private final GlyphQuad twoWordTexture;
	private final GlyphQuad threeWordTexture;
	private final Button2 replayButton;
	private final Button2 continueButton;
	private final Button2 quitButton;
	private final Button2 pauseButton;
	private final Button2 submitButton;
	private final Button2 shuffleButton;
	/**
	 * Indexed by digit value, 0 to 9.
	 */
	private final GlyphQuad[] digitTextures;
	/**
	 * Seven animation frames drawn over the board's last tile, chosen by letterAnimFrame.
	 */
	private final GlyphQuad[] previousTileTextures;
	/**
	 * Picks one of five music tracks on entry and on replay.
	 */
	private final Random musicRandom;
	private final GameBoard board;
	/**
	 * targetScore follows the board's score; displayedScore is what render shows, and it counts up
	 * toward targetScore.
	 */
	private int targetScore, displayedScore;
	/**
	 * Updates left before displayedScore may step again; reset to 3 after each step window.
	 */
	private int scoreTickCounter;
	/**
	 * Reset to 2 on each step, so letterAnimFrame advances every second unpaused update and wraps
	 * back to 0 after the seventh frame.
	 */
	private int letterAnimCounter;
	private int letterAnimFrame;

	/**
	 * Loads every sprite once. Continue and replay share one position, as do submit and shuffle;
	 * render shows only one button of each pair at a time, and update tests only that one.
	 */
	public GameScene(final ServiceRegistry services, final QuadBatch renderer, final float screenWidth, final float screenHeight) {
		super(services, renderer, screenWidth, screenHeight, true);
		logoTexture = atlas.getSprite("gfx/title_screen/logo.png", true);
		usedTileTexture = atlas.getSprite("gfx/tiles/tile_used.png", true);
		wordPanelTexture = atlas.getSprite("gfx/game_screen/word_panel.png", true);
		gridPanelTexture = atlas.getSprite("gfx/game_screen/grid_panel.png", true);
		scoreLabelTexture = atlas.getSprite("gfx/game_screen/score.png", true);
		timeLabelTexture = atlas.getSprite("gfx/game_screen/time.png", true);
		colonTexture = atlas.getSprite("gfx/game_screen/colon.png", true);
		twoLetterTexture = atlas.getSprite("gfx/game_screen/2_letter.png", true);
		threeLetterTexture = atlas.getSprite("gfx/game_screen/3_letter.png", true);
		twoWordTexture = atlas.getSprite("gfx/game_screen/2_word.png", true);
		threeWordTexture = atlas.getSprite("gfx/game_screen/3_word.png", true);
		replayButton = new Button2("gfx/game_screen/replay_button.png", services.getTextureAtlas());
		replayButton.x = 137;
		replayButton.y = 475;
		continueButton = new Button2("gfx/game_screen/continue_button.png", services.getTextureAtlas());
		continueButton.x = 137;
		continueButton.y = 475;
		quitButton = new Button2("gfx/game_screen/quit_button.png", services.getTextureAtlas());
		quitButton.x = 137;
		quitButton.y = 595;
		pauseButton = new Button2("gfx/game_screen/pause_button.png", services.getTextureAtlas());
		pauseButton.x = 415;
		pauseButton.y = 120;
		submitButton = new Button2("gfx/game_screen/submit_button.png", services.getTextureAtlas());
		submitButton.x = 345;
		submitButton.y = 120;
		shuffleButton = new Button2("gfx/game_screen/shuffle_button.png", services.getTextureAtlas());
		shuffleButton.x = 345;
		shuffleButton.y = 120;

		digitTextures = new GlyphQuad[10];
		for (int i = 0; i < digitTextures.length; i++) {
			digitTextures[i] = atlas.getSprite("gfx/game_screen/" + i + ".png", true);
		}
		// Index 0 holds letter A, because render subtracts 65 from a letter code to pick the
		// texture.
		letterTextures = new GlyphQuad[26];
		for (int i = 0; i < letterTextures.length; i++) {
			letterTextures[i] = atlas.getSprite("gfx/tiles/letter_" + i + ".png", true);
		}
		previousTileTextures = new GlyphQuad[7];
		for (int i = 0; i < previousTileTextures.length; i++) {
			previousTileTextures[i] = atlas.getSprite("gfx/tiles/tile_previous0" + i + ".png", true);
		}
		musicRandom = new Random();

		this.board = services.getGameBoard();
	}

	/**
	 * Advanced once per update while the tween runs. Leaving goes back to screen 1; the entering
	 * tween moves the screen into play.
	 */
	private void stepFade() {
		Tweener tween = session.getTween();
		tween.step();
		if (tween.isFinished()) {
			if (state == 4) {
				AppGlobals.handler.sendEmptyMessage(2);
				session.setScreen(1);
			} else if (state == 0) {
				// Any state other than 4 or 0 is left unchanged when the tween finishes.
				state = 1;
			}
		}
	}

	/**
	 * The server call runs on a new thread so update does not wait on the network; any exception
	 * is caught and dropped.
	 */
	private void submitScoreAsync(final int mode, final long timestamp, final int score, final long elapsed, final List<Integer> tiles, final String letters) {
		new Thread() {
			@Override
			public void run() {
				try {
					ServerClient client = game.getServerClient();
					// Mode 6 rounds go through submitScore with the day's letters; every other mode
					// goes through submitRound with its timestamp.
					if (mode == 6) {
						client.submitScore(settings.getPlayerId(), letters, score, elapsed, tiles);
					} else {
						client.submitRound(settings.getPlayerId(), mode, timestamp, score, elapsed, tiles);
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * While a fade tween runs, input is ignored and only the fade advances. After that, one
	 * drained touch per update is routed by state.
	 */
	@Override
	public void update() {
		updateBackground();
		if (!session.getTween().isFinished()) {
			stepFade();
		} else {
			TouchQueue touchQueue = game.getTouchQueue();
			TouchEvent touch = touchQueue.drain();
			// Round over: the board still updates. Replay, which mode 6 does not offer, restarts
			// the same mode straight into play with the shown score reset. Back or quit leaves.
			if (state == 2) {
				board.update(touch, touchQueue.isHeld());
				if (board.getMode() != 6
						&& ButtonCollision.isPressed(replayButton, touch.x, touch.y)) {
					audio.playMusic(musicRandom.nextInt(5), true);
					state = 1;
					displayedScore = 0;
					board.start(board.getMode());
				} else {
					if (session.consumeBackPress() || ButtonCollision.isPressed(quitButton, touch.x, touch.y)) {
						state = 4;
						session.fadeOut();
					}
				}
			} else if (state == 3) {
				// Challenge complete: the board still updates and the shown score keeps counting
				// up; only back or quit is handled.
				board.update(touch, touchQueue.isHeld());
				targetScore = board.getScore();
				scoreTickCounter--;
				if (scoreTickCounter <= 0) {
					// Example: target 250 and shown 100 is a gap of 150, so the shown score gains
					// 10 every 3 updates until the gap is 100 or less, then 1.
					if (displayedScore < targetScore) {
						if (targetScore - displayedScore > 100) {
							displayedScore += 10;
						} else {
							displayedScore += 1;
						}
						audio.playSound("sound/Menu Selection Click.ogg");
					}
					scoreTickCounter = 3;
				}
				if (session.consumeBackPress() || ButtonCollision.isPressed(quitButton, touch.x, touch.y)) {
					state = 4;
					session.fadeOut();
				}
			} else {
				// Playing: back or the pause button toggles pause, and the same touch is then
				// tested against the other buttons below.
				if (session.consumeBackPress()
						|| ButtonCollision.isPressed(pauseButton, touch.x, touch.y)) {
					board.setPaused(!board.isPaused());
				}

				if (!board.isPaused()) {
					// Submit and shuffle share a spot; which one responds depends on
					// isDragSelection, matching the button render draws.
					if (!board.isDragSelection() && ButtonCollision.isPressed(submitButton, touch.x, touch.y)) {
						board.requestSkip();
					}
					if (board.isDragSelection() && ButtonCollision.isPressed(shuffleButton, touch.x, touch.y)) {
						board.requestShuffle();
					}
					board.update(touch, touchQueue.isHeld());
					targetScore = board.getScore();
					scoreTickCounter--;
					if (scoreTickCounter <= 0) {
						if (displayedScore < targetScore) {
							if (targetScore - displayedScore > 100) {
								displayedScore += 10;
							} else {
								displayedScore += 1;
							}
							audio.playSound("sound/Menu Selection Click.ogg");
						}
						scoreTickCounter = 3;
					}

					letterAnimCounter--;
					if (letterAnimCounter <= 0) {
						letterAnimFrame++;
						if (letterAnimFrame >= previousTileTextures.length) {
							letterAnimFrame = 0;
						}
						letterAnimCounter = 2;
					}
				} else {
					if (ButtonCollision.isPressed(continueButton, touch.x, touch.y)) {
						board.setPaused(false);
					} else if (ButtonCollision.isPressed(quitButton, touch.x, touch.y)) {
						// Quitting while paused saves the board and its event log into the session
						// so onEnter can resume them. Mode 6 clears both saves instead.
						if (board.getMode() == 6) {
							session.setContinueData("");
							session.setReplayData("");
						} else {
							session.setContinueData(board.serialize());
							session.setReplayData(board.serializeEvents());
						}
						state = 4;
						session.fadeOut();
					}
				}

				// This check also runs while paused. Board states 5 and 6 end the round: the
				// highscore is updated, the result is sent, and state moves to 2 or 3, so this
				// branch is not reached again.
				if (board.getState() == 5
						|| board.getState() == 6) {
					audio.stopMusic();
					settings.updateHighscore(board.getMode(), board.getScore());
					submitScoreAsync(board.getMode(), board.getStartTime(), board.getScore(), board.getElapsedTicks(), board.getEvents(), session.getRoundLetters());
					state = (board.getState() == 6 ? 3 : 2);
				}
			}
		}
	}

	@Override
	public void render(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glLoadIdentity();
		// Layout coordinates below are in a space scaled by scaleX and scaleY.
		gl.glScalef(scaleX, scaleY, 0.0f);
		renderer.enableArrays();
		renderer.setOffset(0, 0);
		drawBackground();

		if (!session.isIntroDone()) {
			drawText(TITLE_CHARS, 40, 12);
		}

		renderer.addSprite(gridPanelTexture, 14, 234);

		if (board.getMode() == 4
				|| board.getMode() == 1
				|| board.getMode() == 6) {
			// Digits are placed right to left from x 260, and each glyph moves the position left
			// by its own width. Any character other than ':' is treated as a digit by subtracting
			// 48, so '7' becomes 7.
			String timeText = board.getTimeText();
			if (!timeText.isEmpty()) {
				renderer.addSprite(timeLabelTexture, 14, 85);
				int p = 260;
				for (int i = (timeText.length() - 1); i >= 0; i--) {
					int ch = timeText.charAt(i);
					int dy = 0;
					if (ch == ':') {
						renderer.addSprite(colonTexture, p, 85);
						dy = colonTexture.width;
					} else {
						ch -= 48;
						renderer.addSprite(digitTextures[ch], p, 85);
						dy = digitTextures[ch].width;
					}
					p -= dy;
				}
			}
		}

		renderer.addSprite(scoreLabelTexture, 14, 128);
		int p = 260;
		// Also right to left with a fixed step of one digit width. Example: 305 draws 5 at 260,
		// then 0, then 3 further left. Zero needs its own case because the loop would draw
		// nothing.
		if (displayedScore == 0) {
			renderer.addSprite(digitTextures[0], p, 129);
		} else {
			int s = displayedScore;
			while (s != 0) {
				int units = s % 10;
				renderer.addSprite(digitTextures[units], p, 129);
				p -= digitTextures[0].width;
				s /= 10;
			}
		}

		QuadDrawer.drawSprite(14, 210, 452, 2, 255, 255, 255, 1, renderer);

		rect.left = 14;
		rect.top = 172;
		rect.right = wordPanelTexture.width;
		rect.bottom = wordPanelTexture.height;
		textRenderer.queueText(1, 1, board.getCurrentWord(), 40, rect, 1, 1, 0, null);

		renderer.addSprite(tileTexture, pauseButton.x, pauseButton.y);
		renderer.addSprite(pauseButton.texture, pauseButton.x, pauseButton.y);

		if (!board.isDragSelection()) {
			renderer.addSprite(tileTexture, submitButton.x, submitButton.y);
			renderer.addSprite(submitButton.texture, submitButton.x, submitButton.y);
		} else {
			renderer.addSprite(tileTexture, shuffleButton.x, shuffleButton.y);
			renderer.addSprite(shuffleButton.texture, shuffleButton.x, shuffleButton.y);
		}

		if (board.isPaused()) {
			drawText(PAUSED_CHARS, 90, 335);

			drawButton(continueButton);
			drawButton(quitButton);
		} else {
			// The scissor takes screen pixels, so the layout rectangle is scaled by hand here,
			// unlike sprite positions.
			rect.left = (int) (15 * scaleX);
			rect.top = (int) (15 * scaleY);
			rect.right = (int) (500 * scaleX);
			rect.bottom = (int) (550 * scaleY);
			renderer.beginScissor(rect.left, rect.top, rect.right, rect.bottom);

			if (state == 2) {
				if (board.getMode() != 4
						&& board.getMode() != 1) {
					drawText(GAME_OVER_CHARS, 15, 335);
				} else {
					drawText(TIME_OVER_CHARS, 15, 335);
				}

				if (board.getMode() != 6) {
					drawButton(replayButton);
				}
				drawButton(quitButton);
			} else if (state == 3) {
				if (board.getMode() == 6) {
					drawText(CHALLENGE_CHARS, 15, 335);
					drawText(COMPLETE_CHARS, 40, 435);
				}

				drawButton(quitButton);
			}

			for (Tile tile : board.getTiles()) {
				if (!tile.active) {
					continue;
				}
				// Letter codes map to textures: 'A' is 65, so 'C' gives index 2.
				int ci = tile.letter - 65;
				renderer.addSprite(tileTexture, (int) tile.positionX, (int) tile.positionY);
				renderer.addSprite(letterTextures[ci], (int) tile.positionX, (int) tile.positionY);
				switch (tile.bonus) {
				case 0:
					break;
				case 1:
					renderer.addSprite(twoLetterTexture, (int) tile.positionX, (int) tile.positionY);
					break;
				case 2:
					renderer.addSprite(threeLetterTexture, (int) tile.positionX, (int) tile.positionY);
					break;
				case 3:
					renderer.addSprite(twoWordTexture, (int) tile.positionX, (int) tile.positionY);
					break;
				case 4:
					renderer.addSprite(threeWordTexture, (int) tile.positionX, (int) tile.positionY);
					break;
				}
				if (tile.slot != -1) {
					renderer.setColor(255, 255, 255, 0.5f);
					renderer.addSprite(usedTileTexture, (int) tile.positionX, (int) tile.positionY);
				}
			}

			// The last-tile marker is hidden once the board reaches state 5.
			if (board.getState() != 5) {
				Tile t = board.getLastTile();
				if (t != null) {
					renderer.addSprite(previousTileTextures[letterAnimFrame], (int) t.positionX, (int) t.positionY);
				}
			}

			for (Particle particle : board.getParticles()) {
				if (!particle.alive) {
					continue;
				}
				// Particles reuse the letter mapping: kind minus 65 selects the letter texture.
				int ci = particle.kind - 65;
				renderer.setRotation(particle.spin);
				renderer.addSprite(tileTexture, (int) particle.positionX, (int) particle.positionY);
				renderer.setRotation(particle.spin);
				renderer.addSprite(letterTextures[ci], (int) particle.positionX, (int) particle.positionY);
			}

			for (FadingText t : board.getTexts()) {
				if (t.visible) {
					textRenderer.queueText(1, 1, t.text, 40, t.bounds, 1, 1, 0, null);
				}
			}

			renderer.endScissor();
		}		
	}

	/**
	 * Runs on every entry to this screen: the tile theme comes from settings, and the board is
	 * restarted for the session's mode before any restore or load.
	 */
	@Override
	public void onEnter() {
		loadTheme();
		audio.playMusic(musicRandom.nextInt(5), true);

		tileTexture = atlas.getSprite("gfx/themes/tile_" + settings.getTileId() + ".png", true);

		board.start(session.getMode());

		// Mode 6 rebuilds the round from the session's seed, letters and end value. Other modes
		// load saved continue data if present, and a failed load falls back to a fresh start of
		// the same mode.
		if (session.getMode() == 6) {
			board.restore(session.getRoundSeed(), session.getRoundLetters(), session.getRoundEnd());
			targetScore = 0;
		} else {
			String continueData = session.getContinueData();
			String replayData = session.getReplayData();
			if (!continueData.isEmpty()) {
				try {
					board.load(continueData, replayData);
				} catch (Exception e) {
					e.printStackTrace();
					board.start(session.getMode());
				}
				targetScore = board.getScore();
			} else {
				targetScore = 0;
			}
		}
		// Saves are cleared after use so they apply to only one entry. The shown score jumps
		// straight to the loaded score, and state 0 waits for the fade-in to finish.
		session.setContinueData("");
		session.setReplayData("");
		displayedScore = targetScore;
		session.fadeIn();
		AppGlobals.handler.sendEmptyMessage(1);
		state = 0;
	}
}
