/*
 * Sends each message or exception to Android's debug log under the tag "WordTris" and appends a
 * copy to an in-memory buffer: messages with a date prefix, exceptions as full stack traces.
 */
package com.lorlezo.wordtris.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class DebugLog {
	private StringBuffer log;

	//-------------------------------------------------------------------------------------
	public DebugLog() {
		this.log = new StringBuffer();
	}

	//-------------------------------------------------------------------------------------
	public void logException(Exception e) {
		Log.d("WordTris", e.getMessage(), e);

		// Captures the stack trace as text for the buffer.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		log.append(sw.toString());
	}

	//-------------------------------------------------------------------------------------
	public void logMessage(String message) {
		Log.d("WordTris", message);

		log.append(new Date() + ": " + message + "\n");
	}
}
