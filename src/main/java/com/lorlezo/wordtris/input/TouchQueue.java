/*
 * Collects touch events and gives the consumer one merged event. drain empties the list and
 * returns a copy of the most recently pushed event, so earlier events are discarded, or an event
 * at -500, -500 when nothing was pushed. push and drain are synchronized on the queue.
 */
package com.lorlezo.wordtris.input;

import java.util.ArrayList;
import java.util.List;

public class TouchQueue {
	private final List<TouchEvent> events;
	private boolean held;
	
	public TouchQueue () {
		events = new ArrayList<TouchEvent>();
	}
	
	public synchronized void push (TouchEvent event) {
		events.add(event);
	}
	
	public synchronized TouchEvent drain () {
		TouchEvent event = new TouchEvent();
		event.x = event.y = -500;
		while (events.isEmpty() == false) {
			TouchEvent e = events.remove(0);
			event.x = e.x;
			event.y = e.y;
			event.held = e.held;
			event.dragX = e.dragX;
			event.dragY = e.dragY;
		}
		return event;
	}
	
	public boolean isHeld() {
		return held;
	}
	
	public void setHeld(boolean held) {
		this.held = held;
	}
}
