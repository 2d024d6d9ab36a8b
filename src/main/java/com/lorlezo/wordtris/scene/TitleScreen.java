/*
 * Title menu screen run as a small state machine. Each frame update drains one touch and matches
 * it against the buttons of the current state. A hit either switches submenu at once or sets a
 * target state and starts a fade-out. While a fade runs, update only steps it through stepFade,
 * which on completion switches screen, exits or, after the fade-in, unlocks the main menu. render
 * picks its button set from the same state value, so a pending target state keeps the menu that
 * started the fade on screen.
 */
package com.lorlezo.wordtris.scene;

import javax.microedition.khronos.opengles.GL10;

import com.lorlezo.wordtris.AppGlobals;
import com.lorlezo.wordtris.collision.ButtonCollision;
import com.lorlezo.wordtris.graphics.GlyphQuad;
import com.lorlezo.wordtris.graphics.QuadBatch;
import com.lorlezo.wordtris.graphics.Tweener;
import com.lorlezo.wordtris.input.TouchEvent;
import com.lorlezo.wordtris.media.ServiceRegistry;
import com.lorlezo.wordtris.ui.Button2;

public class TitleScreen extends Screen {
	/**
	 * Drawn as the title banner at (40, 102) every frame.
	 */
	private static final char[] titleLetters = { 'W', 'O', 'R', 'D', 'T', 'R', 'I', 'S' };
	
	/**
	 * Exit and back share the position (137, 615); no state draws both.
	 */
	private final Button2 playButton, optionsButton, highscoresButton, exitButton, backButton,
		standardButton, dailyChallengeButton, classicEasyButton, classicHardButton, timedEasyButton, timedHardButton, zenEasyButton,
		zenHardButton, continueButton, newGameButton;
	
	public TitleScreen(ServiceRegistry services, QuadBatch renderer, float scaleX, float scaleY) {
		super(services, renderer, scaleX, scaleY, true);
		
		// letterTextures and atlas are inherited; the 26 tile sprites are indexed 0 to 25 by file
		// name.
		letterTextures = new GlyphQuad[26];
		for (int i = 0; i < letterTextures.length; i++) {
			letterTextures[i] = atlas.getSprite("gfx/tiles/letter_" + i + ".png", true);
		}
		
		// Single-column menus use x = 137 with rows 120 apart: y = 255, 375, 495 and 615.
		playButton = new Button2("gfx/title_screen/play_button.png", services.getTextureAtlas());
		playButton.x = 137;
		playButton.y = 255;
		optionsButton = new Button2("gfx/title_screen/options_button.png", services.getTextureAtlas());
		optionsButton.x = 137;
		optionsButton.y = 375;
		highscoresButton = new Button2("gfx/title_screen/highscores_button.png", services.getTextureAtlas());
		highscoresButton.x = 137;
		highscoresButton.y = 495;
		exitButton = new Button2("gfx/title_screen/exit_button.png", services.getTextureAtlas());
		exitButton.x = 137;
		exitButton.y = 615;
		
		backButton = new Button2("gfx/title_screen/back_button.png", services.getTextureAtlas());
		backButton.x = 137;
		backButton.y = 615;

		standardButton = new Button2("gfx/title_screen/standard_button.png", services.getTextureAtlas());
		standardButton.x = 137;
		standardButton.y = 255;
		dailyChallengeButton = new Button2("gfx/title_screen/daily_challenge_button.png", services.getTextureAtlas());
		dailyChallengeButton.x = 137;
		dailyChallengeButton.y = 375;

		// Mode buttons form two columns, easy at x = 17 and hard at x = 257, on the same rows as
		// the other menus.
		classicEasyButton = new Button2("gfx/title_screen/classic_easy_button.png", services.getTextureAtlas());
		classicEasyButton.x = 17;
		classicEasyButton.y = 255;
		classicHardButton = new Button2("gfx/title_screen/classic_hard_button.png", services.getTextureAtlas());
		classicHardButton.x = 257;
		classicHardButton.y = 255;
		timedEasyButton = new Button2("gfx/title_screen/timed_easy_button.png", services.getTextureAtlas());
		timedEasyButton.x = 17;
		timedEasyButton.y = 375;
		timedHardButton = new Button2("gfx/title_screen/timed_hard_button.png", services.getTextureAtlas());
		timedHardButton.x = 257;
		timedHardButton.y = 375;
		zenEasyButton = new Button2("gfx/title_screen/zen_easy_button.png", services.getTextureAtlas());
		zenEasyButton.x = 17;
		zenEasyButton.y = 495;
		zenHardButton = new Button2("gfx/title_screen/zen_hard_button.png", services.getTextureAtlas());
		zenHardButton.x = 257;
		zenHardButton.y = 495;
		
		// The continue button uses a game-screen sprite but shares the first row with the other
		// menus.
		continueButton = new Button2("gfx/game_screen/continue_button.png", services.getTextureAtlas());
		continueButton.x = 137;
		continueButton.y = 255;
		newGameButton = new Button2("gfx/title_screen/new_game_button.png", services.getTextureAtlas());
		newGameButton.x = 137;
		newGameButton.y = 375;
	}
	
	// Runs the pending transition and acts on the chosen state once it has finished
	private void stepFade() {
		// update calls this only while the tween is unfinished, so the action below runs on the
		// step that completes the tween and not again afterwards.
		Tweener tweener = session.getTween();
		tweener.step();
		if (tweener.isFinished()) {
			if (state == 10) {
				AppGlobals.handler.sendEmptyMessage(-1);
			} else if (state == 5) {
				// A new game clears saved continue and replay data first, while state 6 switches
				// to the same screen without clearing, so the saved game is kept.
				session.setContinueData("");
				session.setReplayData("");
				session.setScreen(2);
			} else if (state == 8) {
				session.setScreen(3);
			} else if (state == 6) {
				session.setScreen(2);
			} else if (state == 7) {
				session.setScreen(4);
			} else if (state == 9) {
				session.setScreen(7);
			} else if (state == 0) {
				// State 0 is the wait for the fade-in set by onEnter, and finishing it opens the
				// main menu.
				state = 1;
			}
		}
	}
	
	@Override
	public void update() {
		// The background keeps animating during fades and while waiting.
		updateBackground();
	
		// Touches are ignored until any running fade completes.
		if (!session.getTween().isFinished()) {
			stepFade();
			return;
		}

		// Clearing the pending flag first means the message goes out only once.
		if (session.isNoticePending()) {
			session.setNoticePending(false);
			session.setNoticeShown(true);
			AppGlobals.handler.sendEmptyMessage(7);
		}

		// While waiting, the touch queue is not drained.
		if (session.isWaiting()) {
			return;
		}
		
		TouchEvent touch = game.getTouchQueue().drain();
		// Only states 1 to 4 read touches; fade target states ignore them. Each chain stops at its
		// first hit, so consumeBackPress runs only when no earlier button matched.
		switch (state) {
			case 1:
				if (ButtonCollision.isPressed(playButton, touch.x, touch.y)) {
					// Submenu changes take effect with no fade.
					state = 2;
				} else if (ButtonCollision.isPressed(optionsButton, touch.x, touch.y)) {
					state = 7;
					session.fadeOut();
				} else if (ButtonCollision.isPressed(highscoresButton, touch.x, touch.y)) {
					state = 9;
					session.fadeOut();
				} else if (session.consumeBackPress() || ButtonCollision.isPressed(exitButton, touch.x, touch.y)) {
					state = 10;
					// Exit sends its message at once rather than waiting for a fade.
					AppGlobals.handler.sendEmptyMessage(-1);
				}
				break;
				
			case 2:
				if (ButtonCollision.isPressed(standardButton, touch.x, touch.y)) {
					// Example: with saved continue data "abc" the player gets the continue or
					// new-game menu (state 4), and with an empty string goes straight to mode
					// selection (state 3).
					state = (session.getContinueData().isEmpty()) ? 3 : 4;
				} else if (ButtonCollision.isPressed(dailyChallengeButton, touch.x, touch.y)) {
					state = 8;
					session.fadeOut();
				} else if (session.consumeBackPress() || ButtonCollision.isPressed(backButton, touch.x, touch.y)) {
					state = 1;
				}
				break;
		
			case 3:
				if (ButtonCollision.isPressed(classicEasyButton, touch.x, touch.y)) {
					// Each mode button stores its mode number, easy 0, 1, 2 and hard 3, 4, 5 for
					// classic, timed and zen, then fades to state 5.
					session.setMode(0);
					state = 5;
					session.fadeOut();
				} else if (ButtonCollision.isPressed(classicHardButton, touch.x, touch.y)) {
					session.setMode(3);
					state = 5;
					session.fadeOut();
				} else if (ButtonCollision.isPressed(timedEasyButton, touch.x, touch.y)) {
					session.setMode(1);
					state = 5;
					session.fadeOut();
				} else if (ButtonCollision.isPressed(timedHardButton, touch.x, touch.y)) {
					session.setMode(4);
					state = 5;
					session.fadeOut();
				} else if (ButtonCollision.isPressed(zenEasyButton, touch.x, touch.y)) {
					session.setMode(2);
					state = 5;
					session.fadeOut();
				} else if (ButtonCollision.isPressed(zenHardButton, touch.x, touch.y)) {
					session.setMode(5);
					state = 5;
					session.fadeOut();
				} else if (session.consumeBackPress() || ButtonCollision.isPressed(backButton, touch.x, touch.y)) {
					state = 2;
				}
				break;

			case 4:
				if (ButtonCollision.isPressed(newGameButton, touch.x, touch.y)) {
					state = 3;
				} else if (ButtonCollision.isPressed(continueButton, touch.x, touch.y)) {
					state = 6;
					session.fadeOut();
				} else if (session.consumeBackPress() || ButtonCollision.isPressed(backButton, touch.x, touch.y)) {
					state = 2;
				}
				break;
				
		}
	}

	@Override
	public void render(GL10 gl) {
		// All coordinates below are in a fixed layout that is scaled by scaleX and scaleY.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		
		gl.glScalef(scaleX, scaleY, 0);
		renderer.enableArrays();
		renderer.setOffset(0, 0);
		
		drawBackground();
		drawText(titleLetters, 40, 102);
		
		// Each fade target state shares a case with the menu that started it, so those buttons
		// stay visible during the fade-out; default covers states 0, 1, 7, 9 and 10.
		switch (state) {
			default:
				drawButton(playButton);
				drawButton(optionsButton);
				drawButton(highscoresButton);
				drawButton(exitButton);
				rect.left = 0;
				rect.top = 740;
				rect.right = 480;
				rect.bottom = 60;
				break;
			
			case 2:
			case 8:
				drawButton(standardButton);
				drawButton(dailyChallengeButton);
				drawButton(backButton);
				break;
				
			case 3:
			case 5:
				drawButton(classicEasyButton);
				drawButton(timedEasyButton);
				drawButton(zenEasyButton);
				drawButton(classicHardButton);
				drawButton(timedHardButton);
				drawButton(zenHardButton);
				drawButton(backButton);
				break;

			case 4:
			case 6:
				drawButton(continueButton);
				drawButton(newGameButton);
				drawButton(backButton);
				break;
		}
		
		rect.left = 0;
		rect.top = 730;
		rect.right = 480;
		rect.bottom = 64;
		textRenderer.queueText(1, 1, "(C) Northwind Games 2022", 20, rect, 1, 2, 0, null);
	}

	@Override
	public void onEnter() {
		loadTheme();
		audio.playBells(true);
		// stepFade completes this fade-in and then moves state 0 to 1.
		session.fadeIn();
		// Resetting to 0 makes stepFade wait for the fade-in before taking input.
		state = 0;
	}
	
}
