/*
 * Makes light random colours from one shared Random.
 */
package com.obrifen.atm.util;

import android.graphics.Color;

import java.util.Random;

public class RandomUtil {

	private static final Random random = new Random();

	/**
	 * A random colour mixed half with white, so always a light (pastel) one.
	 */
	public static int randomPastelColor() {
		// Each channel is (n + 255) / 2 with n in 0..255, so n = 0 gives 127 and n = 255 gives
		// 255.
		return Color.rgb((random.nextInt(256) + 255) / 2, (random.nextInt(256) + 255) / 2,
				(random.nextInt(256) + 255) / 2);
	}
}
