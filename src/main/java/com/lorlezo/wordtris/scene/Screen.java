/*
 * Abstract base for the game's screens, which subclasses drive through update, render and onEnter.
 * It pulls shared services from the registry, including settings, session state, the atlas, fonts,
 * sounds and the dialog. It provides drawing helpers on a 480x800 virtual canvas: a tiled
 * background that drifts at a slowly changing random velocity, buttons with a disabled look, and
 * words spelled out with letter tiles. drawFrame finishes a frame by drawing the fade quad, the
 * dialog and a busy throbber, then flushing the batches and turning off GL state. loadTheme must
 * run before the background, tile or button helpers are used, because it sets the textures they
 * draw.
 */
package com.lorlezo.wordtris.scene;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import com.lorlezo.wordtris.data.GameState;
import com.lorlezo.wordtris.data.Settings;
import com.lorlezo.wordtris.graphics.FontRenderer;
import com.lorlezo.wordtris.graphics.GlyphQuad;
import com.lorlezo.wordtris.graphics.QuadBatch;
import com.lorlezo.wordtris.graphics.QuadDrawer;
import com.lorlezo.wordtris.graphics.Rect;
import com.lorlezo.wordtris.graphics.TextureAtlas;
import com.lorlezo.wordtris.graphics.Tweener;
import com.lorlezo.wordtris.ui.Button2;
import com.lorlezo.wordtris.ui.DialogBox;
import com.lorlezo.wordtris.media.ServiceRegistry;
import com.lorlezo.wordtris.media.SoundManager;
import com.lorlezo.wordtris.util.Dictionary;

public abstract class Screen {
	protected QuadBatch renderer;
	/**
	 * The background offset in virtual units; updateBackground advances it by the current velocity
	 * on each update.
	 */
	protected float scrollX, scrollY;
	
	protected GlyphQuad backgroundTexture, buttonTexture, smallButtonTexture;
	protected GlyphQuad tileTexture;
	/**
	 * Filled by subclasses; drawText indexes it by character minus 'A'.
	 */
	protected GlyphQuad[] letterTextures;
	
	protected final float scaleX, scaleY;
	
	protected Rect rect;
	
	protected GameState session;
	protected Settings settings;
	protected TextureAtlas atlas;
	
	protected ServiceRegistry game;
	
	protected GlyphQuad[] throbberTextures;
	protected GlyphQuad buttonDisabledTexture, smallButtonDisabledTexture;
	
	private int throbberCountdown, throbberFrame;
	
	protected FontRenderer textRenderer;
	protected NumberFormat numberFormat;
	
	/**
	 * The meaning of each value is defined by the subclass; the shown subclasses use 0 for fading
	 * in and 1 for idle.
	 */
	protected int state;
	
	protected SoundManager audio;
	
	protected DialogBox overlay;
	
	protected Dictionary strings;
	
	public long fps;
	
	/**
	 * The drift velocity moves toward its target by 0.01 per update, and a new target is chosen
	 * every 600 updates.
	 */
	private float targetVelX, targetVelY;
	private float velX, velY;
	private float velChangeTimer;
	private Random random;

	public Screen(ServiceRegistry game, QuadBatch renderer, float scaleX, float scaleY,
			boolean loadTextures) {
		this.game = game;
		settings = game.getSettings();
		session = game.getGameState();
		this.renderer = renderer;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		rect = new Rect();
		// With loadTextures false, the atlas, fonts, dialog and random source stay null, so the
		// drawing and drift helpers need this flag to be true.
		if (loadTextures) {
			atlas = game.getTextureAtlas();
			
			throbberTextures = new GlyphQuad[8];
			for (int loop = 0; loop < throbberTextures.length; loop++) {
				throbberTextures[loop] = atlas.getSprite("gfx/ui/progress_throbber0" + loop + ".png", true);
			}
			buttonDisabledTexture = atlas.getSprite("gfx/themes/button_disabled.png", true);
			smallButtonDisabledTexture = atlas.getSprite("gfx/themes/small_button_disabled.png", true);
			
			textRenderer = game.getFontRenderer();
			
			// Uses the default locale and keeps at most one fractional digit.
			numberFormat = DecimalFormat.getInstance();
			numberFormat.setMaximumFractionDigits(1);
			
			strings = game.getDictionary();
			
			audio = game.getSoundManager();
			
			overlay = game.getDialogBox();
			
			random = new Random();
			
			// Both targets start at 0, so the loop runs at least once. Each component is a
			// multiple of 0.1 in the range -1.9 to 1.9, and the loop rerolls while both are within
			// 0.1 of zero.
			while (Math.abs(targetVelX) <= 0.1 && Math.abs(targetVelY) <= 0.1) {
				targetVelX = random.nextInt(20) * (random.nextInt(2) == 0 ? -1 : 1);
				targetVelX /= 10.0f;

				targetVelY = random.nextInt(20) * (random.nextInt(2) == 0 ? -1 : 1);
				targetVelY /= 10.0f;
			}
			
			// Starting at the target avoids a ramp-up from zero on the first frames.
			velX = targetVelX;
			velY = targetVelY;
			velChangeTimer = 600;
		}
	}
	
	public abstract void update();
	public abstract void render(GL10 gl);
	
	public abstract void onEnter();
	
	/**
	 * The start is moved back to 0 or less so the tiling covers the top-left edge. For example,
	 * with scrollY at 130 and a texture height of 256, rows are drawn at -126, 130, 386 and 642.
	 * The texture must have a positive size, or these loops never end.
	 */
	protected void drawBackground() {
		int y = ((int) scrollY);
		while (y > 0) {
			y -= backgroundTexture.height;
		}		
		while (y < 800) {
			int x = ((int) scrollX);
			while (x > 0) {
				x -= backgroundTexture.width;
			}
			
			while (x < 480) {
				renderer.addSprite(backgroundTexture, x, y);
				x += backgroundTexture.width;
			}
			
			y += backgroundTexture.height;
		}
	}
	
	/**
	 * A disabled button is drawn on the disabled texture.
	 */
	protected void drawButton(Button2 button) {
		if (button.disabled) {
			renderer.addSprite(buttonDisabledTexture, button.x, button.y);
		} else {
			renderer.addSprite(buttonTexture, button.x, button.y);
		}
		renderer.addSprite(button.texture, button.x, button.y);
	}
	
	protected void drawSmallButton(Button2 button) {
		if (button.disabled) {
			renderer.addSprite(smallButtonDisabledTexture, button.x, button.y);
		} else {
			renderer.addSprite(smallButtonTexture, button.x, button.y);
		}
		renderer.addSprite(button.texture, button.x, button.y);
	}
	
	protected void drawFrame(GL10 gl) {
		// Flushes the text queued by the subclass before the overlays are added.
		textRenderer.flush();
		
		Tweener tween = session.getTween();
		if (!tween.isFinished()) {
			// The fade's color and alpha come from the tween, covering the whole virtual screen.
			QuadDrawer.drawSprite(0, 0, 480, 800,
					tween.red, tween.green, tween.blue, tween.progress, renderer);
		}
		
		if (overlay.visible) {
			QuadDrawer.drawSprite(0, 0, 480, 800, 
					0, 0, 0, 0.75f, renderer);
			overlay.render(renderer);
		}
		
		if (game.getServerClient().isBusy()) {
			throbberCountdown--;
			// The countdown is reset to 4, so the frame advances once every 5 calls and wraps
			// after the eighth frame.
			if (throbberCountdown < 0) {
				throbberFrame++;
				if (throbberFrame >= throbberTextures.length) {
					throbberFrame = 0;
				}
				throbberCountdown = 4;
			}
			renderer.addSprite(throbberTextures[throbberFrame], 5, 14);
		}
		// A second flush draws any text queued since the first one.
		textRenderer.flush();
		
		renderer.flush();
		// Turns off arrays, texturing and blending; each render shown begins by calling
		// enableArrays again.
		renderer.disableArrays();

		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
	}
	
	/**
	 * Each character takes one 50-unit tile; for example, "DAILY" at x 115 covers 115 to 365. A
	 * space draws a tile with no letter, and any character outside 'A' to 'Z' indexes
	 * letterTextures out of range.
	 */
	protected void drawText(char[] text, int x, int y) {
		for (int loop = 0, len = text.length; loop < len; loop++) {
			char c = text[loop];
			
			renderer.addSprite(tileTexture, x, y);
			
			if (c != ' ') {
				int n = (((int) c) - 65);
				renderer.addSprite(letterTextures[n], x, y);
			}
			
			x += 50;
		}
	}
	
	protected void updateBackground() {
		if (velX != targetVelX) {
			velX += (velX < targetVelX ? 0.01f : -0.01f);
		}
		if (velY != targetVelY) {
			velY += (velY < targetVelY ? 0.01f : -0.01f);
		}
		
		// The targets are zeroed so that the reroll loop below always runs.
		velChangeTimer--;
		if (velChangeTimer <= 0) {
			targetVelX = 0;
			targetVelY = 0;
			while (Math.abs(targetVelX) <= 0.1 && Math.abs(targetVelY) <= 0.1) {
				targetVelX = random.nextInt(20) * (random.nextInt(2) == 0 ? -1 : 1);
				targetVelX /= 10.0f;

				targetVelY = random.nextInt(20) * (random.nextInt(2) == 0 ? -1 : 1);
				targetVelY /= 10.0f;
			}
			velChangeTimer = 600;
		}
		
		scrollX += velX;
		scrollY += velY;
	}
	
	/**
	 * The button, small button and letter tile all use the tile id; only the background uses its
	 * own id.
	 */
	protected void loadTheme() {
		backgroundTexture = atlas.getSprite("gfx/themes/background_" + settings.getBackgroundId() + ".png", true);
		buttonTexture = atlas.getSprite("gfx/themes/button_" + settings.getTileId() + ".png", true);
		smallButtonTexture = atlas.getSprite("gfx/themes/small_button_" + settings.getTileId() + ".png", true);
		tileTexture = atlas.getSprite("gfx/themes/tile_" + settings.getTileId() + ".png", true);
	}
}
