package com.lorlezo.wordtris;

import android.os.Handler;

/**
 * The activity's handler, set by WordtrisActivity; the screens send it their messages.
 */
public class AppGlobals {
	/**
	 * Replaced on every WordtrisActivity.onCreate and null before the first one.
	 */
	public static Handler handler;
}
