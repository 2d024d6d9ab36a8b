/*
 * Represents one letter tile: randomize draws a weighted random letter, may roll a rare bonus
 * level, and derives the tile's score from the letter and bonus, while setLetter takes a given
 * letter but rolls the bonus and score the same way. Common letters such as E get the widest draw
 * ranges and the lowest points, and rare ones such as Q and Z the narrowest and the highest.
 */
package com.lorlezo.wordtris.game;

import com.lorlezo.wordtris.util.RandomUtil;

public class Tile {

    public char letter;
    public float positionX;
    public float positionY;
    public int score;
    public int bonus;
    public int slot;
    public boolean active;

    /**
     * Maps one draw from RandomUtil.nextInt(98) onto back-to-back ranges whose widths are the
     * letter weights, e.g. 0–11 gives E (width 12) and 12–20 gives A (width 9); single values 93
     * to 96 give K, J, X and Q, and any value matched by no range falls through to Z.
     */
    private void assignLetter() {
        int randomValue = RandomUtil.nextInt(98);
        if (randomValue >= 0 && randomValue < 12) {
            letter = 'E';
        } else if (randomValue >= 12 && randomValue < 21) {
            letter = 'A';
        } else if (randomValue >= 21 && randomValue < 30) {
            letter = 'I';
        } else if (randomValue >= 30 && randomValue < 38) {
            letter = 'O';
        } else if (randomValue >= 38 && randomValue < 44) {
            letter = 'N';
        } else if (randomValue >= 44 && randomValue < 50) {
            letter = 'R';
        } else if (randomValue >= 50 && randomValue < 56) {
            letter = 'T';
        } else if (randomValue >= 56 && randomValue < 60) {
            letter = 'L';
        } else if (randomValue >= 60 && randomValue < 64) {
            letter = 'S';
        } else if (randomValue >= 64 && randomValue < 68) {
            letter = 'U';
        } else if (randomValue >= 68 && randomValue < 72) {
            letter = 'D';
        } else if (randomValue >= 72 && randomValue < 75) {
            letter = 'G';
        } else if (randomValue >= 75 && randomValue < 77) {
            letter = 'B';
        } else if (randomValue >= 77 && randomValue < 79) {
            letter = 'C';
        } else if (randomValue >= 79 && randomValue < 81) {
            letter = 'M';
        } else if (randomValue >= 81 && randomValue < 83) {
            letter = 'P';
        } else if (randomValue >= 83 && randomValue < 85) {
            letter = 'F';
        } else if (randomValue >= 85 && randomValue < 87) {
            letter = 'H';
        } else if (randomValue >= 87 && randomValue < 89) {
            letter = 'V';
        } else if (randomValue >= 89 && randomValue < 91) {
            letter = 'W';
        } else if (randomValue >= 91 && randomValue < 93) {
            letter = 'Y';
        } else if (randomValue == 93) {
            letter = 'K';
        } else if (randomValue == 94) {
            letter = 'J';
        } else if (randomValue == 95) {
            letter = 'X';
        } else if (randomValue == 96) {
            letter = 'Q';
        } else {
            letter = 'Z';
        }
    }

    /**
     * Base points come from the letter, with any letter not listed, including Q and Z, worth 10;
     * bonus 1 doubles and bonus 2 triples them, e.g. K with bonus 2 scores 5 × 3 = 15. Bonus
     * levels 3 and 4 leave the score as the base here. The letter and bonus must both be set
     * before this runs.
     */
    private void computeScore() {
        switch (letter) {
            case 'A':
            case 'E':
            case 'R':
            case 'O':
            case 'I':
            case 'S':
            case 'L':
            case 'N':
            case 'T':
            case 'U':
                score = 1;
                break;
            case 'D':
            case 'G':
                score = 2;
                break;
            case 'B':
            case 'C':
            case 'M':
            case 'P':
                score = 3;
                break;
            case 'F':
            case 'W':
            case 'Y':
            case 'H':
            case 'V':
                score = 4;
                break;
            case 'K':
                score = 5;
                break;
            case 'J':
            case 'X':
                score = 8;
                break;
            default:
                score = 10;
                break;
        }
        if (bonus == 1) {
            score *= 2;
        } else if (bonus == 2) {
            score *= 3;
        }
    }

    public void randomize() {
        // A bonus is rolled only when this first draw is 0; the second draw then gives level 4 for
        // 0, 3 for 1–10, 2 for 11–25 and 1 for anything else.
        int randomValue = RandomUtil.nextInt(20);
        bonus = 0;
        if (randomValue == 0) {
            randomValue = RandomUtil.nextInt(100);
            if (randomValue == 0) {
                bonus = 4;
            } else if (randomValue > 0 && randomValue <= 10) {
                bonus = 3;
            } else if (randomValue > 10 && randomValue <= 25) {
                bonus = 2;
            } else {
                bonus = 1;
            }
        }
        // Slot is set back to -1 before the letter is drawn, and the letter is drawn before
        // computeScore, which reads it.
        this.slot = -1;
        assignLetter();
        computeScore();
        active = true;
    }

    /**
     * Uses the given letter instead of drawing one, rerolls the bonus with the same odds as
     * randomize, and leaves slot and active as they were.
     */
    public void setLetter(char letter) {
        this.letter = letter;
        bonus = 0;
        int randomValue = RandomUtil.nextInt(20);
        if (randomValue == 0) {
            randomValue = RandomUtil.nextInt(100);
            if (randomValue == 0) {
                bonus = 4;
            } else if (randomValue > 0 && randomValue <= 10) {
                bonus = 3;
            } else if (randomValue > 10 && randomValue <= 25) {
                bonus = 2;
            } else {
                bonus = 1;
            }
        }
        computeScore();
    }

}
