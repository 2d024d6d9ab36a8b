package com.lorlezo.wordtris;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.lorlezo.stubs.GameServerStub;
import com.lorlezo.stubs.GlStub;
import com.lorlezo.stubs.RegistrationServerStub;

import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in host for the game (Robolectric stands in for the device): brings up the stand-in
 * servers on loopback and points the game at them, lets MediaPlayer take the music, starts
 * WordtrisActivity and does the GL thread's part with the GL stand-in.
 */
public class GameHost {
	public static GameServerStub gameServer;
	public static RegistrationServerStub registrationServer;

	final ActivityController<WordtrisActivity> controller;
	final WordtrisActivity activity;
	private final GL10 gl = GlStub.create();
	private final float scaleX, scaleY;

	public static void startServers() throws IOException {
		if (gameServer == null) {
			gameServer = new GameServerStub();
			registrationServer = new RegistrationServerStub();
		}
		System.setProperty("wordtris.server", gameServer.url());
		System.setProperty("wordtris.crash.server", gameServer.url());
		System.setProperty("registration.server", registrationServer.url());
	}

	public GameHost() throws IOException {
		startServers();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(WordtrisActivity.class).setup();
		activity = controller.get();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		scaleX = metrics.widthPixels / 480f;
		scaleY = metrics.heightPixels / 800f;
		activity.renderer.onSurfaceCreated(gl, null);
		activity.renderer.onSurfaceChanged(gl, metrics.widthPixels, metrics.heightPixels);
	}

	/** Draws frames, running after each what the game posted to the main thread. */
	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			activity.renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A touch at a point of the 480x800 canvas, through the activity. */
	public void touch(int action, int x, int y) {
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * scaleX + 1, y * scaleY + 1, 0));
	}

	/** Press and release, a frame each, then frames for the screen to act. */
	public void tap(int x, int y, int thenFrames) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1 + thenFrames);
	}

	/** The screen the renderer shows. */
	public Object screen() {
		return field(activity.renderer, "currentScene");
	}

	static Object field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
