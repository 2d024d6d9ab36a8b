/*
 * Lets the player preview and store a background and tile theme. onEnter copies two working
 * indices from settings: backgroundIndex, ranging 0 to 19, and tileIndex, ranging 0 to 9. The
 * arrow buttons cycle these indices and swap the background, button and tile sprites at once, so
 * render shows the preview. Settings change only on apply, or when the session flags a pending
 * theme reload. update first advances any fade: stepFade turns state 0 into 1 after the fade-in
 * and switches to screen 1 when a fade-out started with state 2 ends. The session's waiting flag,
 * set after the overlay confirms and message 4 is posted to AppGlobals.handler, stops touch
 * handling while it stays set.
 */
package com.lorlezo.wordtris.scene;

import com.lorlezo.wordtris.AppGlobals;
import com.lorlezo.wordtris.collision.ButtonCollision;
import com.lorlezo.wordtris.input.TouchEvent;
import com.lorlezo.wordtris.graphics.GlyphQuad;
import com.lorlezo.wordtris.graphics.QuadBatch;
import com.lorlezo.wordtris.graphics.Tweener;
import com.lorlezo.wordtris.ui.Button2;
import com.lorlezo.wordtris.media.ServiceRegistry;

import javax.microedition.khronos.opengles.GL10;

public class ThemesScreen extends Screen {

  private static final char[] title = { 'T', 'H', 'E', 'M', 'E', 'S' };

  private final Button2 previousBackgroundButton;
  private final Button2 nextBackgroundButton;
  private final Button2 previousTileButton;
  private final Button2 nextTileButton;
  private final Button2 applyButton;
  private final Button2 backButton;

  /**
   * Working preview indices; they reach settings only through apply or a pending theme reload.
   */
  private int backgroundIndex;
  private int tileIndex;

  public ThemesScreen(ServiceRegistry theGame, QuadBatch theRenderer, float theScaleX, float theScaleY) {
    super(theGame, theRenderer, theScaleX, theScaleY, true);

    letterTextures = new GlyphQuad[26];

    for (int i = 0; i < letterTextures.length; i++) {
      letterTextures[i] = atlas.getSprite("gfx/tiles/letter_" + i + ".png", true);
    }

    previousBackgroundButton = new Button2("gfx/themes_screen/previous_button.png", theGame.getTextureAtlas());
    previousBackgroundButton.x = 30;
    previousBackgroundButton.y = 255;

    nextBackgroundButton = new Button2("gfx/themes_screen/next_button.png", theGame.getTextureAtlas());
    nextBackgroundButton.x = 400;
    nextBackgroundButton.y = 255;

    previousTileButton = new Button2("gfx/themes_screen/previous_button.png", theGame.getTextureAtlas());
    previousTileButton.x = 30;
    previousTileButton.y = 375;

    nextTileButton = new Button2("gfx/themes_screen/next_button.png", theGame.getTextureAtlas());
    nextTileButton.x = 400;
    nextTileButton.y = 375;

    applyButton = new Button2("gfx/themes_screen/apply_button.png", theGame.getTextureAtlas());
    applyButton.x = 257;
    applyButton.y = 615;

    backButton = new Button2("gfx/title_screen/back_button.png", theGame.getTextureAtlas());
    backButton.x = 17;
    backButton.y = 615;
  }

  // Advances the screen transition and, once it has finished, moves on according to the current state
  private void stepFade() {
    Tweener tweener = session.getTween();
    tweener.step();

    if (tweener.isFinished()) {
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
      // While waiting, the background keeps scrolling but no touch is drained.
      if (session.isWaiting()) {
        return;
      }

      // Writes the previewed indices to settings and clears the flag, so this store happens once
      // for each time the flag is raised.
      if (session.isThemeReloadPending()) {
        settings.setBackgroundId(backgroundIndex);
        settings.setTileId(tileIndex);
        session.setThemeReloadPending(false);
      }

      TouchEvent event = game.getTouchQueue().drain();

      // While the overlay is open, a touch goes to it alone.
      if (overlay.visible) {
        overlay.handleInput(event.x, event.y, session.consumeBackPress());

        if (!overlay.visible) {
          // The result is checked only once the overlay has closed, and only a result of 1 posts
          // the message and starts waiting.
          if (overlay.result == 1) {
            AppGlobals.handler.sendEmptyMessage(4);
            session.setWaiting(true);
          }
        }
      } else if (ButtonCollision.isPressed(previousBackgroundButton, event.x, event.y)) {
        // Backgrounds wrap across 20 choices: stepping back from 0 gives -1, which becomes 19.
        backgroundIndex--;
        if (backgroundIndex < 0) {
          backgroundIndex = 19;
        }
        backgroundTexture = atlas.getSprite("gfx/themes/background_" + backgroundIndex + ".png", true);
      } else if (ButtonCollision.isPressed(nextBackgroundButton, event.x, event.y)) {
        backgroundIndex++;
        // Stepping forward from 19 gives 20, which wraps to 0.
        if (backgroundIndex > 19) {
          backgroundIndex = 0;
        }
        backgroundTexture = atlas.getSprite("gfx/themes/background_" + backgroundIndex + ".png", true);
      } else if (ButtonCollision.isPressed(previousTileButton, event.x, event.y)) {
        // Tile themes wrap across 10 choices, and the button and tile sprites are swapped together
        // so both previews match the same index.
        tileIndex--;
        if (tileIndex < 0) {
          tileIndex = 9;
        }
        buttonTexture = atlas.getSprite("gfx/themes/button_" + tileIndex + ".png", true);
        tileTexture = atlas.getSprite("gfx/themes/tile_" + tileIndex + ".png", true);
      } else if (ButtonCollision.isPressed(nextTileButton, event.x, event.y)) {
        tileIndex++;
        if (tileIndex > 9) {
          tileIndex = 0;
        }
        buttonTexture = atlas.getSprite("gfx/themes/button_" + tileIndex + ".png", true);
        tileTexture = atlas.getSprite("gfx/themes/tile_" + tileIndex + ".png", true);
      } else if (ButtonCollision.isPressed(applyButton, event.x, event.y)) {
        // Apply stores the previewed indices directly, so the pending flag is cleared to stop
        // update from storing them again.
        settings.setBackgroundId(backgroundIndex);
        settings.setTileId(tileIndex);

        session.setThemeReloadPending(false);
        session.fadeOut();
        state = 2;
      } else if (session.consumeBackPress() || ButtonCollision.isPressed(backButton, event.x, event.y)) {
        session.fadeOut();
        state = 2;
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

    drawText(title, 90, 102);

    // The label area spans the full 480-unit width at the button row's y, so each label is laid
    // out across the whole row.
    rect.left = 0;
    rect.top = previousBackgroundButton.y;
    rect.right = 480;
    rect.bottom = previousBackgroundButton.texture.height;

    textRenderer.queueText(1, 1, "Background", 40, rect, 1, 1, 0, null);

    // Each arrow is drawn over the current tile image, so the arrows follow the tile preview.
    renderer.addSprite(tileTexture, previousBackgroundButton.x, previousBackgroundButton.y);
    renderer.addSprite(previousBackgroundButton.texture, previousBackgroundButton.x, previousBackgroundButton.y);

    renderer.addSprite(tileTexture, nextBackgroundButton.x, nextBackgroundButton.y);
    renderer.addSprite(nextBackgroundButton.texture, nextBackgroundButton.x, nextBackgroundButton.y);

    rect.left = 0;
    rect.top = previousTileButton.y;
    rect.right = 480;
    rect.bottom = previousTileButton.texture.height;

    textRenderer.queueText(1, 1, "Tile", 40, rect, 1, 1, 0, null);

    renderer.addSprite(tileTexture, previousTileButton.x, previousTileButton.y);
    renderer.addSprite(previousTileButton.texture, previousTileButton.x, previousTileButton.y);

    renderer.addSprite(tileTexture, nextTileButton.x, nextTileButton.y);
    renderer.addSprite(nextTileButton.texture, nextTileButton.x, nextTileButton.y);

    drawButton(applyButton);
    drawButton(backButton);
  }

  @Override
  protected void drawBackground() {
    // Tiles the background over the logical 480 by 800 area, pulling each start coordinate back by
    // whole texture sizes until it is at or below 0 so the first tile covers the edge. With
    // scrollY 50 and a 128-high texture, startY becomes -78, and rows are drawn at -78, 50, 178
    // and onward until a row would start at 800 or more; columns are placed the same way, from
    // scrollX across 480.
    int startY = (int)scrollY;
    while (startY > 0) {
      startY -= backgroundTexture.height;
    }
    while (startY < 800) {
      int startX = (int)scrollX;
      while (startX > 0) {
        startX -= backgroundTexture.width;
      }
      while (startX < 480) {
        renderer.addSprite(backgroundTexture, startX, startY);
        startX += backgroundTexture.width;
      }

      startY += backgroundTexture.height;
    }
  }

  @Override
  public void onEnter() {
    loadTheme();
    // Starting from the stored ids makes the arrows cycle onward from the theme currently in use.
    backgroundIndex = settings.getBackgroundId();
    tileIndex = settings.getTileId();

    session.fadeIn();
    // State 0 lets stepFade set state 1 once the fade-in ends.
    state = 0;
  }
}
