/*
 * Clamps a sprite movement's elapsed fraction to between 0 and 1: 1.3 gives 1, -0.2 gives 0.
 */
package com.branevia.neptunecontrol;

/**
 * Timing curve of a sprite movement: turns the elapsed fraction of the movement into how far
 * along it the sprite is.
 */
public class Movement {
	/**
	 * Type 0 moves at a constant rate; the fraction is held between 0 and 1.
	 */
	public static float getPosition(float position, int type) {
		return Math.max(0, Math.min(1, position));
	}
}
