/*
 * Drives the options menu: each frame, update either advances a running fade or, once it has
 * finished, reads one touch and gives it to the overlay or checks it against the six buttons,
 * while render draws the title and the buttons to match the current settings. The inherited state
 * field orders the flow: onEnter sets 0 and starts a fade-in, stepFade turns 0 into 1 when that
 * fade ends, and only state 1 accepts button presses. Help, credits, themes and back each record a
 * target state and start a fade-out, and stepFade switches screens when it ends. Sign-in and
 * sign-out are posted to AppGlobals.handler, and their outcome is read back from settings while
 * the overlay stays open.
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
import com.lorlezo.wordtris.media.SoundManager;

import javax.microedition.khronos.opengles.GL10;

public class OptionsScreen extends Screen {

  private static final char[] title = { 'O', 'P', 'T', 'I', 'O', 'N', 'S' };

  private final Button2 signInButton;
  private final Button2 soundButton;
  private final Button2 themesButton;
  private final Button2 backButton;
  private final Button2 creditsButton;
  private final Button2 helpButton;

  /**
   * Counted down once per frame while the overlay is closed and a fade is not running; onEnter
   * resets it to 0.
   */
  private int cooldown;

  public OptionsScreen(ServiceRegistry theGame, QuadBatch theRenderer, float theScaleX, float theScaleY) {
    super(theGame, theRenderer, theScaleX, theScaleY, true);

    // One sprite for each index 0 to 25, loaded from letter_0.png through letter_25.png.
    letterTextures = new GlyphQuad[26];

    for (int i = 0; i < letterTextures.length; i++) {
      letterTextures[i] = atlas.getSprite("gfx/tiles/letter_" + i + ".png", true);
    }

    // A two-image button: render shows the second image, held as pressedTexture, in place of the
    // first to reflect a setting.
    signInButton = new Button2("gfx/options_screen/sign_in_button.png", "gfx/options_screen/sign_out_button.png", theGame.getTextureAtlas());
    signInButton.x = 137;
    signInButton.y = 255;

    soundButton = new Button2("gfx/options_screen/sound_on_button.png", "gfx/options_screen/sound_off_button.png", theGame.getTextureAtlas());
    soundButton.x = 137;
    soundButton.y = 375;

    // The four main buttons share x 137 and sit 120 units apart from y 255 to 615; credits and
    // help take the bottom corners at y 745.
    themesButton = new Button2("gfx/options_screen/themes_button.png", theGame.getTextureAtlas());
    themesButton.x = 137;
    themesButton.y = 495;

    backButton = new Button2("gfx/title_screen/back_button.png", theGame.getTextureAtlas());
    backButton.x = 137;
    backButton.y = 615;

    creditsButton = new Button2("gfx/options_screen/credits_button.png", theGame.getTextureAtlas());
    creditsButton.x = 5;
    creditsButton.y = 745;

    helpButton = new Button2("gfx/options_screen/help_button.png", theGame.getTextureAtlas());
    helpButton.x = 425;
    helpButton.y = 745;
  }

  // Advances the screen transition and, once it has finished, moves on according to the current state
  private void stepFade() {
    Tweener tweener = session.getTween();
    tweener.step();

    if (tweener.isFinished()) {
      // Each fade-out target maps to one screen: 6 goes to 1, 2 to 5, 4 to 6 and 5 to 8, while 0
      // only ends the fade-in.
      if (state == 6) {
        session.setScreen(1);
      } else if (state == 2) {
        session.setScreen(5);
      } else if (state == 0) {
        state = 1;
      } else if (state == 4) {
        session.setScreen(6);
      } else if (state == 5) {
        session.setScreen(8);
      }
    }
  }

  private void toggleSound() {
    SoundManager sound = game.getSoundManager();
    // The flag is flipped before it is read back, so the branch acts on the new value: turning
    // sound off stops the music and turning it on plays the bells.
    settings.setSoundEnabled(!settings.isSoundEnabled());
    if (!settings.isSoundEnabled()) {
      sound.stopMusic();
    } else {
      sound.playBells(true);
    }
  }
  
  @Override
  public void update() {
    updateBackground();

    // No touch is drained while a fade runs, so presses made during a transition are not acted on
    // here.
    if (!session.getTween().isFinished()) {
      stepFade();
    } else {
      TouchEvent event = game.getTouchQueue().drain();

      if (overlay.visible) {
        // The back press is passed to the open overlay and consumed there, so it cannot also leave
        // the screen on the same frame.
        overlay.handleInput(event.x, event.y, session.consumeBackPress());

        // Only a sign-in attempt waits for a result: sign-in state 2 turns the progress overlay
        // into an error message, 1 closes it. Any other overlay closes once the sign-in state reads
        // 0, which covers sign-out.
        if (state == 3) {
          if (settings.getSignInState() == 2) {
            // With error code 7 the overlay shows "Failed to sign in." followed by "Error code 7"
            // on a second line; a code of 0 leaves only the first line.
            String error = "Failed to sign in.";
            int errorCode = settings.getSignInError();
            if (errorCode != 0) {
              error += "\n Error code " + errorCode;
            }
            overlay.showMessage(error);
            state = 1;
          } else if (settings.getSignInState() == 1) {
            overlay.visible = false;
            state = 1;
          }
        } else {
          if (settings.getSignInState() == 0) {
            overlay.visible = false;
            state = 1;
          }
        }


      } else {
        // Only the first button hit in this order acts; consumeBackPress is called only when none
        // of the other five was hit, because of the else-if chain and the short-circuit ||.
        if (state == 1) {
          if (ButtonCollision.isPressed(soundButton, event.x, event.y)) {
            toggleSound();
          } else if (ButtonCollision.isPressed(signInButton, event.x, event.y)) {
            // Sign-in state 1 means signed in, so the same button signs out; state stays 1 because
            // the overlay branch closes it once the sign-in state is 0.
            if (settings.getSignInState() == 1) {
              overlay.showProgress("Signing out...");
              AppGlobals.handler.sendEmptyMessage(6);
            } else {
              state = 3;
              overlay.showProgress("Signing in...");
              AppGlobals.handler.sendEmptyMessage(5);
            }
          } else if (ButtonCollision.isPressed(helpButton, event.x, event.y)) {
            state = 4;
            session.fadeOut();
          } else if (ButtonCollision.isPressed(creditsButton, event.x, event.y)) {
            state = 5;
            session.fadeOut();
          } else if (ButtonCollision.isPressed(themesButton, event.x, event.y)) {
            state = 2;
            session.fadeOut();
          } else if (session.consumeBackPress() || ButtonCollision.isPressed(backButton, event.x, event.y)) {
            session.fadeOut();
            state = 6;
          }
        }

        if (cooldown > 0) {
          cooldown--;
          signInButton.disabled = false;
        }
      }
    }
  }

  @Override
  public void render(GL10 gl) {
    // Each frame starts from a cleared buffer and a fresh transform scaled by scaleX and scaleY.
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    gl.glLoadIdentity();
    gl.glScalef(scaleX, scaleY, 0);

    renderer.enableArrays();
    renderer.setOffset(0, 0);

    drawBackground();

    drawText(title, 65, 102);

    // The theme's button image is drawn first so the sign-in or sign-out icon lands on top of it.
    renderer.addSprite(buttonTexture, signInButton.x, signInButton.y);
    // The "pressed" image of the sign-in button is its sign-out graphic, shown while sign-in
    // state 1 is active.
    renderer.addSprite(settings.getSignInState() == 1 ? signInButton.pressedTexture : signInButton.texture, signInButton.x, signInButton.y);

    renderer.addSprite(buttonTexture, soundButton.x, soundButton.y);
    // Sound off shows the pressed image, mirroring how the sign-in button shows its sign-out
    // graphic.
    renderer.addSprite(!settings.isSoundEnabled() ? soundButton.pressedTexture : soundButton.texture, soundButton.x, soundButton.y);

    drawButton(themesButton);
    drawButton(backButton);

    // Help and credits sit on the tile image, not the button image used behind the larger buttons.
    renderer.addSprite(tileTexture, helpButton.x, helpButton.y);
    renderer.addSprite(helpButton.texture, helpButton.x, helpButton.y);

    renderer.addSprite(tileTexture, creditsButton.x, creditsButton.y);
    renderer.addSprite(creditsButton.texture, creditsButton.x, creditsButton.y);
  }

  @Override
  public void onEnter() {
    loadTheme();
    session.fadeIn();
    // Starting at 0 lets stepFade move the screen to state 1 only after the fade-in has finished.
    state = 0;
    cooldown = 0;
    signInButton.disabled = false;
  }

}
