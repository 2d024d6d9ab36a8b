/*
 * Runs one round of a falling-letter word game on a grid of 9 columns by 11 rows with 50-pixel
 * cells: tiles drop into columns, the player picks letters by touch, and words of three or more
 * letters that the dictionary accepts are scored and removed, followed (except in mode 6) by new
 * drops. A caller first runs start, load or restore, then calls update once per frame with the
 * latest touch. update animates particles and texts, counts the clock down in the timed modes, and
 * dispatches on the state field between falling, input, shuffle and scatter phases. Tiles,
 * particles and texts are preallocated pools reused through their active, alive and visible flags.
 * Picks, drops and shuffles are appended to an integer event list, and serialize plus
 * serializeEvents write colon-separated strings that load reads back, reseeding RandomUtil and
 * repeating its draw count so later draws continue the saved sequence.
 */
package com.lorlezo.wordtris.game;

import com.lorlezo.wordtris.collision.BoxCollision;
import com.lorlezo.wordtris.graphics.Rect;
import com.lorlezo.wordtris.input.TouchEvent;
import com.lorlezo.wordtris.media.SoundManager;
import com.lorlezo.wordtris.ui.TouchPoint;
import com.lorlezo.wordtris.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class GameBoard {
    private final WordDictionary dictionary;
    private final SoundManager sounds;
    /**
     * Pool of 99 tiles, one per cell of the full 9×11 grid; a tile is on the board only while
     * active, and its array index is what the events, serialize and load refer to.
     */
    private final Tile[] tiles;
    /**
     * Same length as tiles so scatterTiles can launch particle i from tile i; spawnParticle
     * instead takes the first particle that is not alive.
     */
    private final Particle[] particles;
    private final FadingText[] texts;
    /**
     * Letters of the current selection in pick order; 12 is the longest word that can be picked.
     */
    private final char[] typed;
    /**
     * Tile indices of the current selection, parallel to typed and ended by -1 when shorter than
     * 12; submitWord walks it to record the word's events.
     */
    private final int[] typedSlots;

    private String currentWord;
    private boolean dragSelection, paused;
    /**
     * Drives update's switch: 0 initial fall, 1 waiting, 2 falling with input, 3 shuffle pending,
     * 4 countdown before scatter; 5 (set by scatterTiles) and 6 (board emptied in mode 6) have no
     * case, so the clock and elapsedTicks stop there.
     */
    private int state;
    private long startTime, elapsedTicks;
    private long deadline;
    /**
     * timer counts update calls in state 4 before scatterTiles runs; pulseDelay holds back the
     * first fall for 60 calls after start.
     */
    private int timer, pulseDelay;
    private int selectedCount;
    private Tile lastTile;
    private final TouchPoint touchPoint;
    private final Random random;

    /**
     * timeLeft is in 60ths of a second (18000 is five minutes); remaining counts touch-handling
     * calls down to the next drop and is reset to limit, which shrinks as words are found; mode
     * picks the rule set.
     */
    private int score, timeLeft, lastSecond, limit, remaining, mode;
    private String timeText;
    private final Rect bounds;
    /**
     * Replay log: the tile indices of each word followed by -1, a -2 for each drop and a -3 for
     * each shuffle; modes 5 and 2 record only the -2 drops.
     */
    private final List<Integer> events;

    /**
     * Number of active tiles; acquireTile adds one, and submitWord and load recount it.
     * searchDictionary sizes its letter array from it.
     */
    private int tileCount;
    /**
     * Set when a drop finds every column full or the dictionary search stops running; once tiles
     * settle, updateFalling then moves to the scatter countdown, except in modes 5 and 2.
     */
    private boolean overflow;
    /**
     * Calls left until searchDictionary next searches; reset to 3 after each search.
     */
    private int refillTimer;

    /**
     * Set by requestSkip; the next call of handleFreeTouch, or of handleAdjacentTouch without drag
     * selection, submits the current word instead of selecting a tile.
     */
    private boolean skipSearch;

    /**
     * Allocates every pooled object once, so later rounds only reset and reuse them.
     */
    public GameBoard(WordDictionary wordDictionary, SoundManager soundManager) {
        this.dictionary = wordDictionary;
        this.sounds = soundManager;
        tiles = new Tile[99];
        particles = new Particle[99];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = new Tile();
            particles[i] = new Particle();
        }
        texts = new FadingText[8];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = new FadingText();
        }
        typed = new char[12];
        typedSlots = new int[12];
        touchPoint = new TouchPoint(-1, -1, false);
        random = new Random();
        bounds = new Rect();
        events = new ArrayList <> (5000);
    }

    /**
     * Ends the round by turning tiles into flying particles and entering state 5. Each particle
     * gets a sideways speed of 0 to 3.9 with random sign and an upward speed of 6.0 to 6.9: draws
     * 25, 1 and 3 give dx -2.5 and dy -6.3.
     */
    private void scatterTiles() {
        // In these modes only tiles still on the board fly off, with the current timer value; the
        // others first complete the grid so all 99 cells scatter, with timer set to 60.
        if (mode == 6 || mode == 1 || mode == 4) {
            for (int i = 0; i < tiles.length; i++) {
                if (tiles[i].active) {
                    float dx = RandomUtil.nextInt(40) * (RandomUtil.nextInt(2) == 1 ? -1f : 1f) / 10f;
                    float dy = (RandomUtil.nextInt(10) + 60) / -10f;
                    particles[i].reset(tiles[i].letter, tiles[i].positionX, tiles[i].positionY, dx, dy, timer);
                    tiles[i].active = false;
                }
            }
        } else {
            //Fill in any holes.
            fillGrid();
            timer = 60;
            for (int i = 0; i < tiles.length; i++) {
                float dx = RandomUtil.nextInt(40) * (RandomUtil.nextInt(2) == 1 ? -1f : 1f) / 10f;
                float dy = (RandomUtil.nextInt(10) + 60) / -10f;
                particles[i].reset(tiles[i].letter, tiles[i].positionX, tiles[i].positionY, dx, dy, timer);
                tiles[i].active = false;
            }
        }
        state = 5;
    }

    /**
     * Modes 0, 1, 2 and 6 let any tile join a word; the others require each pick to be next to the
     * last one.
     */
    private boolean isFreeMode() {
        return mode == 0 || mode == 1
                || mode == 2 || mode == 6;
    }

    /**
     * Undoes the newest pick. Slots are 1-based positions in the word, so after dropping the third
     * letter selectedCount is 2 and the tile with slot 2 becomes lastTile again; picks never get
     * slot 0, so at count 0 no pick is found.
     */
    private void removeLastLetter() {
        if (selectedCount == 0) {
            return;
        }
        lastTile.slot = -1;
        lastTile = null;
        selectedCount--;
        // Moves the -1 terminator back so submitWord stops at the shortened word.
        typedSlots[selectedCount] = -1;
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i].active && tiles[i].slot == selectedCount) {
                lastTile = tiles[i];
            }
        }
        sounds.playSound("sound/176727__yottasounds__pop.ogg");

        currentWord = new String(typed, 0, selectedCount);
    }

    /**
     * Swaps each active tile's position with a randomly chosen active tile; letters and indices
     * stay, so only the layout changes. The inner draw always can end because tiles[i] itself is
     * active and may be chosen.
     */
    private void shuffleTiles() {
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i].active) {
                int replaceWith = RandomUtil.nextInt(tiles.length);
                while (!tiles[replaceWith].active) {
                    replaceWith = RandomUtil.nextInt(tiles.length);
                }
                float tempX = tiles[i].positionX;
                float tempY = tiles[i].positionY;
                tiles[i].positionX = tiles[replaceWith].positionX;
                tiles[i].positionY = tiles[replaceWith].positionY;
                tiles[replaceWith].positionX = tempX;
                tiles[replaceWith].positionY = tempY;
            }
        }
        recordEvent(-3);
        // Back to waiting for input; requestShuffle only turns state 1 into 3, so one request
        // gives one shuffle.
        state = 1;
    }

    /**
     * Stops a falling tile on any active tile of its own column that it now overlaps, placing it
     * exactly one 50-pixel cell above; returns true when it did. Columns match by exact float
     * equality, which holds because every placement uses 15 plus a multiple of 50.
     */
    private boolean pushAside(Tile tile) {
        for (int i = 0; i < tiles.length; i++) {
            if (tile == tiles[i]) {
                continue;
            }
            if (tiles[i].active && tiles[i].positionX == tile.positionX) {
                if (BoxCollision.overlaps((int) tile.positionX, (int) tile.positionY, 50, 50, (int) tiles[i].positionX, (int) tiles[i].positionY, 50, 50)) {
                    tile.positionY = tiles[i].positionY - 50;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts timeLeft down by one per update in modes 4 and 1 only, not during state 0 or after
     * the scatter. The text is rebuilt only when the whole second changes: 4500 gives 75 seconds,
     * minutes 1 and seconds 15, shown as 1:15.
     */
    private void updateTimer() {
        if (state == 5) {
            return;
        }
        if (mode == 4 || mode == 1) {
            if (state == 0 && (mode == 1 || mode == 4)) {
                return;
            }
            timeLeft--;

            int hours = timeLeft / 60 / 3600;
            int minutes = (timeLeft / 60 - hours * 3600) / 60;
            int seconds = (timeLeft / 60 - (minutes * 60)) - hours * 3600;
            if (seconds != lastSecond) {
                lastSecond = seconds;
                if (hours > 0) {
                    timeText = "";
                } else if (minutes > 0) {
                    timeText = String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
                } else {
                    timeText = String.format(Locale.ENGLISH, "0:%02d", (minutes == 1 ? 60 : seconds));
                }
            }

            // At zero the board scatters, but not while state 2 is active; the clock stays clamped
            // at 0 and scatterTiles runs on a later update.
            if (timeLeft <= 0) {
                timeLeft = 0;
                if (state != 2) {
                    scatterTiles();
                }
            }
        }
    }

    /**
     * Launches one word tile as a particle with no delay, using the first dead particle or none if
     * all are alive. Its speeds come from the board's own Random, not RandomUtil, so this does not
     * advance the RandomUtil sequence that load replays.
     */
    private void spawnParticle(Tile tile) {
        float dx = random.nextInt(40) * (random.nextInt(2) == 1 ? -1f : 1f) / 10f;
        float dy = (random.nextInt(10) + 60) / -10f;
        for (int i = 0; i < particles.length; i++) {
            if (!particles[i].alive) {
                particles[i].reset(tile.letter, tile.positionX, tile.positionY, dx, dy, 0);
                return;
            }
        }
    }

    /**
     * Modes 5 and 2 keep no pick, word or shuffle events; dropTiles adds its -2 marker in every
     * mode.
     */
    private void recordEvent(int i) {
        if (mode != 5 && mode != 2) {
            events.add(i);
        }
    }

    /**
     * Counts active tiles per column (x 115 gives column (115 - 15) / 50 = 2), then deals new
     * tiles round-robin from column 0, skipping columns that already hold 11. Each new tile starts
     * one cell higher than the last (y 185, 135, 85 ...). Normally 9 tiles are dealt; modes 5 and
     * 2 ask for 99, which keeps dealing until every column is full.
     */
    private void dropTiles() {
        int[] count = new int[9];
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i].active) {
                count[((int) tiles[i].positionX - 15) / 50]++;
            }
        }
        int allocate = 9;
        if (mode == 5 || mode == 2) {
            allocate = 99;
        }
        int group = 1; //New tiles stack up above the board.
        int empty = 0;
        int slot = 0;
        while (allocate > 0) {
            if (count[slot] < 11) {
                Tile tile = acquireTile();
                tile.positionX = slot * 50 + 15;
                tile.positionY = 235 - (group * 50);
                count[slot]++;
                group++;
                allocate--;
                empty = 0;
            } else {
                //Edge case: all the columns are full.
                empty++;
                // empty counts full columns met in a row since the last placement; nine means
                // every column is full.
                if (empty == 9) {
                    overflow = true;
                    break;
                }
            }
            slot++;
            if (slot >= 9) {
                slot = 0;
            }
        }
        events.add(-2);
        // A drop restarts the countdown to the next one.
        remaining = limit;
        state = 2;
    }

    /**
     * Used only in mode 6. Every third call it hands the letters of all active tiles to the
     * dictionary; when the dictionary reports it is no longer running, overflow is set, which ends
     * the round once tiles settle. Nothing happens once the dictionary is exhausted.
     */
    private void searchDictionary() {
        if (dictionary.isExhausted()) {
            return;
        }
        refillTimer--;
        if (refillTimer <= 0) {
            // Sized by tileCount, so tileCount must equal the number of active tiles here.
            char[] slots = new char[tileCount];
            int slot = 0;
            for (Tile tile : tiles) {
                if (tile.active) {
                    slots[slot++] = tile.letter;
                }
            }
            dictionary.searchWords(slots);

            if (!dictionary.isRunning()) {
                //We ran out of options!
                overflow = true;
            }
            refillTimer = 3;
        }
    }

    /**
     * Scores the selection if it has at least 3 letters and the dictionary accepts currentWord;
     * otherwise it only unmarks every tile. Either way the selection is cleared at the end.
     */
    private void submitWord() {
        boolean wordOk = true;
        if (selectedCount < 3) {
            wordOk = false;
        } else if (!dictionary.isWord(currentWord)) {
            wordOk = false;
        }

        if (wordOk) {
            // Recounted below as the tiles that remain active after the word's tiles are removed.
            tileCount = 0;

            int total = 0;
            // Word multiplier: 1 by default, 2 if any tile has bonus 3, 3 if any has bonus 4,
            // keeping the larger. Tiles worth 2, 1 and 3 with one bonus-4 tile give (2 + 1 + 3) ×
            // 3 = 18.
            int highest = 1;
            // The box starts inverted so the first word tile sets every edge.
            bounds.left = Integer.MAX_VALUE;
            bounds.top = Integer.MAX_VALUE;
            bounds.right = Integer.MIN_VALUE;
            bounds.bottom = Integer.MIN_VALUE;
            for (int i = 0; i < tiles.length; i++) {
                //Clean up the tile.
                if (tiles[i].active && tiles[i].slot != -1) {
                    total += tiles[i].score;
                    if (tiles[i].bonus == 3 && highest < 2) {
                        highest = 2;
                    } else if (tiles[i].bonus == 4 && highest < 3) {
                        highest = 3;
                    }

                    if (tiles[i].positionX < bounds.left) {
                        bounds.left = (int) tiles[i].positionX;
                    }
                    if (tiles[i].positionY < bounds.top) {
                        bounds.top = (int) tiles[i].positionY;
                    }
                    if (tiles[i].positionX > bounds.right) {
                        bounds.right = (int) tiles[i].positionX;
                    }
                    if (tiles[i].positionY > bounds.bottom) {
                        bounds.bottom = (int) tiles[i].positionY;
                    }
                    spawnParticle(tiles[i]);
                    tiles[i].active = false;
                }
                if (tiles[i].active) {
                    tileCount++;
                }
            }
            // Logs the word's tile indices in pick order up to the -1 terminator, or all twelve,
            // before the -1 word marker, so a replay can rebuild the selection.
            for (int i = 0; i < typedSlots.length; i++) {
                if (typedSlots[i] == -1) {
                    break;
                }
                recordEvent(typedSlots[i]);
            }

            //Record a word event.
            recordEvent(-1);

            total *= highest;
            score += total;

            // The score is capped at 99999.
            if (score > 99999) {
                score = 99999;
            }

            //Score text.
            bounds.right -= bounds.left;
            bounds.bottom -= bounds.top;
            bounds.right += 50;
            bounds.bottom += 50;
            FadingText fader = freeText();
            if (fader != null) {
                fader.text = currentWord;
                fader.bounds.left = bounds.left;
                fader.bounds.top = bounds.top - 50;
                fader.bounds.right = bounds.right;
                fader.bounds.bottom = bounds.bottom;
            }

            // The points text is skipped while the running score is still 0.
            if (score > 0) {
                fader = freeText();
                if (fader != null) {
                    fader.text = total + " pts";
                    fader.bounds.left = bounds.left;
                    fader.bounds.top = bounds.top;
                    fader.bounds.right = bounds.right;
                    fader.bounds.bottom = bounds.bottom;
                }
            }

            //Shrink the drop interval; short words shrink it more.
            if (isFreeMode()) {
                switch (selectedCount) {
                    case 6:
                        limit -= 3;
                        break;
                    case 5:
                        limit -= 6;
                        break;
                    case 4:
                        limit -= 15;
                        break;
                    case 3:
                        limit -= 30;
                        break;
                }
                if (remaining > limit) {
                    remaining = limit;
                }
            } else {
                switch (selectedCount) {
                    case 4:
                        limit -= 6;
                        break;
                    case 3:
                        limit -= 15;
                        break;
                }
                if (remaining > limit) {
                    remaining = limit;
                }
            }

            // Mode 6 never drops; modes 5 and 2 drop after every word, the others only while fewer
            // than 50 tiles remain.
            if (mode != 6) {
                if (mode == 5 || mode == 2 || tileCount < 50) {
                    dropTiles();
                }
            }

            //Time bonus.
            int bonusFrames = 0;
            // Timed modes 4 and 1 add frames to the clock for words of four or more letters; 60
            // frames make one second.
            if (mode == 4) {
                switch (selectedCount) {
                    case 4:
                        bonusFrames = 60 * 5; //5 seconds
                        break;
                    case 5:
                        bonusFrames = 60 * 10; //10 seconds
                        break;
                    case 6:
                        bonusFrames = 60 * 20; //20 seconds
                        break;
                    case 7:
                        bonusFrames = 60 * 30; //30 seconds
                        break;
                    case 8:
                        bonusFrames = 60 * 40; //40 seconds
                        break;
                    case 9:
                        bonusFrames = 60 * 50; //50 seconds
                        break;
                    case 10:
                        bonusFrames = 60 * 60; //60 seconds
                        break;
                    case 11:
                        bonusFrames = 60 * 70; //70 seconds
                        break;
                    case 12:
                        bonusFrames = 60 * 90; //90 seconds
                        break;
                }
            } else if (mode == 1) {
                switch (selectedCount) {
                    case 4:
                        bonusFrames = 60 * 2; //2 seconds
                        break;
                    case 5:
                        bonusFrames = 60 * 3; //3 seconds
                        break;
                    case 6:
                        bonusFrames = 60 * 4; //4 seconds
                        break;
                    case 7:
                        bonusFrames = 60 * 5; //5 seconds
                        break;
                    case 8:
                        bonusFrames = 60 * 6; //6 seconds
                        break;
                    case 9:
                        bonusFrames = 60 * 7; //7 seconds
                        break;
                    case 10:
                        bonusFrames = 60 * 10; //10 seconds
                        break;
                    case 11:
                        bonusFrames = 60 * 15; //15 seconds
                        break;
                    case 12:
                        bonusFrames = 60 * 20; //20 seconds
                        break;
                }
            }
            timeLeft += bonusFrames;
            if (bonusFrames != 0) {
                // Shown in whole seconds, so 300 frames read +5 sec.
                bonusFrames = bonusFrames / 60;
                fader = freeText();
                if (fader != null) {
                    fader.text = "+" + bonusFrames + " sec";
                    fader.bounds.left = bounds.left;
                    fader.bounds.top = bounds.top + 50;
                    fader.bounds.right = bounds.right;
                    fader.bounds.bottom = bounds.bottom;
                }
            }

            // Restarts the drop countdown at the new, shorter limit and lets tiles fall into the
            // gaps.
            remaining = limit;
            state = 2;

            //Few tiles left: clearing the whole board earns a bonus.
            if (mode == 6 && tileCount <= 33) {
                // At 33 tiles or fewer in mode 6, an emptied board ends the round in state 6 with
                // 500 points; otherwise the dictionary is reset, as load also does at the same
                // threshold.
                if (tileCount == 0) {
                    fader = freeText();
                    if (fader != null) {
                        fader.text = "500 pts";
                        fader.bounds.left = bounds.left;
                        fader.bounds.top = bounds.top + 50;
                        fader.bounds.right = bounds.right;
                        fader.bounds.bottom = bounds.bottom;
                    }

                    score += 500; //A bonus.

                    state = 6;
                } else {
                    dictionary.reset();
                }
            }
        } else {
            // A rejected selection only clears every tile's slot mark; score, limit and events
            // stay as they were.
            for (int i = 0; i < tiles.length; i++) {
                tiles[i].slot = -1;
            }
        }
        currentWord = "";
        selectedCount = 0;
        lastTile = null;
    }

    /**
     * Same conversion as updateTimer, but it always rebuilds timeText and syncs lastSecond; start,
     * load and restore call it after setting timeLeft directly. 18000 frames give 300 seconds,
     * shown as 5:00.
     */
    private void updateTextTime() {
        int hours = timeLeft / 60 / 3600;
        int minutes = (timeLeft / 60 - hours * 3600) / 60;
        int seconds = (timeLeft / 60 - (minutes * 60)) - hours * 3600;
        lastSecond = seconds;
        if (hours > 0) {
            timeText = "";
        } else if (minutes > 0) {
            timeText = String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
        } else {
            timeText = String.format(Locale.ENGLISH, "0:%02d", (minutes == 1 ? 60 : seconds));
        }
    }

    /**
     * Adds the first touched tile to the word if it is not already in it, or undoes the last pick
     * when lastTile is touched again, up to 12 letters. Each successful pick returns, so at most
     * one tile joins per call.
     */
    private void handleFreeTouch(TouchEvent touch, boolean newDown) {
        // With drag selection, the held point is used as the touch point.
        touchPoint.x = (!dragSelection ? touch.x : touch.dragX);
        touchPoint.y = (!dragSelection ? touch.y : touch.dragY);
        touchPoint.active = touch.held;

        if (skipSearch) {
            skipSearch = false;
            submitWord();
            return;
        }

        for (int i = 0; i < tiles.length; i++) {
            boolean proceed = false;
            if (BoxCollision.hitsBlock(tiles[i], touchPoint, dragSelection)) {
                if (selectedCount == 0) {
                    proceed = true;
                } else if (tiles[i] == lastTile) {
                    removeLastLetter();
                } else if (selectedCount < 12) {
                    //One tile per word.
                    if (tiles[i].slot == -1) {
                        proceed = true;
                    }
                }

                if (proceed) {
                    sounds.playSound("sound/176727__yottasounds__pop.ogg");
                    typed[selectedCount] = tiles[i].letter;
                    //Record the active slot.
                    typedSlots[selectedCount] = i;
                    //Fill in the remainder of the word.
                    if (selectedCount + 1 < typedSlots.length) {
                        typedSlots[selectedCount + 1] = -1;
                    }

                    selectedCount++;

                    currentWord = new String(typed, 0, selectedCount);
                    // slot holds the 1-based position in the word, which removeLastLetter and the
                    // drag undo rely on.
                    tiles[i].slot = selectedCount;
                    lastTile = tiles[i];
                    return;
                }
            }
        }
    }

    /**
     * Like handleFreeTouch, but every pick after the first must sit in one of the eight cells
     * around lastTile. Positions are compared exactly, so a tile still falling between rows in
     * 12-pixel steps cannot join as a neighbor until it rests on a cell.
     */
    private void handleAdjacentTouch(TouchEvent touch, boolean newDown) {
        touchPoint.x = (!dragSelection ? touch.x : touch.dragX);
        touchPoint.y = (!dragSelection ? touch.y : touch.dragY);
        touchPoint.active = touch.held;

        if (!dragSelection) {
            if (skipSearch) {
                skipSearch = false;
                submitWord();
                return;
            }
            for (int i = 0; i < tiles.length; i++) {
                boolean proceed = false;
                if (BoxCollision.hitsBlock(tiles[i], touchPoint, dragSelection)) {
                    if (selectedCount == 0) {
                        proceed = true;
                    } else if (tiles[i] == lastTile) {
                        removeLastLetter();
                    } else if (selectedCount < 12) {
                        //One tile per word.
                        if (tiles[i].slot == -1) {
                            //Verify that this is a neighbor of the last tile.
                            if (lastTile.positionX == tiles[i].positionX && lastTile.positionY == tiles[i].positionY - 50) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX + 50 && lastTile.positionY == tiles[i].positionY - 50) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX + 50 && lastTile.positionY == tiles[i].positionY) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX + 50 && lastTile.positionY == tiles[i].positionY + 50) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX && lastTile.positionY == tiles[i].positionY + 50) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX - 50 && lastTile.positionY == tiles[i].positionY + 50) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX - 50 && lastTile.positionY == tiles[i].positionY) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX - 50 && lastTile.positionY == tiles[i].positionY - 50) {
                                proceed = true;
                            }
                        }
                    }
                    if (proceed) {
                        sounds.playSound("sound/176727__yottasounds__pop.ogg");
                        typed[selectedCount] = tiles[i].letter;
                        //Record the active slot.
                        typedSlots[selectedCount] = i;
                        //Fill in the remainder of the word.
                        if (selectedCount + 1 < typedSlots.length) {
                            typedSlots[selectedCount + 1] = -1;
                        }

                        selectedCount++;

                        currentWord = new String(typed, 0, selectedCount);
                        tiles[i].slot = selectedCount;
                        lastTile = tiles[i];
                        return;
                    }
                }
            }
        } else {
            // With drag selection a selection lasts only while newDown is true; the first call
            // with newDown false submits it, which clears it whether or not the word is accepted.
            if (newDown) {
                //Kept across tiles: a later hit in the same pass can still use it.
                boolean proceed = false;
                for (int i = 0; i < tiles.length; i++) {
                    if (BoxCollision.hitsBlock(tiles[i], touchPoint, dragSelection)) {
                        if (selectedCount == 0) {
                            proceed = true;
                        } else if (tiles[i].slot == selectedCount - 1) {
                            removeLastLetter();
                        } else if (selectedCount < 12) {
                            //One tile per word.
                            //Verify that this is a neighbor of the last tile.
                            if (lastTile.positionX == tiles[i].positionX && lastTile.positionY == tiles[i].positionY - 50) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX + 50 && lastTile.positionY == tiles[i].positionY - 50) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX + 50 && lastTile.positionY == tiles[i].positionY) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX + 50 && lastTile.positionY == tiles[i].positionY + 50) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX && lastTile.positionY == tiles[i].positionY + 50) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX - 50 && lastTile.positionY == tiles[i].positionY + 50) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX - 50 && lastTile.positionY == tiles[i].positionY) {
                                proceed = true;
                            } else if (lastTile.positionX == tiles[i].positionX - 50 && lastTile.positionY == tiles[i].positionY - 50) {
                                proceed = true;
                            } else {
                                proceed = false;
                            }
                        }
                        // The slot check here also keeps a tile already in the word from being
                        // added again; unlike the other paths no sound plays.
                        if (proceed && tiles[i].slot == -1) {
                            typed[selectedCount] = tiles[i].letter;
                            //Record the active slot.
                            typedSlots[selectedCount] = i;
                            //Fill in the remainder of the word.
                            if (selectedCount + 1 < typedSlots.length) {
                                typedSlots[selectedCount + 1] = -1;
                            }
                            selectedCount++;
                            currentWord = new String(typed, 0, selectedCount);
                            tiles[i].slot = selectedCount;
                            lastTile = tiles[i];
                            return;
                        }
                    }
                }
            } else {
                submitWord();
            }
        }
    }

    /**
     * Runs once per update in states 1 and 2, so remaining counts updates: with limit 900, modes 3
     * and 0 drop a new batch every 900 updates until words shrink the limit. In the other modes
     * the count just stops at 0. Mode 6 also polls the dictionary on each call.
     */
    private void handleTouchEvent(TouchEvent touch, boolean newDown) {
        remaining--;

        if (mode == 3 || mode == 4 || mode == 5) {
            handleAdjacentTouch(touch, newDown);
        } else {
            handleFreeTouch(touch, newDown);
        }

        if (remaining <= 0) {
            remaining = 0;
            if (mode == 3 || mode == 0) {
                dropTiles();
            }
        }
        if (mode == 6) {
            searchDictionary();
        }
    }

    /**
     * Moves every active tile down 12 pixels per call once pulseDelay has run out, which after
     * start takes 60 calls. A tile stops at y 735, the bottom row (235 + 10 × 50), or on top of
     * another via pushAside. When every tile is clamped or resting, state 4 starts a 60-update
     * countdown to scatter if overflow is set; otherwise state 1 waits for input.
     */
    private void updateFalling() {
        pulseDelay--;
        if (pulseDelay > 0) {
            return;
        }
        boolean settled = true;
        for (int i = 0; i < tiles.length; i++) {
            if (!tiles[i].active) {
                continue;
            }
            tiles[i].positionY += 12;
            if (tiles[i].positionY > 735) {
                tiles[i].positionY = 735;
            } else if (pushAside(tiles[i])) {
                //Resting on another tile.
            } else {
                settled = false;
            }
        }
        //Board overflowed: the game is over.
        if (settled) {
            if (overflow && mode != 5 && mode != 2) {
                state = 4;
                timer = 60;
            } else {
                state = 1;
            }
        }
    }

    /**
     * Creates a tile with no bonus in every cell of the 9×11 grid (x 15 to 415, y 235 to 735) that
     * no active tile occupies, comparing integer-cast positions.
     */
    private void fillGrid() {
        for (int y = 0; y < 11; y++) {
            int rowY = 235 + (y * 50);
            for (int x = 0; x < 9; x++) {
                int rowX = 15 + x * 50;
                boolean found = false;
                for (Tile tile : tiles) {
                    if (tile.active && ((int) tile.positionX == rowX && (int) tile.positionY == rowY)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    //Fill in.
                    Tile tile = acquireTile();
                    tile.bonus = 0;
                    tile.positionX = rowX;
                    tile.positionY = rowY;
                }
            }
        }
    }

    /**
     * Hands out the first hidden text of the eight, already activated; returns null when all are
     * showing, and callers then skip that message.
     */
    private FadingText freeText() {
        for (int i = 0; i < texts.length; i++) {
            if (!texts[i].visible) {
                texts[i].activate();
                return texts[i];
            }
        }
        return null;
    }

    /**
     * Returns the first inactive tile after randomize and counts it in tileCount, or null once
     * none is inactive; callers use the result directly, so they depend on the 11-per-column cap
     * and on fillGrid filling only empty cells.
     */
    private Tile acquireTile() {
        for (int i = 0; i < tiles.length; i++) {
            if (!tiles[i].active) {
                tiles[i].randomize();
                tileCount++;
                return tiles[i];
            }
        }
        return null;
    }

    public String getTimeText() {
        return timeText;
    }

    public String getCurrentWord() {
        return currentWord;
    }

    public boolean isDragSelection() {
        return dragSelection;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Rebuilds a game from serialize output and a serializeEvents list. Fields must come in
     * serialize's order: mode, score, timeLeft, remaining, limit, RandomUtil call count,
     * startTime, elapsedTicks, then six fields per active tile (index, x, y, letter code, bonus,
     * score). Reseeding with startTime and making the saved number of draws lets later RandomUtil
     * draws continue the saved sequence.
     */
    public void load(String serialized, String eventList) {
        tileCount = 0;
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].slot = -1; //Needs to be a valid empty slot.
            tiles[i].active = false;
        }

        String[] data = serialized.split(":");
        int i = 0;
        mode = Integer.parseInt(data[i++]);
        score = Integer.parseInt(data[i++]);
        timeLeft = Integer.parseInt(data[i++]);
        remaining = Integer.parseInt(data[i++]);
        limit = Integer.parseInt(data[i++]);

        int calls = Integer.parseInt(data[i++]);
        startTime = Long.parseLong(data[i++]);
        elapsedTicks = Long.parseLong(data[i++]);
        RandomUtil.reseed(startTime);
        for (int j = 0; j < calls; j++) {
            RandomUtil.nextInt(5);
        }

        while (i < data.length) {
            int slot = Integer.parseInt(data[i++]);
            float x = Float.parseFloat(data[i++]);
            float y = Float.parseFloat(data[i++]);
            char letter = (char) Integer.parseInt(data[i++]);
            int bonus = Integer.parseInt(data[i++]);
            int value = Integer.parseInt(data[i++]);
            tileCount++;
            tiles[slot].active = true;
            tiles[slot].positionX = x;
            tiles[slot].positionY = y;
            tiles[slot].letter = letter;
            tiles[slot].bonus = bonus;
            tiles[slot].score = value;
        }

        dictionary.stop();
        if (mode == 6 && tileCount <= 33) {
            dictionary.reset();
        }

        //Replay events!
        if (!eventList.isEmpty()) {
            for (String event : eventList.split(":")) {
                events.add(Integer.parseInt(event));
            }
        }

        // Every mode that isFreeMode does not list uses adjacency-checked selection and the
        // held touch point. This is set the same way in start so that a loaded game
        // behaves like a new one.
        dragSelection = (!isFreeMode());

        //Priming a game to resume.
        state = 2;
        // State 2 lets tiles fall into place while still taking input.
        updateTextTime();
    }

    /**
     * Begins a new round of the given mode seeded from the clock, clearing every pool. Six rows
     * (54 tiles) are dealt, or all eleven rows (99) in modes 6, 5 and 2, each tile one cell above
     * the one before: the first at (15, 185), the second at (65, 135), so they land one after
     * another.
     */
    public void start(int gameMode) {
        this.startTime = System.currentTimeMillis();
        RandomUtil.reseed(startTime);

        mode = gameMode;
        tileCount = 0;

        for (int i = 0; i < tiles.length; i++) {
            tiles[i].active = false;
            particles[i].alive = false;
        }
        for (int i = 0; i < texts.length; i++) {
            texts[i].visible = false;
        }

        int rows = 6;
        if (mode == 6 || mode == 5 || mode == 2) {
            rows = 11;
        }

        //Every tile starts one row higher than the previous one.
        int row = -1;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < 9; x++) {
                Tile tile = acquireTile();
                tile.positionX = 15 + (x * 50);
                tile.positionY = 235 + (row * 50);
                row--;
            }
        }

        dragSelection = (!isFreeMode());

        paused = false;
        lastTile = null;
        selectedCount = 0;
        currentWord = "";
        state = 0;
        pulseDelay = 60;

        // New batches come every 900 updates to begin with; found words shrink this.
        limit = 900;
        remaining = limit;
        // 18000 frames are five minutes, but the clock only counts down in modes 4 and 1.
        timeLeft = 18000;
        events.clear();
        score = 0;
        updateTextTime();
        elapsedTicks = 0;
        overflow = false;

        dictionary.stop();
        refillTimer = 3;
    }

    /**
     * Deals a full board from a seed and a letter string: RandomUtil is reseeded before tiles are
     * randomized, then each letter is overwritten from the string, one character per cell from
     * left to right, row by row, so the string needs at least 99 characters. The deadline is a
     * wall-clock time in milliseconds; 90000 ms ahead gives 90 × 60 = 5400 frames.
     */
    public void restore(long seed, String tiles, long deadline) {
        tileCount = 0;
        for (int i = 0; i < this.tiles.length; i++) {
            this.tiles[i].active = false;
        }
        RandomUtil.reseed(seed);
        int index = 0;
        int row = -1;
        for (int y = 0; y < 11; y++) {
            for (int x = 0; x < 9; x++) {
                Tile tile = acquireTile();
                tile.setLetter(tiles.charAt(index));
                tile.positionX = 15 + (x * 50);
                tile.positionY = 235 + (row * 50);
                index++;
                row--;
            }
        }
        this.deadline = deadline;
        timeLeft = (int) ((this.deadline - System.currentTimeMillis()) / 1000);
        timeLeft *= 60;
        updateTextTime();
    }

    /**
     * Ignored once the round has ended in state 5 or 6. In mode 6 the clock is re-derived from the
     * deadline, so time spent paused is still taken off.
     */
    public void setPaused(boolean paused) {
        if (state == 5 || state == 6) {
            return;
        }
        if (mode == 6) {
            //Adjust the timer here
            timeLeft = (int) ((deadline - System.currentTimeMillis()) / 1000);
            timeLeft *= 60;
        }
        this.paused = paused;
    }

    /**
     * Honored only while waiting for input; the next update performs the shuffle.
     */
    public void requestShuffle() {
        if (state == 1) {
            state = 3;
        }
    }

    public void requestSkip() {
        skipSearch = true;
    }

    /**
     * One frame: particles and texts always animate and the clock ticks, then the state decides
     * whether tiles fall, input is handled, a shuffle runs or the scatter countdown advances.
     * States 5 and 6 have no case, so only the animations continue there and elapsedTicks stops.
     */
    public void update(TouchEvent event, boolean newDown) {
        //Update particles and messages.
        for (Particle particle : particles) {
            if (particle.alive) {
                particle.update();
            }
        }

        for (FadingText text : texts) {
            if (text.visible) {
                text.fade();
            }
        }

        updateTimer();

        switch (state) {
            case 0:
                //Initial drop, no input yet.
                updateFalling();
                break;
            case 1:
                //Wait for player input.
                updateFalling();
                handleTouchEvent(event, newDown);
                break;
            case 2:
                //The blocks are falling.
                updateFalling();
                handleTouchEvent(event, newDown);
                break;
            case 4:
                //Short pause before the tiles scatter.
                timer--;
                if (timer <= 0) {
                    scatterTiles();
                }
                break;
            case 3:
                //Shuffle requested.
                shuffleTiles();
                break;
        }
        if (state != 5 && state != 6) {
            elapsedTicks++;
        }
    }

    public Particle[] getParticles() {
        return particles;
    }

    public long getElapsedTicks() {
        return elapsedTicks;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns the live list, so events added later appear in it as well.
     */
    public List <Integer> getEvents() {
        return events;
    }

    public Tile getLastTile() {
        return lastTile;
    }

    /**
     * Joins events with ':' in order: picks of tiles 4, 5 and 13 followed by a drop give
     * 4:5:13:-1:-2; an empty list gives an empty string, which load accepts.
     */
    public String serializeEvents() {
        StringBuilder sb = new StringBuilder();
        for (Integer i : events) {
            if (sb.length() > 0) {
                sb.append(":");
            }
            sb.append(i);
        }
        return sb.toString();
    }

    /**
     * Writes the colon-separated snapshot that load reads; positions print as floats such as 15.0,
     * which parseFloat reads back, and only active tiles are listed, each with its pool index so
     * load puts it back in the same slot.
     */
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        sb.append(mode);
        sb.append(":");
        sb.append(score);
        sb.append(":");
        sb.append(timeLeft);
        sb.append(":");
        sb.append(remaining);
        sb.append(":");
        sb.append(limit);
        sb.append(":");
        // The RandomUtil draw count lets load advance the generator to this point.
        sb.append(RandomUtil.callCount);
        sb.append(":");
        sb.append(startTime);
        sb.append(":");
        sb.append(elapsedTicks);
        for (int i = 0; i < tiles.length; i++) {
            if (tiles[i].active) {
                sb.append(":");
                sb.append(i);
                sb.append(":");
                sb.append(tiles[i].positionX);
                sb.append(":");
                sb.append(tiles[i].positionY);
                sb.append(":");
                // Letters are written as integer char codes, so the ':' separator never appears
                // inside a field.
                sb.append((int) (tiles[i].letter));
                sb.append(":");
                sb.append(tiles[i].bonus);
                sb.append(":");
                sb.append(tiles[i].score);
            }
        }
        return sb.toString();
    }

    public int getScore() {
        return score;
    }

    public FadingText[] getTexts() {
        return texts;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getState() {
        return state;
    }

    /**
     * Returns the pool itself, inactive tiles included; callers must check each tile's active
     * flag.
     */
    public Tile[]  getTiles() {
        return tiles;
    }
}
