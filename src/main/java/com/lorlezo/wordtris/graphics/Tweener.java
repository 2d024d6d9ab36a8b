package com.lorlezo.wordtris.graphics;

public class Tweener {
	public float red, green, blue, progress;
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
	 * With fadeIn set, progress starts at 1 and runs downward; for example frames=15 gives a step
	 * of -1/15 per frame, taking 15 steps.
	 */
	public void reset(float red, float green, float blue, float frames, boolean fadeIn) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.progress = fadeIn ? 1 : 0;
		speed = 1;
		speed /= frames;
		speed *= (fadeIn ? -1 : 1);
		finished = false;
	}
}
