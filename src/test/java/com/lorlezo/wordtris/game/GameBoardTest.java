/*
 * Drives a real GameBoard under Robolectric, using a WordDictionary loaded from the application's
 * assets. The helpers feed the board TouchEvents one update at a time and find tiles by letter or
 * position. The tests cover several behaviours: scoring or rejecting a submitted word,
 * neighbour-only selection in mode 3, identical replay after saving and loading, and hit testing
 * of a disabled button. Each test starts from a fresh board created in setUp.
 */
package com.lorlezo.wordtris.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorlezo.stubs.GlStub;
import com.lorlezo.wordtris.collision.ButtonCollision;
import com.lorlezo.wordtris.data.Settings;
import com.lorlezo.wordtris.graphics.TextureAtlas;
import com.lorlezo.wordtris.graphics.TextureLoader;
import com.lorlezo.wordtris.input.TouchEvent;
import com.lorlezo.wordtris.media.SoundManager;
import com.lorlezo.wordtris.media.TextureCache;
import com.lorlezo.wordtris.storage.AppStorage;
import com.lorlezo.wordtris.storage.TextAssetReader;
import com.lorlezo.wordtris.ui.Button2;
import com.lorlezo.wordtris.util.DebugLog;
import com.lorlezo.wordtris.util.Dictionary;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the game's jobs rest on, through the real board, dictionary and atlas. */
@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private AppStorage storage;
	private WordDictionary dictionary;
	private GameBoard board;

	@Before
	public void setUp() {
		// The storage gets the application's assets before the dictionary loads its words through
		// it.
		storage = new AppStorage(new DebugLog());
		storage.setAssets(context.getAssets());
		dictionary = new WordDictionary();
		dictionary.loadWords(storage);
		board = new GameBoard(dictionary, new SoundManager(context, new Settings(), new String[0]));
	}

	/**
	 * Each tick passes an empty event with held false, so the board advances with no input.
	 */
	private void update(int times) {
		for (int i = 0; i < times; i++) {
			board.update(new TouchEvent(), false);
		}
	}

	/**
	 * Stops at state 1. The 1000-update cap keeps a board that never reaches that state from
	 * looping forever.
	 */
	private void settle(int mode) {
		board.start(mode);
		for (int i = 0; i < 1000 && board.getState() != 1; i++) {
			update(1);
		}
	}

	/** A release on the tile (easy modes), or a press held on it (hard modes). */
	private void touch(Tile tile, boolean held) {
		TouchEvent event = new TouchEvent();
		if (held) {
			// Adding 25 to positionX and positionY lands halfway across the 50-pixel spacing used
			// by the hard-mode test's coordinates. A held touch sets the drag fields, while a
			// release sets x and y.
			event.dragX = (int) tile.positionX + 25;
			event.dragY = (int) tile.positionY + 25;
		} else {
			event.x = (int) tile.positionX + 25;
			event.y = (int) tile.positionY + 25;
		}
		event.held = held;
		board.update(event, held);
	}

	/** Three active tiles whose letters are, or are not, a word. */
	private List<Tile> threeTiles(boolean word) {
		List<Tile> active = new ArrayList<>();
		for (Tile tile : board.getTiles()) {
			if (tile.active) {
				active.add(tile);
			}
		}
		for (Tile a : active) {
			for (Tile b : active) {
				for (Tile c : active) {
					if (a != b && b != c && a != c && dictionary.isWord("" + a.letter + b.letter + c.letter) == word) {
						return List.of(a, b, c);
					}
				}
			}
		}
		throw new AssertionError("no three tiles");
	}

	/**
	 * Records one entry per tile in getTiles order, giving position and letter, or "-" for an
	 * inactive tile. Comparing two snapshots therefore compares the whole board.
	 */
	private List<String> snapshot() {
		List<String> tiles = new ArrayList<>();
		for (Tile tile : board.getTiles()) {
			tiles.add(tile.active ? tile.positionX + ":" + tile.positionY + ":" + tile.letter : "-");
		}
		return tiles;
	}

	@Test
	public void aValidWordScoresItsLettersTimesTheWordBonusAndAnInvalidOneFreesItsTiles() {
		settle(0);
		List<Tile> nonsense = threeTiles(false);
		for (Tile tile : nonsense) {
			touch(tile, false);
		}
		// The skip request takes effect on the next update, which submits the selected tiles.
		board.requestSkip();
		update(1);
		assertEquals(0, board.getScore());
		for (Tile tile : nonsense) {
			assertTrue(tile.active);
			// A slot of -1 shows that the rejected tiles have left the selection while staying on
			// the board.
			assertEquals(-1, tile.slot);
		}

		List<Tile> word = threeTiles(true);
		// With bonus 4 on the middle tile, the expected score is the letter sum times 3. For
		// example, letters worth 1, 4 and 1 sum to 6, which gives 18.
		word.get(1).bonus = 4;
		int letters = 0;
		for (Tile tile : word) {
			letters += tile.score;
			touch(tile, false);
		}
		board.requestSkip();
		update(1);
		assertEquals(letters * 3, board.getScore());
		for (Tile tile : word) {
			// Tiles of an accepted word leave play.
			assertFalse(tile.active);
		}
	}

	private Tile tileAt(int x, int y) {
		for (Tile tile : board.getTiles()) {
			if (tile.active && tile.positionX == x && tile.positionY == y) {
				return tile;
			}
		}
		throw new AssertionError("no tile at " + x + "," + y);
	}

	@Test
	public void hardModeSelectionOnlyTakesNeighbours() {
		settle(3);
		// The tile at (115, 735) is two 50-pixel columns from the first tile, so it must be
		// refused. The tile at (65, 685) is one step diagonally away, so it must be added.
		Tile first = tileAt(15, 735);
		touch(first, true);
		touch(tileAt(115, 735), true);
		assertEquals(1, board.getCurrentWord().length());
		Tile near = tileAt(65, 685);
		touch(near, true);
		assertEquals("" + first.letter + near.letter, board.getCurrentWord());
	}

	@Test
	public void aLoadedGameHasTheSameBoardAndDrawsTheSameNextLetters() {
		settle(0);
		// The board and its event record are saved together, and load needs both.
		String saved = board.serialize();
		String events = board.serializeEvents();
		List<String> before = snapshot();
		// A thousand idle updates must change the board, or the replay check below would prove
		// nothing.
		update(1000);
		List<String> afterDrop = snapshot();
		assertNotEquals(before, afterDrop);

		// Restarting clears the board before load restores it. The same thousand updates must then
		// reproduce the same tiles, which means the upcoming letters come from the saved state.
		board.start(0);
		board.load(saved, events);
		assertEquals(before, snapshot());
		update(1000);
		assertEquals(afterDrop, snapshot());
	}

	@Test
	public void aDisabledButtonIsNeverClear() {
		// GlStub supplies the GL11 that the atlas's texture code calls, since no GL context exists
		// here.
		GL11 gl = GlStub.create();
		TextureAtlas atlas = new TextureAtlas(storage, new TextureCache(storage, gl), new TextureLoader(gl),
				new Dictionary("", new TextAssetReader(storage)));
		Button2 button = new Button2("gfx/title_screen/play_button.png", atlas);
		button.x = 137;
		button.y = 255;
		// With the button placed at x 137, the point (200, 300) is expected to hit it, while x 100
		// lies to its left.
		assertTrue(ButtonCollision.isPressed(button, 200, 300));
		assertFalse(ButtonCollision.isPressed(button, 100, 300));
		button.disabled = true;
		// The disabled flag must win even over a point that hit the button before.
		assertFalse(ButtonCollision.isPressed(button, 200, 300));
	}
}
