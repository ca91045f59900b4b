package com.nortaren.recording;

public class AudioLevel {
	public static double get(short[] rawData, int offset, int numSamples) {
		double avg = 0.0;
		for (int i = offset; i<offset+numSamples; i++) {
			avg += rawData[i]*rawData[i];
		}
		// Root of the summed squares divided by the count, then log10/3 maps amplitudes 1–1000
		// onto 0–1 and squares it; 100 gives 0.444.
		double A = Math.sqrt(avg)/numSamples;
		A = Math.log10(Math.max(1.0, A))/3.0;
		A = Math.min(1.0, A);
		return Math.pow(A, 2);
	}
}
