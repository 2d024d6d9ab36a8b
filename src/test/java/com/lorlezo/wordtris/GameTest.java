/*
 * Plays the game end to end under Robolectric through GameHost, which runs frames and delivers
 * taps and touches in canvas coordinates. The helpers wait for a screen class, for a screen's
 * loading flag to clear or for a board state, then press buttons by their top left corner. The
 * tests cover the first-run help, scoring a tapped word, drag selection in a hard mode, pausing
 * and continuing, a finished game reaching the server's list, options, themes, credits, saving
 * across activities, sign-in results, the daily round, crash reporting and a refused licence
 * check. Files written before a host starts let a test begin from a chosen state.
 */
package com.lorlezo.wordtris;

import static com.lorlezo.registration.SignInSteps.await;
import static com.lorlezo.registration.SignInSteps.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.lorlezo.registration.RegisterActivity;
import com.lorlezo.registration.ViewIds;
import com.lorlezo.wordtris.crash.CrashReporter;
import com.lorlezo.wordtris.data.GameState;
import com.lorlezo.wordtris.data.LevelData;
import com.lorlezo.wordtris.data.SaveSummary;
import com.lorlezo.wordtris.data.Settings;
import com.lorlezo.wordtris.game.GameBoard;
import com.lorlezo.wordtris.game.Tile;
import com.lorlezo.wordtris.scene.CreditsScreen;
import com.lorlezo.wordtris.scene.DailyScreen;
import com.lorlezo.wordtris.scene.GameScene;
import com.lorlezo.wordtris.scene.HelpScreen;
import com.lorlezo.wordtris.scene.HighscoresScreen;
import com.lorlezo.wordtris.scene.OptionsScreen;
import com.lorlezo.wordtris.scene.ThemesScreen;
import com.lorlezo.wordtris.scene.TitleScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private GameHost host;
	/**
	 * The word list is static, so it is read from the assets once and shared by every test in the
	 * class.
	 */
	private static Set<String> words;

	private GameBoard board() {
		return host.activity.services.getGameBoard();
	}

	private GameState session() {
		return host.activity.services.getGameState();
	}

	private Settings settings() {
		return host.activity.services.getSettings();
	}

	/** Frames until the screen is up, after its fade. */
	private void awaitScreen(Class<?> screen) {
		// Runs single frames, up to 100, until the screen is current. The 17 frames after that are
		// a fixed count, not a measured one.
		for (int i = 0; i < 100 && !screen.isInstance(host.screen()); i++) {
			host.frames(1);
		}
		assertTrue("expected " + screen.getSimpleName() + " but " + host.screen(), screen.isInstance(host.screen()));
		host.frames(17);
	}

	/** Frames until the screen's background fetch from the server has finished. */
	private void awaitLoaded() {
		// Reads the screen's loading field by name; up to 300 frames are allowed for the server
		// reply.
		for (int i = 0; i < 300 && (Boolean) GameHost.field(host.screen(), "loading"); i++) {
			host.frames(1);
		}
		assertFalse((Boolean) GameHost.field(host.screen(), "loading"));
	}

	private void awaitBoard(int state) {
		// Allows up to 2000 frames for the board to reach the state: play waits for 1, and the
		// finished saved game waits for 5.
		for (int i = 0; i < 2000 && board().getState() != state; i++) {
			host.frames(1);
		}
		assertEquals(state, board().getState());
	}

	/** A tap on the button whose top left corner is at x, y. */
	private void press(int x, int y) {
		// Tapping 25 units right of and below the corner keeps the point inside the button.
		host.tap(x + 25, y + 25, 0);
	}

	private void toTitle() throws Exception {
		host = new GameHost();
		awaitScreen(HelpScreen.class);
		// Six taps page through the help screen a first run opens, until the title appears.
		for (int page = 0; page < 6; page++) {
			host.tap(240, 400, 0);
		}
		awaitScreen(TitleScreen.class);
	}

	/** Title, play, standard and the mode's button. */
	private void play(int x, int y) throws Exception {
		toTitle();
		press(137, 255);
		press(137, 255);
		press(x, y);
		awaitScreen(GameScene.class);
		awaitBoard(1);
	}

	private static void writeFile(String name, String text) throws Exception {
		// The app's files directory is the one WordtrisActivity passes to storage.init, so a host
		// started afterwards loads these files.
		try (FileWriter out = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), name))) {
			out.write(text);
		}
	}

	private Set<String> words() throws Exception {
		if (words == null) {
			words = new HashSet<>();
			BufferedReader in = new BufferedReader(new InputStreamReader(host.activity.getAssets().open("data/words.txt")));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				words.add(line);
			}
		}
		return words;
	}

	/** The longest dictionary word that the active tiles can spell, as the tiles to tap; null when none. */
	private List<Tile> findWord(int longest) throws Exception {
		List<Tile> best = null;
		for (String word : words()) {
			// Skips words longer than the limit and any word no longer than the best so far, so
			// the result is the longest that fits. Ties keep the first word met in the HashSet's
			// order.
			if (word.length() > longest || (best != null && word.length() <= best.size())) {
				continue;
			}
			List<Tile> used = new ArrayList<>();
			// Gives each letter the first active tile not used yet. For tee with active tiles t
			// and e, the second e finds nothing, so 2 tiles against 3 letters drops the word.
			for (char c : word.toCharArray()) {
				for (Tile tile : board().getTiles()) {
					if (tile.active && tile.letter == c && !used.contains(tile)) {
						used.add(tile);
						break;
					}
				}
			}
			if (used.size() == word.length()) {
				best = used;
			}
		}
		return best;
	}

	private void tapTiles(List<Tile> tiles) {
		for (Tile tile : tiles) {
			// Adds 25 to the tile's position, as press does for a button's corner.
			host.tap((int) tile.positionX + 25, (int) tile.positionY + 25, 0);
		}
	}

	private TreeSet<String> boardTiles() {
		TreeSet<String> tiles = new TreeSet<>();
		for (Tile tile : board().getTiles()) {
			if (tile.active) {
				// Stores each active tile as x:y:letter in a sorted set, so two boards compare
				// equal when they hold the same letters in the same places, whatever their array
				// order.
				tiles.add(tile.positionX + ":" + tile.positionY + ":" + tile.letter);
			}
		}
		return tiles;
	}

	@Test
	public void aFirstRunOpensHelpAndHelpLeadsToTheTitle() throws Exception {
		toTitle();
		assertFalse(settings().isNewGame());
	}

	@Test
	public void aWordFormedByTapsScoresAndItsTilesGo() throws Exception {
		play(17, 255);
		assertEquals(0, board().getMode());
		List<Tile> word = findWord(4);
		tapTiles(word);
		assertEquals(word.size(), board().getCurrentWord().length());

		// The button at (345, 120) submits the current word. The word then becomes empty, the
		// score rises above 0 and the tiles used are no longer active.
		press(345, 120);
		assertEquals("", board().getCurrentWord());
		assertTrue(board().getScore() > 0);
		for (Tile tile : word) {
			assertFalse(tile.active);
		}
	}

	@Test
	public void inAHardModeADragOverNeighboursIsSubmittedOnRelease() throws Exception {
		play(257, 255);
		assertTrue(board().isDragSelection());
		List<Tile> path = null;
		// Tries each tile as a starting point until findPath finds a three-letter word made of
		// neighbours.
		for (int i = 0; path == null && i < board().getTiles().length; i++) {
			path = findPath(new ArrayList<>(List.of(board().getTiles()[i])));
		}
		assertNotNull(path);

		// Down on the first tile, then a move over each next tile with a frame between them so the
		// board takes every step, then up on the last tile, which submits the word.
		host.touch(MotionEvent.ACTION_DOWN, (int) path.get(0).positionX + 25, (int) path.get(0).positionY + 25);
		host.frames(1);
		for (Tile tile : path.subList(1, path.size())) {
			host.touch(MotionEvent.ACTION_MOVE, (int) tile.positionX + 25, (int) tile.positionY + 25);
			host.frames(1);
		}
		assertEquals(path.size(), board().getCurrentWord().length());
		Tile last = path.get(path.size() - 1);
		host.touch(MotionEvent.ACTION_UP, (int) last.positionX + 25, (int) last.positionY + 25);
		host.frames(1);

		assertTrue(board().getScore() > 0);
		for (Tile tile : path) {
			assertFalse(tile.active);
		}
	}

	/** Extends a path of neighbouring tiles until it spells a word of three letters. */
	private List<Tile> findPath(List<Tile> path) throws Exception {
		Tile last = path.get(path.size() - 1);
		if (!last.active) {
			return null;
		}
		// At three tiles the letters are looked up as a word. A shorter path tries every active,
		// unused tile within 50 units on both axes, diagonals included, and removes it again when
		// that branch fails. From (65, 285), a tile at (115, 335) is a neighbour and one at (165,
		// 285) is not.
		if (path.size() == 3) {
			StringBuilder word = new StringBuilder();
			for (Tile tile : path) {
				word.append(tile.letter);
			}
			return words().contains(word.toString()) ? path : null;
		}
		for (Tile next : board().getTiles()) {
			if (next.active && !path.contains(next) && Math.abs(next.positionX - last.positionX) <= 50
					&& Math.abs(next.positionY - last.positionY) <= 50) {
				path.add(next);
				if (findPath(path) != null) {
					return path;
				}
				path.remove(next);
			}
		}
		return null;
	}

	@Test
	public void backPausesQuitStoresTheGameAndContinueBringsItBack() throws Exception {
		play(17, 255);
		TreeSet<String> before = boardTiles();
		// onBackPressed only sets a flag; one frame lets the game read it and pause.
		host.activity.onBackPressed();
		host.frames(1);
		assertTrue(board().isPaused());

		// Quitting from the pause menu stores the board as continue data. Three presses at (137,
		// 255) then bring back the same tiles, unpaused, with the continue data cleared.
		press(137, 595);
		awaitScreen(TitleScreen.class);
		assertFalse(session().getContinueData().isEmpty());

		press(137, 255);
		press(137, 255);
		press(137, 255);
		awaitScreen(GameScene.class);
		assertEquals(before, boardTiles());
		assertFalse(board().isPaused());
		assertEquals("", session().getContinueData());
	}

	@Test
	public void aFinishedGameRaisesThePersonalBestAndReachesTheServersList() throws Exception {
		writeFile("settings.xml", "<settings><new_game>false</new_game><player_id>finisher</player_id><sound_enabled>true</sound_enabled></settings>");
		StringBuilder full = new StringBuilder("0:321:18000:1:900:0:1000:0");
		for (int i = 0; i < 99; i++) {
			// Appends 99 entries laid out on a 9-wide grid with a 50 step: i = 10 gives 15 + 1 *
			// 50 = 65 and 235 + 1 * 50 = 285.
			full.append(':').append(i).append(':').append(15 + i % 9 * 50).append(':').append(235 + i / 9 * 50).append(":69:0:1");
		}
		writeFile("game.xml", "<game><continue_data>" + full + "</continue_data><replay_data></replay_data></game>");
		host = new GameHost();
		awaitScreen(TitleScreen.class);
		press(137, 255);
		press(137, 255);
		press(137, 255);
		awaitScreen(GameScene.class);
		awaitBoard(5);
		// Two more frames after state 5 pass before the best score, 321 from the saved game, is
		// checked.
		host.frames(2);
		assertEquals(321, settings().getHighscore(0));

		host.activity.onBackPressed();
		awaitScreen(TitleScreen.class);
		// The menu (1), not the exit (10), which would take a back press left pending.
		assertEquals(1, GameHost.field(host.screen(), "state"));
		press(137, 495);
		awaitScreen(HighscoresScreen.class);
		awaitLoaded();
		// The button at (325, 710) steps the selected mode forward and (5, 710) steps it back.
		// Page 1 then heads with 321 and lists this player's score first.
		press(325, 710);
		assertEquals(1, GameHost.field(host.screen(), "selectedMode"));
		// The classic easy page holds fewer than ten scores.
		press(325, 710);
		assertEquals(2, GameHost.field(host.screen(), "selectedMode"));
		press(5, 710);
		assertEquals(1, GameHost.field(host.screen(), "selectedMode"));
		assertEquals("321", ((String[]) GameHost.field(host.screen(), "headings"))[0]);
		LevelData best = ((LevelData[][]) GameHost.field(host.screen(), "highscores"))[0][0];
		assertEquals("finisher", best.name);
		assertEquals(321, best.score);
	}

	@Test
	public void optionsTogglesSound() throws Exception {
		toTitle();
		press(137, 375);
		awaitScreen(OptionsScreen.class);
		press(137, 375);
		assertFalse(settings().isSoundEnabled());
		press(137, 375);
		assertTrue(settings().isSoundEnabled());
	}

	@Test
	public void appliedThemesChangeTheSettingsIds() throws Exception {
		toTitle();
		press(137, 375);
		awaitScreen(OptionsScreen.class);
		press(137, 495);
		awaitScreen(ThemesScreen.class);
		// One press at (400, 255) and two at (400, 375) give background id 1 and tile id 2. The
		// button at (257, 615) applies them and returns to the title.
		press(400, 255);
		press(400, 375);
		press(400, 375);
		press(257, 615);
		awaitScreen(TitleScreen.class);
		assertEquals(1, settings().getBackgroundId());
		assertEquals(2, settings().getTileId());
	}

	@Test
	public void creditsLeaveOnATap() throws Exception {
		toTitle();
		press(137, 375);
		awaitScreen(OptionsScreen.class);
		press(5, 745);
		awaitScreen(CreditsScreen.class);
		host.tap(240, 300, 0);
		awaitScreen(OptionsScreen.class);
	}

	@Test
	public void settingsAndTheSavedGameSurvivePauseAndANewActivity() throws Exception {
		play(17, 255);
		settings().setSoundEnabled(false);
		// The name holds characters that are special in XML; the new host must still load the
		// saved file, and the assertions below read back sound and the continue data.
		settings().setPlayerName("Tom & Jerry <3");
		host.activity.onBackPressed();
		host.frames(1);
		press(137, 595);
		awaitScreen(TitleScreen.class);
		String saved = session().getContinueData();
		// Pausing the old activity saves settings and the game through onPause before the new host
		// reads them.
		host.controller.pause().stop().destroy();

		host = new GameHost();
		awaitScreen(TitleScreen.class);
		assertFalse(settings().isSoundEnabled());
		assertEquals(saved, session().getContinueData());
		assertEquals(0, settings().getSignInState());
	}

	private void signInResult(boolean signUp) throws Exception {
		press(137, 255);
		// Takes the intent the options press started, runs RegisterActivity from it on its own,
		// and feeds that activity's result back to the game activity as onActivityResult receives
		// it.
		Intent intent = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		if (signUp) {
			signUp(register, "gus@example.com", "secret12");
		} else {
			register.findViewById(ViewIds.cancelButton).performClick();
		}
		shadowOf(host.activity).receiveResult(intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		host.frames(2);
	}

	@Test
	public void signingInAndOutSetsTheSlot() throws Exception {
		toTitle();
		press(137, 375);
		awaitScreen(OptionsScreen.class);

		signInResult(true);
		assertEquals(1, settings().getSignInState());
		assertNotNull(settings().getPlayerId());

		// Pressing the same button while signed in signs out, leaving what handler message 6
		// leaves: state 0 and no player id.
		press(137, 255);
		assertEquals(0, settings().getSignInState());
		assertNull(settings().getPlayerId());

		signInResult(false);
		// Cancel's result 1 becomes sign-in state 2 with error 1.
		assertEquals(2, settings().getSignInState());
		assertEquals(1, settings().getSignInError());
	}

	private SaveSummary fetchedChallenge() {
		awaitScreen(DailyScreen.class);
		awaitLoaded();
		return (SaveSummary) GameHost.field(host.screen(), "challenge");
	}

	@Test
	public void theDailyRoundPlaysTheServedLettersAndItsScoreBecomesTheWinner() throws Exception {
		writeFile("settings.xml", "<settings><new_game>false</new_game><player_id>daily</player_id></settings>");
		host = new GameHost();
		awaitScreen(TitleScreen.class);
		press(137, 255);
		press(137, 375);
		// The challenge serves 99 letters, one for each board tile in array order.
		String letters = fetchedChallenge().letters;
		assertEquals(99, letters.length());

		press(5, 710);
		awaitScreen(GameScene.class);
		for (int i = 0; i < 99; i++) {
			assertEquals(letters.charAt(i), board().getTiles()[i].letter);
		}
		// Runs for up to 3000 rounds. While the board is in state 1 it submits the longest word of
		// at most six letters; otherwise it runs ten frames, until state 5 or 6 ends the round.
		for (int i = 0; i < 3000 && board().getState() != 5 && board().getState() != 6; i++) {
			List<Tile> word = board().getState() == 1 ? findWord(6) : null;
			if (word != null) {
				tapTiles(word);
				press(345, 120);
			} else {
				host.frames(10);
			}
		}
		int score = board().getScore();
		assertTrue(score > 0);
		host.frames(2);

		// Leaving through (137, 595) and opening the daily screen again fetches the challenge
		// afresh, and its winner is now this player with this score.
		press(137, 595);
		awaitScreen(TitleScreen.class);
		press(137, 255);
		press(137, 375);
		SaveSummary challenge = fetchedChallenge();
		assertEquals("daily", challenge.winnerName);
		assertEquals(score, challenge.winnerScore);
	}

	@Test
	public void anUncaughtExceptionIsReportedOnceThenReachesThePreviousHandler() throws Exception {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> seen = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen.add(e));
		try {
			// A report that fails with an unchecked exception still reaches the previous handler.
			System.setProperty("wordtris.crash.server", "http://127.0.0.1:99999");
			RuntimeException unsent = new RuntimeException("not sent");
			new CrashReporter().uncaughtException(Thread.currentThread(), unsent);
			assertEquals(List.of(unsent), seen);
			seen.clear();

			// Two hosts are built, so the second activity start finds a reporter already installed
			// and leaves it in place.
			new GameHost();
			host = new GameHost();
			int reports = GameHost.gameServer.getCrashReports().size();
			RuntimeException crash = new RuntimeException("board exploded");
			// The handler installed now reports to the game server once and then hands the same
			// exception to the lambda set above.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			List<String> sent = GameHost.gameServer.getCrashReports();
			assertEquals(reports + 1, sent.size());
			assertTrue(sent.get(reports).contains("board exploded"));
			assertEquals(List.of(crash), seen);
		} finally {
			// Restores the earlier handler so later tests do not run with the lambda.
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void theRefusedLicenceCheckClosesTheGame() throws Exception {
		host = new GameHost();
		// The activity must finish by itself; await idles the main looper until it does or 40
		// seconds pass.
		await(() -> host.activity.isFinishing());
	}
}
