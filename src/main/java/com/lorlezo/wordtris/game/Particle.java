/*
 * Simulates one falling particle: reset places it with a start delay, then each update, once the
 * delay has run out, speeds it downward, shifts it by its sideways drift, turns its spin, and
 * kills it once y passes 800.
 */
package com.lorlezo.wordtris.game;

public class Particle {
    public int kind;
    public double positionX;
    public double positionY;
    private double drift;
    private double velocity;
    private int ticks;
    public boolean alive;
    public float spin;

    public void update() {
        // Ticks hold the delay from reset; movement starts only after it reaches zero, where it is
        // then held.
        ticks--;
        if (ticks <= 0) {
            ticks = 0;
            // Speed grows 0.66 per update up to 12, so from a start of 0 it hits the cap on the
            // 19th moving update.
            velocity += 0.66;
            if (velocity >= 12) {
                velocity = 12;
            }
            // Spin turns with drift's sign and faster with its size, e.g. drift -2.5 turns 5 per
            // update; a drift of exactly 0 leaves spin unchanged.
            if (drift < -3) {
                this.spin -= 6;
            } else if (drift < -2) {
                this.spin -= 5;
            } else if (drift < -1) {
                this.spin -= 4;
            } else if (drift < 0) {
                this.spin -= 3;
            } else if (drift > 3) {
                this.spin += 6;
            } else if (drift > 2) {
                this.spin += 5;
            } else if (drift > 1) {
                this.spin += 4;
            } else if (drift > 0) {
                this.spin += 3;
            }
            positionX += drift;
            positionY += velocity;
            if (positionY > 800) {
                this.alive = false;
            }
        }
    }

    public void reset(int kind, float x, float y, float drift, float velocity, int delay) {
        this.kind = kind;
        this.positionX = x;
        this.positionY = y;
        this.drift = drift;
        this.velocity = velocity;
        this.ticks = delay;
        this.alive = true;
        this.spin = 0;
    }

}
