/*
 * Sets up the game on create. It installs a crash reporter as the default exception handler, loads
 * settings and the saved game from storage, fills a ServiceRegistry with them and the other
 * services, and shows a GLSurfaceView drawn by GameRenderer. Touches are scaled to a 480 by 800
 * canvas and pushed onto the registry's TouchQueue, and a back press is only recorded in
 * GameState. The handler published in AppGlobals lets screens finish the activity, open
 * RegisterActivity or sign out. onActivityResult writes the sign-in outcome into Settings, which
 * onPause saves with the game.
 */
package com.lorlezo.wordtris;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.lorlezo.registration.RegisterActivity;
import com.lorlezo.wordtris.crash.CrashReporter;
import com.lorlezo.wordtris.data.GameState;
import com.lorlezo.wordtris.data.Settings;
import com.lorlezo.wordtris.input.TouchEvent;
import com.lorlezo.wordtris.input.TouchQueue;
import com.lorlezo.wordtris.media.ServiceRegistry;
import com.lorlezo.wordtris.media.SoundManager;
import com.lorlezo.wordtris.scene.GameRenderer;
import com.lorlezo.wordtris.server.ServerClient;
import com.lorlezo.wordtris.storage.AppStorage;
import com.lorlezo.wordtris.storage.TextAssetReader;
import com.lorlezo.wordtris.util.DebugLog;
import com.lorlezo.wordtris.util.Dictionary;

import java.util.Locale;

import org.w3c.dom.Element;

/**
 * The game's start: builds the services, shows the GL view with the renderer, turns touches into
 * canvas coordinates, records back presses and answers the screens' handler messages.
 */
public class WordtrisActivity extends Activity {
	private static final int SIGN_IN = 5;

	ServiceRegistry services;
	GameRenderer renderer;
	private AppStorage storage;
	private GLSurfaceView view;
	private float scaleX, scaleY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The reporter is installed only when the default handler is not one already, so creating
		// the activity again does not wrap a reporter in another one, and each crash is reported
		// once.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter());
		}

		DebugLog log = new DebugLog();
		storage = new AppStorage(log);
		storage.setAssets(getAssets());
		storage.init(getFilesDir());

		Settings settings = new Settings();
		// Both files are read before the registry is built; a null element means nothing was saved
		// and the defaults stay.
		Element saved = storage.loadSettings();
		if (saved != null) {
			settings.loadFromXml(saved);
		}
		settings.setLastReplay(getPackageName());
		GameState state = new GameState();
		saved = storage.loadGame();
		if (saved != null) {
			state.loadFromXml(saved);
		}

		services = new ServiceRegistry(settings, state);
		services.setAssetProvider(storage);
		services.setDebugLog(log);
		TextAssetReader reader = new TextAssetReader(storage);
		services.setTextAssetReader(reader);
		services.setDictionary(new Dictionary(Locale.getDefault().toString(), reader));
		services.setServerClient(new ServerClient());
		services.setSoundManager(new SoundManager(this, settings,
				new String[] { "176727__yottasounds__pop.ogg", "Menu Selection Click.ogg" }));
		services.setTouchQueue(new TouchQueue());

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The canvas is 480 by 800 units: on a 1080 by 1920 display scaleX is 2.25 and scaleY is
		// 2.4, and the renderer and onTouchEvent both use them.
		scaleX = metrics.widthPixels / 480f;
		scaleY = metrics.heightPixels / 800f;
		renderer = new GameRenderer(services, scaleX, scaleY);
		view = new GLSurfaceView(this);
		view.setRenderer(renderer);
		setContentView(view);

		// The handler is bound to the main looper, so a message sent from any thread runs on the
		// UI thread, where finish and startActivityForResult are called. A message of -1 finishes
		// the activity, 5 resets the sign-in state and opens RegisterActivity, and 6 clears the
		// player and signs out.
		AppGlobals.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Settings settings = services.getSettings();
				switch (msg.what) {
				case -1:
					finish();
					break;
				case 5:
					settings.setSignInState(0);
					startActivityForResult(new Intent(WordtrisActivity.this, RegisterActivity.class), SIGN_IN);
					break;
				case 6:
					settings.setPlayerId(null);
					settings.setPlayerName(null);
					settings.setSignInState(0);
					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Settings settings = services.getSettings();
		// Result 0 reads the userID and userName extras and sets state 1. Any other code, such as
		// 1 from the cancel button, sets state 2 and keeps the code as the error.
		if (resultCode == 0) {
			settings.setPlayerId(data.getStringExtra("userID"));
			settings.setPlayerName(data.getStringExtra("userName"));
			settings.setSignInState(1);
		} else {
			settings.setSignInStateAndError(2, resultCode);
		}
	}

	/**
	 * A press or drag holds the point in dragX/dragY and marks the queue held; a release
	 * holds it in x/y, where buttons and easy-mode tiles act.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		TouchQueue queue = services.getTouchQueue();
		TouchEvent touch = new TouchEvent();
		// Maps back to canvas units: on a 1080 by 1920 screen a touch at (540, 960) becomes (240,
		// 400).
		int x = (int) (event.getX() / scaleX);
		int y = (int) (event.getY() / scaleY);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touch.dragX = x;
			touch.dragY = y;
			touch.held = true;
			queue.setHeld(true);
			break;
		case MotionEvent.ACTION_UP:
			touch.x = x;
			touch.y = y;
			touch.held = false;
			queue.setHeld(false);
			break;
		default:
			// Other actions, such as a cancel or a second pointer, get the default handling and
			// queue nothing.
			return super.onTouchEvent(event);
		}
		queue.push(touch);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back does not finish the activity; the game reads the flag on a later frame and pauses.
		services.getGameState().setBackPressed(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
		services.getSoundManager().pauseMusic();
		// Settings and the game are saved on every pause, so they survive if the activity is
		// destroyed afterwards.
		storage.saveSettings(services.getSettings());
		storage.saveGame(services.getGameState());
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		services.getSoundManager().resumeMusic();
	}
}
