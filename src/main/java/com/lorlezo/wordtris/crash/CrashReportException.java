/*
 * Wraps another exception as the cause of a new checked exception.
 */
package com.lorlezo.wordtris.crash;

public class CrashReportException extends Exception {
	public CrashReportException (Exception e) {
		super(e);
	}
}
