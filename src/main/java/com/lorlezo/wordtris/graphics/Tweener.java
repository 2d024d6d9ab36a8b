package com.lorlezo.wordtris.graphics;

public class Tweener {
	public float start, target, offset, progress;
	private float speed;
	private boolean finished;
	
	public Tweener () {
	
	}
	
	public void step () {
		progress += speed;
		// Progress is clamped to 0..1 and finishes at whichever end it is heading towards.
		if (speed < 0 && progress < 0) {
			progress = 0;
			finished = true;
		}
		else if (speed > 0 && progress > 1) {
			progress = 1;
			finished = true;
		}
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * The up flag starts at 1 and runs downward; for example frames=15 gives a step of -1/15 per
	 * frame, taking 15 steps.
	 */
	public void reset(float start, float target, float offset, float frames, boolean up) {
		this.start = start;
		this.target = target;
		this.offset = offset;
		this.progress = up ? 1 : 0;
		speed = 1;
		speed /= frames;
		speed *= (up ? -1 : 1);
		finished = false;
	}
}
