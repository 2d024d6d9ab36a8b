package com.lorlezo.wordtris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: mvn -B test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
 * Brings up the stand-in servers, starts the game under Robolectric, drives frames and prints the
 * screen that is up: help on a first run, then the title once help is tapped through and after a
 * restart.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		GameHost host = new GameHost();
		System.out.println("Game server stand-in at " + GameHost.gameServer.url()
				+ ", sign-in stand-in at " + GameHost.registrationServer.url());
		host.frames(20);
		System.out.println("First run, screen up: " + host.screen().getClass().getSimpleName());
		for (int page = 0; page < 6; page++) {
			host.tap(240, 400, 20);
		}
		System.out.println("After help, screen up: " + host.screen().getClass().getSimpleName());
		host.controller.pause().stop().destroy();

		host = new GameHost();
		host.frames(20);
		System.out.println("Next start, screen up: " + host.screen().getClass().getSimpleName());
	}
}
