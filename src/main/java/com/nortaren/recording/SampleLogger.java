/*
 * Records mono 16-bit samples at 8000 Hz into a WAV file on a worker thread. The constructor names
 * the file from the current time and writes a 44-byte header with zero data length. pushSamples
 * and cancel enqueue requests that run() takes one at a time. Each block is appended, then both
 * length fields in the header are rewritten, so the file stays playable after any block. When the
 * loop ends, the listener gets the file.
 */
package com.nortaren.recording;

import android.os.Bundle;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class SampleLogger extends BlockingQueueThread {
	private static final int SAMPLE_RATE_IN_HZ = 8000;
	private static final short BIT_PER_SAMPLE = 16;

	private static final short NUM_CHANNELS = 1;
	private static final int BLOCK_ALIGN = (BIT_PER_SAMPLE / Byte.SIZE) * NUM_CHANNELS;
	private static final int BYTES_PER_SECOND = SAMPLE_RATE_IN_HZ * BLOCK_ALIGN;
	private static final byte PCM_FORMAT = 0x1;
	private static final byte BYTE_PER_SAMPLE = BIT_PER_SAMPLE / Byte.SIZE;
	private static final String SAMPLE_FILE_EXT = ".wav";
	private static final String DATE_FORMAT_STRING = "yyyy-MM-dd'_'HH'h'mm'm'ss's'_z";
	private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING, Locale.US);
	/**
	 * Byte offset of ChunkSize, which counts everything after its own first 8 bytes.
	 */
	private static final int CHUNKSIZE_OFFSET = 0x0000004;
	private static final String PARAM_CODE = "code";
	private static final String PARAM_SAMPLES = "samples";
	/**
	 * Byte offset 40 of Subchunk2Size, the last header field; sample data starts at 44.
	 */
	private static final int SUBCHUNK2SIZE_OFFSET = 0x0000028;

	public interface OnCompletionListener {
		void onCompletion(File file);
	};

	private OnCompletionListener completionListener;
	private File outputFile = null;
	/**
	 * Bytes of sample data written so far, read and changed only on the worker thread.
	 */
	private long size = 0;

	private enum ParamCode implements Serializable {
		add_samples, cancel,
	}

	public SampleLogger(File subDir) throws IOException {
		super("SampleLogger");

		// Keeps only letters, digits, dots, underscores and hyphens, so a zone such as GMT+01:00
		// becomes GMT0100 in the file name.
		String date = DATE_FORMAT.format(new Date()).replaceAll("[^a-zA-Z0-9._\\-]","");
		outputFile = new File(subDir, date + SAMPLE_FILE_EXT);

		// Opening without append replaces a same-named file; an IOException reaches the caller.
		writeWavHeader(outputFile);
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	public void pushSamples(short[] data) {
		// Copied so the caller may refill its buffer while this block still waits in the queue.
		short[] copyOfSamples = Arrays.copyOf(data, data.length);

		Bundle params = new Bundle();
		params.putSerializable(PARAM_CODE, ParamCode.add_samples);
		params.putShortArray(PARAM_SAMPLES, copyOfSamples);

		getQueue().offer(params);
	}

	/**
	 * Queued behind any pending samples, so those are written before the loop stops.
	 */
	public void cancel() {
		Bundle params = new Bundle();
		params.putSerializable(PARAM_CODE, ParamCode.cancel);
		getQueue().offer(params);
	}

	/**
	 * Starts with no observer, so sendMessage posts nothing.
	 */
	@Override
	public void start() {
		super.start(null);
	}

	@Override
	public void run() {
		super.run();
		while (!isCancelled()) {
			Bundle params;
			try {
				params = getQueue().take();
			} catch (InterruptedException e) {
				break;
			}

			// A cancelled flag set elsewhere during the wait wins, and the request just taken is
			// dropped.
			if (isCancelled()) {
				break;
			}

			ParamCode code = (ParamCode) params.getSerializable(PARAM_CODE);
			if (code != null) {
				switch (code) {
				case add_samples:
					short[] shortData = params.getShortArray(PARAM_SAMPLES);
					if (shortData != null) {
						// The running byte total is raised before appending so the patched header
						// counts the new block too; a block that is not saved is taken off again.
						size += shortData.length * BYTE_PER_SAMPLE;
						if (!saveSamples(shortData)) {
							size -= shortData.length * BYTE_PER_SAMPLE;
						}
					}
					break;
				case cancel:
					setCancelled(true);
					break;
				default:
					Log.e(getName(), "Unknown message in queue.");
				}
			}
		}
		// Called on the worker thread after a cancel or an interrupt alike, with whatever was
		// written.
		if (completionListener != null) completionListener.onCompletion(outputFile);
	}

	/**
	 * An unwritable file reports failure, so run() takes the block back out of size.
	 */
	private boolean saveSamples(short[] data) {
		if (outputFile.canWrite()) {
			return save(outputFile, data, size);
		} else {
			Log.e(getClass().getName(), "can't write to sdcard");
			return false;
		}
	}

	private static void writeWavHeader(File outFile) throws IOException {
		FileOutputStream fos = new FileOutputStream(outFile);
		DataOutputStream dos = null;
		dos = new DataOutputStream(new BufferedOutputStream(fos));
		try {
			// Multi-byte fields are little-endian; e.g. the 8000 Hz rate becomes 0x40, 0x1F, 0x00,
			// 0x00.
			dos.write(new byte[] {
			0x52, 0x49, 0x46, 0x46, //ChunkId
			0x24, 0x00, 0x00, 0x00, //ChunkSize
			0x57, 0x41, 0x56, 0x45, //Format
			0x66, 0x6d, 0x74, 0x20, //Subchunk1Id
			0x10, 0x00, 0x00, 0x00, //Subchunk1Size 
			0x01, 0x00,             //AudioFormat
			0x01, 0x00,             //NumChannels
			(byte) (SAMPLE_RATE_IN_HZ & 0xFF), (byte) ((SAMPLE_RATE_IN_HZ >> 8) & 0xFF), 
			(byte) ((SAMPLE_RATE_IN_HZ >> 16) & 0xFF), (byte) ((SAMPLE_RATE_IN_HZ >> 24) & 0xFF),   //SampleRate	
			(byte) (BYTES_PER_SECOND & 0xFF), (byte) ((BYTES_PER_SECOND >> 8) & 0xFF),	
			(byte) ((BYTES_PER_SECOND >> 16) & 0xFF), (byte) ((BYTES_PER_SECOND >> 24) & 0xFF),   //ByteRate
			0x02, 0x00,             //BlockAlign
			0x10, 0x00,             //BitsPerSample
			0x64, 0x61, 0x74, 0x61, //Subchunk2Id
			0x00, 0x00, 0x00, 0x00, //Subchunk2Size
			});
		} finally {
			dos.close();
		}
	}

	/**
	 * size is the running total to store in the header, already including this block; true only if
	 * both append and patch succeed.
	 */
	private static boolean save(File dFile, short[] data, long size) {
		DataOutputStream ds = null;
		boolean success = false;
		try {
			ds = new DataOutputStream(new FileOutputStream(dFile, true));
			ds.write(shortToByteArray(data));
			success = true;
		} catch (IOException e) {
			Log.e(SampleLogger.class.getName(), "can't write samples file", e);
			success = false;
		} finally {
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
				}
			}
		}

		if (success) {
			RandomAccessFile rand = null;

			try {
				rand = new RandomAccessFile(dFile, "rw");
				// Only the low 32 bits of size fit the four-byte field.
				rand.seek(SUBCHUNK2SIZE_OFFSET);
				byte[] bytes = {
						(byte) (size & 0xFF), (byte) ((size >> 8) & 0xFF), 
						(byte) ((size >> 16) & 0xFF), (byte) ((size >> 24) & 0xFF)   //subchunk2Size	
				};
				rand.write(bytes, 0, bytes.length);
				// ChunkSize is the data plus the 36 header bytes after that field; e.g. 320 data
				// bytes give 356.
				long chunkSize = size + SUBCHUNK2SIZE_OFFSET - 4;
				bytes[0] = (byte) (chunkSize & 0xFF);
				bytes[1] = (byte) ((chunkSize >> 8) & 0xFF);
				bytes[2] = (byte) ((chunkSize >> 16) & 0xFF);
				bytes[3] = (byte) ((chunkSize >> 24) & 0xFF);

				rand.seek(CHUNKSIZE_OFFSET);
				rand.write(bytes, 0, bytes.length);
			} catch (IOException e) {
				Log.e(SampleLogger.class.getName(), "can't write samples file", e);
				success = false;
			} finally {
				if (rand != null) {
					try {
						rand.close();
					} catch (IOException e) { }
				}
			}
		}

		return success;
	}

	private static byte[] shortToByteArray(short[] data) {
		ByteBuffer dst = ByteBuffer.allocate(data.length * BYTE_PER_SAMPLE);
		// ByteBuffer starts big-endian; WAV wants little-endian, so 0x1234 is stored as 0x34,
		// 0x12.
		dst.order(ByteOrder.LITTLE_ENDIAN);
		for (short element : data) {
			dst.putShort(element);
		}

		return dst.array(); 
	}
}
