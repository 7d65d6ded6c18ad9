package com.video.anivideo.collagephoto;

import android.view.MotionEvent;

/**
 * Keeps the current and previous position of up to maxPointers touches, indexed by pointer id; a
 * null slot means that pointer is not down.
 */
public class PointerTracker 
{
	private final Vector2D[] currentPoints;
	private final Vector2D[] previousPoints;
 
	private final int maxPointers;
 
	/**
	 * Pointer ids at or above maxPointers index past the arrays and throw.
	 */
	public PointerTracker(final int maxPointers) {
 
		// create arrays for storing current and previous points for all
		// pointers (finger on the screen or mouse cursor)
		currentPoints  = new Vector2D[maxPointers];
		previousPoints = new Vector2D[maxPointers];
		this.maxPointers = maxPointers;
	}
 
	/**
	 * @param first
	 * @param second
	 * @return the delta vector from one vector to another
	 */
	private static Vector2D differenceOf(Vector2D first, Vector2D second) {
		// Returns second minus first, the vector from first to second.
		if (first == null || second == null) {
			throw new RuntimeException("can't do this on nulls");
		}
		return Vector2D.subtract(second, first);
	}
 
	/**
	 * Counts the pointers whose current slot is filled.
	 */
	public int countActivePointers() {
		int count = 0;
		for (Vector2D vector2d : currentPoints) {
			if (vector2d != null) {
				count++;
			}
		}
		return count;
	}
 
	public Vector2D getCurrentPoint(int pointerIndex) {
		if (currentPoints[pointerIndex] != null) {
			return currentPoints[pointerIndex];
		}
		return new Vector2D();
	}
 
	/**
	 * Uses previous points when both exist, otherwise current ones; if a current point is missing,
	 * differenceOf throws.
	 */
	public Vector2D getDeltaBetween(int pointerIndexOne, int pointerIndexTwo) {
		Vector2D pointOne, pointTwo;
		if (null == previousPoints[pointerIndexOne]
				|| null == previousPoints[pointerIndexTwo]) {
			// if we don't have past points for both fingers, we have no delta
			// so we use the current points
			pointOne = currentPoints[pointerIndexOne];
			pointTwo = currentPoints[pointerIndexTwo];
		} else {
			// if we DO have past points, great. use those
			pointOne = previousPoints[pointerIndexOne];
			pointTwo = previousPoints[pointerIndexTwo];
		}
		// get the delta and return it
		return differenceOf(pointOne, pointTwo);
	}
 
	/**
	 * Updates tracked points from one event; a lift clears the pointer named by the action index's
	 * pointer id, every other event refreshes each pointer present.
	 */
	public void updatePointers(final MotionEvent event) {
 
		// if we've taken away one of the pointers, we will receive an up
		// event.
 
		// the action itself is in the low 8 bits of the action value; the
		// pointer index sits in the bits above them.
		final int upEvent = MotionEvent.ACTION_POINTER_UP;
		final boolean isUpEvent = (event.getAction() & 0xff) == upEvent;
 
		if (isUpEvent || (event.getAction() & 0xff) == MotionEvent.ACTION_UP) {
 
			// if a pointer went up, kill it! Slots are kept by pointer id, so the action index is
			// turned into the id of the pointer that went up.
			final int pointerIndex = event.getPointerId(event.getAction() >>
							MotionEvent.ACTION_POINTER_ID_SHIFT);
			currentPoints[pointerIndex] = null;
			previousPoints[pointerIndex] = null;
		}
 
		// handle all the pointers
		else {
			// go through all the pointers
			for (int i = 0; i < maxPointers; i++) {
				if (i < event.getPointerCount()) {
					final int pointerIndex 	= event.getPointerId(i);
					final float x 			= event.getX(i);
					final float y 			= event.getY(i);
					final Vector2D newPoint = new Vector2D(x, y);
 
					if (currentPoints[pointerIndex] == null) {
						currentPoints[pointerIndex] = newPoint;
					}
					else {
						if (previousPoints[pointerIndex] != null) { 
							// Previous takes the old current point before current is replaced, so
							// movement is the last step only.
							previousPoints[pointerIndex].copyFrom(currentPoints[pointerIndex]);
						}
						else {
							previousPoints[pointerIndex] = new Vector2D(newPoint);
						}
						Vector2D deltaMovement = Vector2D.subtract(currentPoints[pointerIndex], newPoint);
						// only moves shorter than the wiggle room are taken over,
						// larger jumps are ignored
						float wiggleRoom = 64f;
						// Steps of 64 pixels or more move nothing: e.g. after a jump of 100 both
						// points start again from the new position, so tracking goes on from there.
						if (deltaMovement.length() < wiggleRoom) {
							currentPoints[pointerIndex].copyFrom(newPoint);
						} else {
							previousPoints[pointerIndex].copyFrom(newPoint);
							currentPoints[pointerIndex].copyFrom(newPoint);
						}
					}
				}
				else if (event.findPointerIndex(i) == -1) {
					// Slots beyond the event's pointer count are cleared, unless their id is still
					// one of the event's pointers.
					previousPoints[i] = currentPoints[i] = null;
				}
			}
		}
	}
	
	public Vector2D getPreviousPoint(int pointerIndex) {
		if (null != previousPoints[pointerIndex]) {
			return previousPoints[pointerIndex];
		}
		return new Vector2D();
	}
	
	public Vector2D getCurrentDelta(int pointerIndex1, int pointerIndex2) {
		return differenceOf(currentPoints[pointerIndex1], currentPoints[pointerIndex2]);
	}
	
	public boolean isPointerDown(int pointerIndex) {
		return null != currentPoints[pointerIndex];
	}
	
	/**
	 * Returns current minus previous, or a zero vector when the pointer is up or has no previous
	 * point.
	 */
	public Vector2D getMovement(int pointerIndex) {
		if (isPointerDown(pointerIndex)) {
			// get the previous point, defaulting to the current point
			// (computing the current point movement will return a zero vector)
			Vector2D previous = (previousPoints[pointerIndex] != null ?
					previousPoints[pointerIndex] : currentPoints[pointerIndex]);
			return Vector2D.subtract(currentPoints[pointerIndex], previous);
		}
		return new Vector2D();
	}
}
