/*
 * Maps a span of 16-bit samples to a loudness in 0..1: root of summed squares over count, log10
 * divided by three, capped, squared.
 */
package com.nortaren.recording;

public class AudioLevel {
	public static double get(short[] rawData, int offset, int numSamples) {
		double sumOfSquares = 0.0;
		for (int i = offset; i<offset+numSamples; i++) {
			sumOfSquares += rawData[i]*rawData[i];
		}
		double level = Math.sqrt(sumOfSquares)/numSamples;
		level = Math.log10(Math.max(1.0, level))/3.0;
		level = Math.min(1.0, level);
		return Math.pow(level, 2);
	}
}
