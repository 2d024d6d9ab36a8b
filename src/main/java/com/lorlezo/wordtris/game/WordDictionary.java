/*
 * Holds the word list, bucketed by word length and first letter, and answers two questions:
 * whether a string is a listed word, and, step by step over repeated calls, whether any listed
 * word can be spelled from a set of letters. loadWords fills the buckets from an asset and must
 * run first. For a search, reset comes first, then searchWords is called until isExhausted reports
 * true; isRunning stays true when the search ended on a match and turns false when it ran out of
 * buckets.
 */
package com.lorlezo.wordtris.game;

import com.lorlezo.wordtris.storage.AppStorage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WordDictionary {

    /**
     * There's a list of words for every length from 3 to 14. Each of these lists
     * is broken up into 26 arrays, representing every letter from A to Z.
     */
    private final String[][][] words = new String[12][26][];
    private boolean finished;
    private int wordLength;
    private int letterIndex;
    private boolean running;

    /**
     * Scans one bucket per call, the current length and first letter, testing whether any word
     * there can be built from the letters with each letter used at most once.
     */
    public void searchWords(char[] letters) {
        if (letters.length < 3) {
            finished = true;
            running = false;
        }
        int i;
        char[] temp = new char[letters.length];
        for (String word : words[wordLength - 3][letterIndex]) {
            // A fresh copy for each word, because matched letters are overwritten with '0' so one
            // letter cannot serve twice; e.g. letters A, B, C can spell CAB but not ABBA.
            System.arraycopy(letters, 0, temp, 0, letters.length);
            boolean match = true;
            for (i = 0; i < word.length(); i++) {
                boolean pass = false;
                for (int j = 0; j < temp.length; j++) {
                    if (temp[j] == word.charAt(i)) {
                        pass = true;
                        temp[j] = '0';
                        break;
                    }
                }
                if (!pass) {
                    match = false;
                    break;
                }
            }
            if (match) {
                finished = true;
                return;
            }
        }
        // No match in this bucket: move to the next first letter, and after Z to the next length.
        // The search stops on reaching length letters.length, so with 5 letters only lengths 3 and
        // 4 are scanned.
        letterIndex++;
        if (letterIndex >= 26) {
            letterIndex = 0;
            wordLength++;
            if (wordLength >= letters.length) {
                finished = true;
                running = false;
            }
        }
    }

    /**
     * Must run before the first searchWords, because wordLength starts at 0 and the bucket index
     * wordLength - 3 would be negative.
     */
    public void reset() {
        finished = false;
        running = true;
        letterIndex = 0;
        wordLength = 3;
    }

    public boolean isExhausted() {
        return finished;
    }

    public boolean isWord(String test) {
        // The test must be 3 to 14 characters and begin with an uppercase A to Z, or the bucket
        // index falls out of range; only that one bucket is scanned, word by word.
        String[] candidates = words[test.length() - 3][(int) test.charAt(0) - 65];
        for (String candidate : candidates) {
            if (candidate.equals(test)) {
                return true;
            }
        }
        return false;
    }

    public boolean isRunning() {
        return running;
    }

    public void loadWords(AppStorage storage) {
        // Two passes over the same asset: the first counts words per bucket so each array can be
        // sized exactly, the second fills them.
        int[][] indices = new int[12][26];
        BufferedReader reader = null;
        String line;
        InputStream in = null;
        try {
            in = storage.getAssets().open("data/words.txt");
            reader = new BufferedReader(new InputStreamReader(in));
            line = reader.readLine();
            while (line != null) {
                // Each line must be an uppercase word of 3 to 14 letters to land inside the bucket
                // layout.
                int length = line.length() - 3;
                int first = (int) line.charAt(0) - 65;
                indices[length][first]++;
                line = reader.readLine();
            }
            reader.close();
            in.close();
            reader = null;
            in = null;
            for (int i = 0; i < 12; i++) {
                for (int j = 0; j < 26; j++) {
                    words[i][j] = new String[indices[i][j]];
                    // Counts are zeroed here so the second pass can reuse them as each bucket's
                    // next free index.
                    indices[i][j] = 0;
                }
            }
            int maxWords = 0;
            in = storage.getAssets().open("data/words.txt");
            reader = new BufferedReader(new InputStreamReader(in));
            line = reader.readLine();
            while (line != null) {
                int length = line.length() - 3;
                int first = (int) line.charAt(0) - 65;
                int index = indices[length][first];
                words[length][first][index] = line;
                index++;
                indices[length][first] = index;
                if (index > maxWords) {
                    maxWords = index;
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            // An IOException is rethrown unchecked, so a word list that cannot be read stops the
            // caller.
            throw new RuntimeException("Failed to words file: " + e);
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
                // Ignored.
            }
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                // Ignored.
            }
        }
    }

    public void stop() {
        finished = true;
        running = true;
    }
}
