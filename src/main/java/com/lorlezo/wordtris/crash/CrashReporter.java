/*
 * Acts as an uncaught-exception handler that prints the throwable's stack trace to text, posts it
 * as a form field to a crash-report URL, and then hands the exception on to the handler that was
 * the default when the reporter was built. The URL is fixed once in the constructor. postReport
 * catches IO and runtime failures and returns a flag that uncaughtException ignores, so a failed
 * post still lets the earlier handler run.
 */
package com.lorlezo.wordtris.crash;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler defaultHandler;
	private final String reportUrl;
	
	public CrashReporter () {
		// Captured at construction, so the chained call goes to whichever handler was the default
		// at that moment.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The system property "wordtris.crash.server" names the host; without it, the host kept
		// reversed in the source is turned the right way round. The path is then appended to it.
		reportUrl = System.getProperty("wordtris.crash.server",
				(new StringBuilder("elpmaxe.stroper-hsarc//:sptth".toString()).reverse().toString())) + "/wordtris/crash.php";
	}
	
	/**
	 * Sends the trace as the single URL-encoded form field stacktrace and reads the reply through
	 * to its end; any IO or runtime failure returns false instead of throwing.
	 */
	private boolean postReport (String stackTrace) {
		try {
			URL url = new URL(reportUrl);
			StringBuilder sb = new StringBuilder();
			sb.append("stacktrace=" + URLEncoder.encode(stackTrace, "UTF-8"));
			String contents = sb.toString();
			
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("charset", "utf-8");
			// The body is URL-encoded ASCII, so its default-charset byte count matches the bytes
			// writeBytes sends.
			connection.setRequestProperty("Content-Length", "" + Integer.toString(contents.getBytes().length));
			connection.setUseCaches(false);
			
			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.writeBytes(contents);
			dos.flush();
			dos.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line = reader.readLine();
			while (line != null) {
				sb.append(line);
				line = reader.readLine();
			}
			reader.close();
		}
		catch (IOException | RuntimeException ioe) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public void uncaughtException (Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		String stack = sw.toString();
		// The fixed text 1.24 and a blank line are placed ahead of the trace in the posted field.
		stack = "1.24" + "\n\n" + stack;
		pw.close();
		postReport(stack);
		defaultHandler.uncaughtException(thread, ex);
	}
}
