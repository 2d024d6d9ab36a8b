/*
 * Shows a sequence of help pages over the themed background, each page a fixed layout of
 * translated text blocks and images, and moves one page forward per tap or back press. The
 * constructor loads seven images and sixteen texts once. onEnter starts a fade-in and resets to
 * the first page. update steps the fade until the session tween finishes and only then reads
 * input, while render picks the layout from the current page. When page reaches 6, a fade-out
 * starts with state 2, and once that tween finishes stepFade switches the session to screen 1.
 */
package com.lorlezo.wordtris.scene;

import com.lorlezo.wordtris.input.TouchEvent;
import com.lorlezo.wordtris.graphics.GlyphQuad;
import com.lorlezo.wordtris.graphics.QuadBatch;
import com.lorlezo.wordtris.graphics.Tweener;
import com.lorlezo.wordtris.media.ServiceRegistry;

import javax.microedition.khronos.opengles.GL10;

public class HelpScreen extends Screen {
	/**
	 * The seven images, indexed like the file suffixes 0 to 6; the array length also sets where
	 * paging ends in update.
	 */
	private final GlyphQuad[] helpImages;

	/**
	 * Pages 0 to 4 have their own layout in render; page 5 and any higher value fall to the
	 * default layout.
	 */
	private int page;
	/**
	 * Each slot is fixed to one page position in render, so reordering entries changes which page
	 * shows which text.
	 */
	private final String[] pageTexts;

	public HelpScreen(ServiceRegistry game, QuadBatch renderer, float scaleX,
			float scaleY) {
		super(game, renderer, scaleX, scaleY, true);

		helpImages = new GlyphQuad[7];

		for (int i = 0; i < helpImages.length; i++) {
			helpImages[i] = atlas.getSprite("gfx/help_screen/help_image_"
					+ i + ".png", true);
		}

		pageTexts = new String[16];
		pageTexts[0] = strings.translate("The objective of the game is to score points by forming words from the available tiles on the board.");
		pageTexts[1] = strings.translate("Tap to go to the next page.");
		pageTexts[2] = strings.translate("When a valid word is created, the tiles used to form the word will be removed from the board and you will earn points equivalent to the value of letters used to create the word.");
		pageTexts[3] = strings.translate("Valid words must be a minimum of 3 letters to be removed from the board.");
		pageTexts[4] = strings.translate("Some tiles have bonuses attached to them, which will earn you double or triple letter scores, or even double or triple word scores.");
		pageTexts[5] = strings.translate("There are two difficulty modes: easy and hard.");
		pageTexts[6] = strings.translate("On easy difficulty, you can pick tiles from anywhere on the board.");
		pageTexts[7] = strings.translate("Once you are satisifed with the word you have created, tap the submit button.");
		pageTexts[8] = strings.translate("On hard difficulty, you can only select letters adjacent to the previously selected one. To create a word, swipe your finger over the tiles. Once you have completed the word, release your finger.");
		pageTexts[9] = strings.translate("There are 4 modes: classic, timed, freeplay, and the daily challenge.");
		pageTexts[10] = strings.translate("In classic mode, a new row of tiles will be added if you have not created a new word after a certain amount of time. The game will end when there is no space left on the board for tiles.");
		pageTexts[11] = strings.translate("In timed mode, you must race against the clock to complete as many words as possible. The game will end when you run out of time.");
		pageTexts[12] = strings.translate("Freeplay mode allows you to play without any penalities, so you can use it as practice.");
		pageTexts[13] = strings.translate("The daily challenge is a mode where you are required to create as many words as possible with the given letters. The game ends when you either clear or the letters or run out of words to make.");
		pageTexts[14] = strings.translate("You can sign in on the options screen to submit your best scores.");
		pageTexts[15] = strings.translate("You can apply themes to suit your personal preference on the options screen.");
		
		// rect is a shared inherited field, used here only as the wrapping bounds (5, 0, 470, 300)
		// at size 20; render overwrites it before every queued text.
		rect.left = 5;
		rect.top = 0;
		rect.right = 470;
		rect.bottom = 300;
		for (int i = 0; i < pageTexts.length; i++) {
			// Replaces each stored string with the first element wrapText returns for these
			// bounds, so render receives the wrapped form.
			pageTexts[i] = textRenderer.wrapText(0, pageTexts[i], 20, rect)[0];
		}
	}

	/**
	 * Advances the shared tween one step; when it finishes, state 2 (fading out) leaves for screen
	 * 1 and state 0 (fading in) becomes 1, while state 1 changes nothing.
	 */
	private void stepFade() {
		Tweener t = session.getTween();

		t.step();

		if (t.isFinished()) {
			if (state == 2) {
				session.setScreen(1);
			} else if (state == 0) {
				state = 1;
			}
		}
	}

	@Override
	public void update() {
		updateBackground();

		if (!session.getTween().isFinished()) {
			stepFade();
		} else {
			TouchEvent ev = game.getTouchQueue().drain();

			// -500 in both coordinates means there is no touch
			if (session.consumeBackPress()
					|| ev.x != -500
					|| ev.y != -500) {
				page++;
				// With 7 images the limit is 6: from page 0, the fifth tap reaches page 5 (default
				// layout) and the sixth makes page 6, which starts the fade-out; render keeps
				// showing the default layout during that fade.
				if (page >= helpImages.length - 1) {
					session.fadeOut();
					state = 2;
				}
			}
		}
	}

	@Override
	public void render(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0.0f);

		renderer.enableArrays();

		renderer.setOffset(0, 0);

		drawBackground();
		
		// Every case resets all four rect fields before each queueText, because rect is shared and
		// the previous call left its values there.
		switch (page) {
		case 0: 
			rect.left = 5;
			rect.top = 0;
			rect.right = 470;
			rect.bottom = 148;
			textRenderer.queueText(0, 1, pageTexts[0], 20, rect,
					0, 0, 0,
					null);
			renderer.addSprite(helpImages[0], 14, 125);
			
			rect.left = 5;
			rect.top = 750;
			rect.right = 490;
			rect.bottom = 50;
			textRenderer.queueText(0, 1, pageTexts[1], 20, rect,
					1, 0, 0,
					null);
			break;
			
		case 1:
			rect.left = 5;
			rect.top = 0;
			rect.right = 470;
			rect.bottom = 148;
			textRenderer.queueText(0, 1, pageTexts[2], 20, rect,
					0, 0, 0,
					null);
			
			renderer.addSprite(helpImages[1], 115, 200);
			
			rect.left = 5;
			rect.top = 410;
			rect.right = 470;
			rect.bottom = 148;
			textRenderer.queueText(0, 1, pageTexts[3], 20, rect,
					0, 0, 0,
					null);

			rect.left = 5;
			rect.top = 520;
			rect.right = 470;
			rect.bottom = 120;
			textRenderer.queueText(0, 1, pageTexts[4], 20, rect,
					0, 0, 0,
					null);

			renderer.addSprite(helpImages[2], 140, 700);
			break;
			
		case 2:
			rect.left = 5;
			rect.top = 0;
			rect.right = 470;
			rect.bottom = 150;
			textRenderer.queueText(0, 1, pageTexts[5], 20, rect,
					0, 0, 0,
					null);

			rect.left = 5;
			rect.top = 100;
			rect.right = 470;
			rect.bottom = 100;
			textRenderer.queueText(0, 1, pageTexts[6], 20, rect,
					0, 0, 0,
					null);
			
			renderer.addSprite(helpImages[3], 115, 230);
			
			rect.left = 5;
			rect.top = 450;
			rect.right = 470;
			rect.bottom = 100;
			textRenderer.queueText(0, 1, pageTexts[7], 20, rect,
					0, 0, 0,
					null);

			renderer.addSprite(helpImages[4], 215, 650);
			break;
			
		case 3:
			rect.left = 5;
			rect.top = 0;
			rect.right = 470;
			rect.bottom = 150;
			textRenderer.queueText(0, 1, pageTexts[8], 20, rect,
					0, 0, 0,
					null);
			
			renderer.addSprite(helpImages[5], 115, 230);
			break;
		
		case 4:
			rect.left = 5;
			rect.top = 0;
			rect.right = 470;
			rect.bottom = 100;
			textRenderer.queueText(0, 1, pageTexts[9], 20, rect,
					0, 0, 0,
					null);
			
			rect.left = 5;
			rect.top = 100;
			rect.right = 470;
			rect.bottom = 100;
			textRenderer.queueText(0, 1, pageTexts[10], 20, rect,
					0, 0, 0,
					null);
			
			rect.left = 5;
			rect.top = 300;
			rect.right = 470;
			rect.bottom = 100;
			textRenderer.queueText(0, 1, pageTexts[11], 20, rect,
					0, 0, 0,
					null);
			
			rect.left = 5;
			rect.top = 450;
			rect.right = 470;
			rect.bottom = 195;
			textRenderer.queueText(0, 1, pageTexts[12], 20, rect,
					0, 0, 0,
					null);
			
			rect.left = 5;
			rect.top = 600;
			rect.right = 470;
			rect.bottom = 195;
			textRenderer.queueText(0, 1, pageTexts[13], 20, rect,
					0, 0, 0,
					null);
			break;
			
		// Reached for page 5 and for page 6 while the closing fade runs.
		default:
			rect.left = 5;
			rect.top = 0;
			rect.right = 470;
			rect.bottom = 195;
			textRenderer.queueText(0, 1, pageTexts[14], 20, rect,
					0, 0, 0,
					null);
			
			rect.left = 5;
			rect.top = 100;
			rect.right = 470;
			rect.bottom = 195;
			textRenderer.queueText(0, 1, pageTexts[15], 20, rect,
					0, 0, 0,
					null);
			
			renderer.addSprite(helpImages[6], 0, 230);
			break;
		}
	}

	@Override
	public void onEnter() {
		loadTheme();

		session.fadeIn();
		state = 0;
		page = 0;
	}
}
