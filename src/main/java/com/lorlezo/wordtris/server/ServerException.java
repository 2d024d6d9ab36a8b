/*
 * Checked exception carrying the message that ServerClient reports for a failed request.
 */
package com.lorlezo.wordtris.server;

public class ServerException extends Exception {
	public ServerException(String error) {
		super(error);
	}
}
