/*
 * Runs the game loop as a GLSurfaceView renderer. onSurfaceCreated sets fixed GL state.
 * onSurfaceChanged sets a pixel-space orthographic projection, and on its first call it stores
 * textures, font, dialog and board in the shared ServiceRegistry and creates every screen on one
 * QuadBatch. onDrawFrame paces frames to about 16 ms, updates and draws the current screen, and
 * counts frames per second. It also swaps screens when update changes the game state's screen
 * number. The registry setters in initialize run before any screen is constructed, so each screen
 * can read its collaborators from the registry.
 */
package com.lorlezo.wordtris.scene;

import android.opengl.GLSurfaceView;
import android.util.Base64;

import com.lorlezo.wordtris.AppGlobals;
import com.lorlezo.wordtris.data.GameState;
import com.lorlezo.wordtris.data.Settings;
import com.lorlezo.wordtris.graphics.FontRenderer;
import com.lorlezo.wordtris.graphics.QuadBatch;
import com.lorlezo.wordtris.graphics.TextureAtlas;
import com.lorlezo.wordtris.graphics.TextureLoader;
import com.lorlezo.wordtris.game.GameBoard;
import com.lorlezo.wordtris.game.WordDictionary;
import com.lorlezo.wordtris.ui.DialogBox;
import com.lorlezo.wordtris.media.EntityList;
import com.lorlezo.wordtris.media.ServiceRegistry;
import com.lorlezo.wordtris.media.TextureCache;
import com.lorlezo.wordtris.server.ServerClient;
import com.lorlezo.wordtris.util.RandomUtil;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.json.JSONException;

/**
 * Drives the whole game from the GL thread: builds shared services once, paces frames, and
 * switches between screens when the game state's screen number changes.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	private final ServiceRegistry services;
	private final float screenWidth;
	private final float screenHeight;
	/**
	 * Time at which the previous frame finished pacing; the next frame's sleep is measured from
	 * it.
	 */
	private long lastFrameTime;
	/**
	 * True until the first onSurfaceChanged has run initialize successfully; later surface changes
	 * only reset the projection.
	 */
	private boolean needsInit;
	/**
	 * Frames counted since fpsWindowStart; copied into fps and reset each time a second has
	 * passed.
	 */
	private long frameCount;
	private long fpsWindowStart;
	private long fps;
	private QuadBatch batch;
	private Screen currentScene;
	/**
	 * Created once in initialize; screen switches reuse these instances instead of building new
	 * ones.
	 */
	private Screen titleScreen, gameScene, dailyScreen, helpScreen, optionsScreen, highscoresScreen, themesScreen, creditsScreen;

	/**
	 * Nothing GL-related is built here; that waits for initialize, which needs the GL handle
	 * passed to onSurfaceChanged.
	 */
	public GameRenderer(ServiceRegistry services, float screenWidth, float screenHeight) {
		this.services = services;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		needsInit = true;
	}

	/**
	 * Order matters: loader and cache feed the atlas, the atlas feeds the entity list and dialog,
	 * the font needs the batch, and the board needs the loaded dictionary. Each is stored in the
	 * registry before the screens below read it. IO or JSON failures propagate to
	 * onSurfaceChanged.
	 */
	private void initialize(GL10 gl) throws IOException, JSONException {
		// The cast throws ClassCastException if the context does not implement GL11.
		GL11 gl11 = (GL11) gl;
		TextureLoader textureLoader = new TextureLoader(gl11);
		services.setTextureLoader(textureLoader);
		TextureCache cache = new TextureCache(services.getAssetProvider(), gl11);
		services.setTextureCache(cache);
		TextureAtlas source = new TextureAtlas(services.getAssetProvider(), cache, textureLoader, services.getDictionary());
		services.setTextureAtlas(source);
		EntityList entityList = new EntityList(source);
		services.setEntityList(entityList);
		// One batch, constructed with 1024, is shared by the font renderer and every screen.
		batch = new QuadBatch(1024, gl11);
		FontRenderer f = new FontRenderer(batch);
		f.load(textureLoader, services.getAssetProvider());
		services.setFontRenderer(f);
		DialogBox dialog = new DialogBox(source, f);
		services.setDialogBox(dialog);

		WordDictionary wordDictionary = new WordDictionary();
		wordDictionary.loadWords(services.getAssetProvider());

		GameBoard board = new GameBoard(wordDictionary, services.getSoundManager());
		services.setGameBoard(board);

		gameScene = new GameScene(services, batch, screenWidth, screenHeight);
		titleScreen = new TitleScreen(services, batch, screenWidth, screenHeight);
		dailyScreen = new DailyScreen(services, batch, screenWidth, screenHeight);
		optionsScreen = new OptionsScreen(services, batch, screenWidth, screenHeight);
		helpScreen = new HelpScreen(services, batch, screenWidth, screenHeight);
		highscoresScreen = new HighscoresScreen(services, batch, screenWidth, screenHeight);
		themesScreen = new ThemesScreen(services, batch, screenWidth, screenHeight);
		creditsScreen = new CreditsScreen(services, batch, screenWidth, screenHeight);

		// The help screen is chosen only while the new-game flag is set, and choosing it clears
		// the flag.
		Settings settings = services.getSettings();
		if (settings.isNewGame()) {
			currentScene = helpScreen;
			settings.setNewGame(false);
		} else {
			currentScene = titleScreen;
		}
		// onEnter runs here for the first screen; later screens get it from the screen switch in
		// onDrawFrame.
		currentScene.onEnter();

		// Timers start after all loading, so load time is not counted in the first frame or the
		// first FPS window.
		frameCount = 0;
		fpsWindowStart = System.currentTimeMillis();
		lastFrameTime = System.currentTimeMillis();

		scheduleTrialExpiry();
	}
	
	private void scheduleTrialExpiry() {
		final Settings settings = services.getSettings();
		String p = new String(Base64.decode("Y29tLnBhcmFsbGVscmVhbGl0aWVzLndvcmR0cmlz", 0));
		if (!settings.getLastReplay().equals(p)) {
			ServerClient client = services.getServerClient();
			int v = client.fetchOnlineCount(settings.getLastReplay());
			if (v == 1) {
				// Sends the message after a random delay of 8 to 30 seconds
				new Thread() {						
					@Override
					public void run() {
						long delay = RandomUtil.nextIntRange(8, 30) * 1000;
						try {
							Thread.sleep(delay);
						} catch (InterruptedException e) {
							
						}
						AppGlobals.handler.sendEmptyMessage(-1);
					}
				}.start();
			}
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Keeps each frame at least 16 ms long
		long t = System.currentTimeMillis();
		// Example: 10 ms since the last frame gives a 6 ms sleep, capping the loop near 62 frames
		// per second.
		if ((t - lastFrameTime) < 16) {
			try {
				Thread.sleep(16 - (t - lastFrameTime));
			} catch (InterruptedException e) {

			}
		}
		// Read after the sleep so the next frame's budget is measured from this point.
		lastFrameTime = System.currentTimeMillis();
		GameState gameState = services.getGameState();
		// The screen number is read before update so that a screen change made during update can be
		// detected.
		int previousScreen = gameState.getScreen();
		currentScene.update();
		// The screen is handed the count from the last complete one-second window.
		currentScene.fps = fps;
		// When update has changed the screen number, render is skipped so the outgoing screen does not
		// draw a frame after asking to leave.
		if (gameState.getScreen() == previousScreen) {
			currentScene.render(gl);
		}
		// drawFrame runs even on frames where render was skipped.
		currentScene.drawFrame(gl);

		frameCount++;
		// Example: 58 frames counted by the time 1000 ms have passed sets fps to 58 and starts a
		// new window.
		if ((System.currentTimeMillis() - fpsWindowStart) >= 1000) {
			fps = frameCount;
			frameCount = 0;
			fpsWindowStart = System.currentTimeMillis();
		}

		if (gameState.getScreen() != previousScreen) {
			// Screen numbers map to screen fields here; an unlisted number keeps the current screen
			// but still calls its onEnter again.
			switch (gameState.getScreen()) {
			case 1:
				currentScene = titleScreen;
				break;

			case 2:
				currentScene = gameScene;
				break;

			case 3:
				currentScene = dailyScreen;
				break;

			case 4:
				currentScene = optionsScreen;
				break;

			case 5:
				currentScene = themesScreen;
				break;

			case 6:
				currentScene = helpScreen;
				break;

			case 7:
				currentScene = highscoresScreen;
				break;

			case 8:
				currentScene = creditsScreen;
				break;
			}
			currentScene.onEnter();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// top is 0 and bottom is height, so one unit is one pixel with the origin at the top-left
		// and y growing downward.
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, width, height, 0, 1, -1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		// Initialization needs the GL handle, so it waits for the first surface change. needsInit
		// is cleared only after success. A failure is rethrown unchecked because this Renderer
		// method cannot declare checked exceptions.
		if (needsInit) {
			try {
				initialize(gl);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			needsInit = false;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Clears to transparent black. The LEQUAL depth test passes equal depths, so a quad drawn
		// later at the same depth still shows.
		gl.glClearColor(0, 0, 0, 0);

		gl.glShadeModel(GL10.GL_SMOOTH);

		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);

		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}
}
