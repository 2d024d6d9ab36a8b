/*
 * Signs a player up with a display name on GameServerStub's in-memory server, submits one round,
 * checks that the high-score list shows that name, then stops the server and expects the next
 * fetch to fail.
 */
package com.lorlezo.wordtris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.lorlezo.stubs.GameServerStub;
import com.lorlezo.wordtris.server.ServerClient;
import com.lorlezo.wordtris.server.ServerException;

import java.util.List;

import org.junit.Test;

/** The game server's client against the stand-in, outside Robolectric. */
public class ServerTest {
	@Test
	public void signUpNamesThePlayerAndFetchingFailsWhenTheServerIsDown() throws Exception {
		GameServerStub server = new GameServerStub();
		// The wordtris.server property carries the server's loopback address and free port to the
		// client.
		System.setProperty("wordtris.server", server.url());
		ServerClient client = new ServerClient();

		// The ampersand, equals sign, plus sign and accented letter test that the name survives
		// form encoding and XML escaping.
		client.signUp("p7", "secret", "Pat & Zoë=1+1");
		client.submitRound("p7", 1, 5, 42, 10, List.of(1, -1));
		assertEquals("Pat & Zoë=1+1", client.fetchHighScores()[1][0].name);

		server.stop();
		// Once the server has stopped, the fetch must surface as a ServerException.
		assertThrows(ServerException.class, client::fetchHighScores);
	}
}
