/*
 * Modal dialog that shows wrapped text on a fixed-position panel, with an OK button, Yes and No
 * buttons or an animated progress throbber chosen by mode. Callers open it with showMessage or
 * showProgress, pass input to handleInput each frame and read visible and result to learn when and
 * how it closed.
 */
package com.lorlezo.wordtris.ui;

import com.lorlezo.wordtris.collision.ButtonCollision;
import com.lorlezo.wordtris.graphics.FontRenderer;
import com.lorlezo.wordtris.graphics.GlyphQuad;
import com.lorlezo.wordtris.graphics.QuadBatch;
import com.lorlezo.wordtris.graphics.Rect;
import com.lorlezo.wordtris.graphics.TextureAtlas;

public class DialogBox {
	public boolean visible;
	/**
	 * 1 after Yes, 0 after No or back, and set only in mode 2.
	 */
	public int result;
	
	private final FontRenderer font;
	private final GlyphQuad background;
	private final GlyphQuad[] throbberFrames;
	private final Button2 yesButton, noButton, okButton;
	private int textSize;
	private String[] lines;
	private final Rect textBounds;
	
	/**
	 * 0 is message, 1 is progress, 2 is yes/no; the value picks both the input handling and the
	 * buttons that are drawn.
	 */
	private int mode;
	private int x, y;
	/**
	 * Throbber animation state, kept from one open to the next.
	 */
	private int frameTimer, frameIndex;
	
	public DialogBox(TextureAtlas atlas, FontRenderer font) {
		this.font = font;
		background = atlas.getSprite("gfx/dialog_box/dialog_box.png", true);
		
		throbberFrames = new GlyphQuad[8];
		for (int i = 0; i < throbberFrames.length; i++) {
			throbberFrames[i] = atlas.getSprite("gfx/dialog_box/large_progress_throbber0" + i + ".png", true);
		}
		
		okButton = new Button2("gfx/dialog_box/ok_button.png", atlas);
		yesButton = new Button2("gfx/dialog_box/yes_button.png", atlas);
		noButton = new Button2("gfx/dialog_box/no_button.png", atlas);
		
		textBounds = new Rect();
	}
	
	private void open(int mode, String text) {
		this.mode = mode;
		
		x = 40;
		y = 286;
		
		// Buttons sit 144 below the panel top, so OK lands at (171, 430).
		okButton.x = x + 131;
		okButton.y = y + 144;
		yesButton.x = x + 32;
		yesButton.y = y + 144;
		noButton.x = x + 230;
		noButton.y = y + 144;
		
		textBounds.left = x + 2;
		textBounds.top = y + 2;
		textBounds.right = 396;
		textBounds.bottom = 137;
		textSize = 30;
		// The text is wrapped only here, so later changes to textSize or textBounds do not rewrap
		// it.
		lines = font.wrapText(1, text, textSize, textBounds);
		
		visible = true;
	}
	
	public void showProgress(String text) {
		open(1, text);
	}
	
	public void showMessage(String text) {
		open(0, text);
	}
	
	public void handleInput(int px, int py, boolean back) {
		switch (mode) {
			case 0:
				if (back || ButtonCollision.isPressed(okButton, px, py)) {
					visible = false;
				}
				break;
			
			case 1:
				// Advances one frame every five calls, because the timer runs 4, 3, 2, 1, 0 and
				// then hits -1. Frames wrap after the eighth.
				if (--frameTimer < 0) {
					frameIndex++;
					if (frameIndex >= throbberFrames.length) {
						frameIndex = 0;
					}
					frameTimer = 4;
				}
				break;
				
			case 2:
				if (ButtonCollision.isPressed(yesButton, px, py)) {
					result = 1;
					visible = false;
				} else if (back || ButtonCollision.isPressed(noButton, px, py)) {
					result = 0;
					visible = false;
				}
				break;
		}
	}
	
	public void render(QuadBatch renderer) {
		renderer.addSprite(background, x, y);
		
		if (mode == 0) {
			renderer.addSprite(okButton.texture, okButton.x, okButton.y);
		} else if (mode == 2) {
			renderer.addSprite(yesButton.texture, yesButton.x, yesButton.y);
			renderer.addSprite(noButton.texture, noButton.x, noButton.y);
		} else if (mode == 1) {
			renderer.addSprite(throbberFrames[frameIndex], x + 165, y + 145);
		}
		
		font.queueText(1, 1, lines[0], textSize, textBounds, 1, 1, 0, null);
	}

}
