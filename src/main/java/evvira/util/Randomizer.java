/*
 * Returns random orderings of 0..n-1 drawn from one shared Random.
 */
package evvira.util;

import java.util.Random;

/**
 * 乱数ユーティリティ
 */
public class Randomizer {
	private static final Random random = new Random();

	/**
	 * 0..n-1 を並べ替えた配列を返す。
	 */
	public static int[] shuffle(int n) {
		int[] result = new int[n];
		for (int i = 0; i < n; i++) {
			result[i] = i;
		}
		for (int i = n - 1; i > 0; i--) {
			// Fisher–Yates: position i swaps with a random index in 0..i. For n=3, index 2 first
			// swaps with 0, 1 or 2, then index 1 swaps with 0 or 1.
			int j = random.nextInt(i + 1);
			int tmp = result[i];
			result[i] = result[j];
			result[j] = tmp;
		}
		return result;
	}
}
