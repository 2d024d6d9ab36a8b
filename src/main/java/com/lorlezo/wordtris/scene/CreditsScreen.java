/*
 * Scrolls a fixed list of text lines up the 480x800 virtual screen, two units per update, and
 * starts them over once every line has reached the top. State 0 is the fade-in, 1 is idle and 2 is
 * the fade-out. A touch release or a back press sets state 2 and starts the shared session tween,
 * and stepFade then switches to screen 4 when that tween finishes. onEnter must run before each
 * showing, because it loads the theme textures that render draws and puts every line back at its
 * starting position.
 */
package com.lorlezo.wordtris.scene;

import javax.microedition.khronos.opengles.GL10;

import com.lorlezo.wordtris.input.TouchEvent;
import com.lorlezo.wordtris.graphics.QuadBatch;
import com.lorlezo.wordtris.graphics.GlyphQuad;
import com.lorlezo.wordtris.graphics.Rect;
import com.lorlezo.wordtris.graphics.Tweener;
import com.lorlezo.wordtris.ui.TouchPoint;
import com.lorlezo.wordtris.media.ServiceRegistry;

/**
 * Scrolls a fixed list of credit lines upward, restarting once all have passed the top, and leaves
 * for screen 4 on a touch or back press.
 */
public class CreditsScreen extends Screen {
	/**
	 * Every slot is assigned in the constructor; update, render and onEnter walk the whole array,
	 * so an empty slot would throw a NullPointerException.
	 */
	private final CreditLine[] credits;
	
	/**
	 * drawText maps each character to a letter tile by subtracting 'A', so only uppercase letters
	 * and spaces may be used here.
	 */
	private static final char[] title = new char[] { 'C', 'R', 'E', 'D', 'I', 'T', 'S' };
	/**
	 * Built once in pixels (480x620 virtual units times the scale) and passed as the last argument
	 * to queueText for every credit line.
	 */
	private final Rect creditsRect;
	
	class CreditLine {
		String text;
		int scrollY;
		private final int startY;
		
		public CreditLine(String text, int y) {
			this.text = text;
			scrollY = y;
			startY = y;
		}
		
		public void scroll() {
			// The clamp at -100 stops a finished line from drifting further, and every line still
			// ends at or below zero, which lets update detect the end of the pass.
			scrollY -= 2;
			if (scrollY < -100) {
				scrollY = -100;
			}
		}
		
		public void reset() {
			// Brings the line back to its constructor position, below the visible range, so the
			// pass starts again from the bottom.
			scrollY = startY;
		}
	}

	public CreditsScreen(ServiceRegistry game, QuadBatch renderer, float scaleX, float scaleY) {
		super(game, renderer, scaleX, scaleY, true);
		
		// Index 0 is 'A', which matches drawText's subtraction of 65.
		letterTextures = new GlyphQuad[26];
		for (int loop = 0; loop < letterTextures.length; loop++) {
			letterTextures[loop] = atlas.getSprite("gfx/tiles/letter_" + loop + ".png", true);
		}
		
		// n is the y of the next block's heading; lines inside a block sit 40 apart, and the next
		// block starts one 40-unit gap after the last line. Starting at 800 puts the first line
		// just below render's y < 800 limit, so the screen opens empty.
		int n = 800;
		// The size must equal the highest index used plus one (52 + 1).
		credits = new CreditLine[53];
		credits[0] = new CreditLine("Music from OpenGameArt.org", n);
		n += 80;
		credits[1] = new CreditLine("Puzzle Tune 1", n);
		credits[2] = new CreditLine("by tunesmith42", n+40);
		credits[3] = new CreditLine("CC-BY 3.0", n+80);
		
		n += 160;
		credits[4] = new CreditLine("Contemplation", n);
		credits[5] = new CreditLine("by melodymaker", n+40);
		credits[6] = new CreditLine("CC-BY 3.0", n+80);
		
		n += 160;
		credits[7] = new CreditLine("Contemplation II", n);
		credits[8] = new CreditLine("by melodymaker", n+40);
		credits[9] = new CreditLine("CC-BY 3.0", n+80);

		n += 160;
		credits[10] = new CreditLine("Bubbles", n);
		credits[11] = new CreditLine("by bubblecomposer", n+40);
		credits[12] = new CreditLine("CC-BY 3.0", n+80);

		n += 160;
		credits[13] = new CreditLine("Crystal Cave (song18)", n);
		credits[14] = new CreditLine("by cavetunes", n+40);
		credits[15] = new CreditLine("CC-BY 3.0", n+80);
		
		n += 160;
		credits[16] = new CreditLine("Cuddle Puzzle (Music)", n);
		credits[17] = new CreditLine("by puzzlebeats", n+40);
		credits[18] = new CreditLine("CC-BY-SA 3.0", n+80);
		
		n += 160;
		credits[19] = new CreditLine("Sound Effects from OpenGameArt.org", n);
		
		n += 80;
		credits[20] = new CreditLine("Menu Selection Click", n);
		credits[21] = new CreditLine("by clickcrafter", n+40);
		credits[22] = new CreditLine("CC-BY-SA 3.0", n+80);
		
		n += 160;
		credits[23] = new CreditLine("Sound effects from FreeSound.org", n);
		
		n += 80;
		credits[24] = new CreditLine("Pop", n);
		credits[25] = new CreditLine("by fxmaker", n+40);
		credits[26] = new CreditLine("CC-BY 3.0", n+80);
		
		n += 160;
		credits[27] = new CreditLine("Custom wordlist generated from ", n);
		credits[28] = new CreditLine("http://app.aspell.net/create using SCOWL", n+40);
		credits[29] = new CreditLine("with parameters:", n+80);
		credits[30] = new CreditLine("diacritic: strip", n+120);
		credits[31] = new CreditLine("max_size: 40", n+160);
		credits[32] = new CreditLine("max_variant: 0", n+200);
		credits[33] = new CreditLine("special: <none>", n+240);
		credits[34] = new CreditLine("spelling: US GBs GBz CA AU", n+280);
		
		// This block has eight lines (offsets 0 to 280), so the next heading is 320 further down.
		n += 320;
		credits[35] = new CreditLine("Using Git Commit From:", n);
		credits[36] = new CreditLine("Sat Oct 19 01:36:03 2019 -0400 [496b40d]", n+40);
		
		// Two lines at 0 and 40, then a 40 gap, so the next heading is 80 further down.
		n += 80;
		credits[37] = new CreditLine("Copyright 2000-2019 by Alex Example", n);
		credits[38] = new CreditLine("Permission to use, copy, modify,", n+40);
		credits[39] = new CreditLine("distribute and sell these word", n+80);
		credits[40] = new CreditLine("lists, the associated scripts, the", n+120);
		credits[41] = new CreditLine("output created from the scripts,", n+160);
		credits[42] = new CreditLine("and its documentation for any purpose", n+200);
		credits[43] = new CreditLine("is hereby granted without fee,", n+240);
		credits[44] = new CreditLine("provided that the above copyright", n+280);
		credits[45] = new CreditLine("notice appears in all copies and", n+320);
		credits[46] = new CreditLine("that both that copyright notice and", n+360);
		credits[47] = new CreditLine("this permission notice appear in", n+400);
		credits[48] = new CreditLine("supporting documentation.", n+440);
		credits[49] = new CreditLine("Alex Example makes no representations", n+480);
		credits[50] = new CreditLine("about the suitability of this", n+520);
		credits[51] = new CreditLine("array for any purpose. It is provided", n+560);
		// The last line starts at y 3160 (n reaches 2560 here, plus 600), so at 2 units per update
		// a full pass takes 1580 updates.
		credits[52] = new CreditLine("\"as is\" without express or implied warranty.", n+600);
		
		creditsRect = new Rect();
		creditsRect.left = 0;
		creditsRect.top = 0;
		creditsRect.right = (int) (scaleX * 480.0f);
		// 620 virtual units at scaleY 1.5 becomes 930 pixels; the cast truncates any fraction.
		creditsRect.bottom = (int) (scaleY * 620.0f);
		}

	/**
	 * Steps the fade; when it ends, state 2 (fading out) switches screen, state 0 (fading in)
	 * becomes idle.
	 */
	private void stepFade() {
		Tweener tween = session.getTween();
		tween.step();
		if (tween.isFinished()) {
			if (state == 2) {
				session.setScreen(4);
			} else if (state == 0) {
				state = 1;
			}
		}
	}
	
	@Override
	public void update() {
		updateBackground();
		
		// Events are drained even during a fade, so a touch made while fading does not trigger an
		// exit afterwards.
		TouchEvent e = game.getTouchQueue().drain();
		TouchPoint p = new TouchPoint(e.x, e.y, e.held);
		
		if (!session.getTween().isFinished()) {
			stepFade();
		} else {
			// -500 marks a missing touch position
			if (session.consumeBackPress() || (!p.active && (p.x != -500 && p.y != -500))) {
				// Setting state 2 lets stepFade pick screen 4 once the fade-out tween finishes.
				// This update still scrolls the lines once more.
				state = 2;
				session.fadeOut();
			}
			
			boolean allDone = true;
			for (CreditLine line : credits) {
				line.scroll();
				
				if (line.scrollY > 0) {
					allDone = false;
				}
			}
			
			// This is true only when no line is above 0, that is, after the line that starts
			// lowest reaches the top.
			if (allDone) {
				for (CreditLine line : credits) {
					line.reset();
				}
			}
		}
	}

	@Override
	public void render(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		// The scale maps the 480x800 virtual coordinates used below onto the real surface.
		gl.glScalef(scaleX, scaleY, 0);
		
		renderer.enableArrays();
		renderer.setOffset(0, 0);
		
		drawBackground();
		drawText(title, 65, 102);
		
		for (CreditLine line : credits) {
			int y = line.scrollY;
			// Only lines from y 0 up to (but not including) 800 are queued; lines already scrolled
			// off the top, or still below the bottom, are skipped.
			if (y >= 0 && y < 800) {
				rect.left = 5;
				rect.top = y;
				rect.right = 470;
				rect.bottom = 100;
				textRenderer.queueText(0, 1, line.text, 20, rect, 1, 1, 0, creditsRect);
			}
		}
	}

	@Override
	public void onEnter() {
		// loadTheme must come first, because render draws the background and title tiles from the
		// textures it loads.
		loadTheme();
		session.fadeIn();
		state = 0;
		for (CreditLine line : credits) {
			line.reset();
		}
	}

}
