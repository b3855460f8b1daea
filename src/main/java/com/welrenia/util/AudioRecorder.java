package com.welrenia.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone as raw PCM (16 kHz, mono, 16 bit) into rawPath; convert() then writes the
 * take as a playable file at the second path (the PCM in a WAV container, which MediaPlayer
 * recognises by its content whatever the file is called).
 * The int arguments choose files: 1 the raw take, 2 the converted file, 3 both.
 */
public class AudioRecorder {

	public static final int RAW = 1;
	public static final int CONVERTED = 2;
	public static final int ALL = 3;

	private static final String TAG = AudioRecorder.class.getSimpleName();
	private static final int SAMPLE_RATE = 16000;
	private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	private static final long BYTES_PER_SECOND = SAMPLE_RATE * 2;

	private final String rawPath;
	private final String convertedPath;

	private AudioRecord audioRecord = null;
	private Thread recordThread = null;
	private volatile boolean recording = false;

	/** context is not needed for recording and may be null. */
	public AudioRecorder(Context context, String rawPath, String convertedPath) {
		this.rawPath = rawPath;
		this.convertedPath = convertedPath;
	}

	/** Starts recording into the raw file, replacing an earlier take. */
	public synchronized void start() {
		if (recording) {
			return;
		}
		final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), 4096);
		releaseRecord();
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
			audioRecord.startRecording();
		} catch (RuntimeException e) {
			// No microphone or no permission: nothing is recorded, and convert gives no file.
			LogUtil.warnWithThrowable(TAG, "cannot record", e);
			releaseRecord();
			return;
		}
		new File(rawPath).getAbsoluteFile().getParentFile().mkdirs();
		recording = true;
		final AudioRecord record = audioRecord;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				OutputStream out = null;
				long startNanos = System.nanoTime();
				long written = 0;
				try {
					out = new BufferedOutputStream(new FileOutputStream(rawPath));
					while (recording) {
						// A take never holds more audio than the time it lasted (a device's read
						// waits for the samples; a source that answers at once is paced here).
						if (written > (System.nanoTime() - startNanos) / 1000000L * BYTES_PER_SECOND / 1000) {
							Thread.sleep(10);
							continue;
						}
						int count = record.read(buffer, 0, buffer.length);
						if (count > 0) {
							out.write(buffer, 0, count);
							written += count;
						} else if (count < 0) {
							break;
						}
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (IOException e) {
					LogUtil.warnWithThrowable(TAG, "cannot write " + rawPath, e);
				} finally {
					close(out);
				}
			}
		}, TAG);
		recordThread.start();
	}

	/** Stops recording and waits until the raw file is complete. */
	public synchronized void stop() {
		if (!recording) {
			return;
		}
		recording = false;
		try {
			audioRecord.stop();
		} catch (IllegalStateException e) {
			LogUtil.warnThrowable(TAG, e);
		}
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recordThread = null;
	}

	/**
	 * Frees the microphone, stopping a take still running. With RAW the raw file stays for
	 * convert(); with CONVERTED or ALL the recorder is done, so its raw take is deleted too.
	 */
	public void release(int which) {
		stop();
		releaseRecord();
		if ((which & CONVERTED) != 0) {
			deleteFile(RAW);
		}
	}

	/** Writes the raw take as a WAV file at the converted path. Blocks; nothing when there is no take. */
	public void convert() {
		File raw = new File(rawPath);
		if (!raw.exists() || raw.length() == 0) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(raw));
			out = new BufferedOutputStream(new FileOutputStream(convertedPath));
			writeWavHeader(out, raw.length());
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			LogUtil.warnWithThrowable(TAG, "cannot convert " + rawPath, e);
			close(out);
			out = null;
			new File(convertedPath).delete();
		} finally {
			close(in);
			close(out);
		}
	}

	/** The path of the raw take (1) or of the converted file (2); null when that file does not exist. */
	public String getFilePath(int which) {
		String path = which == RAW ? rawPath : convertedPath;
		return new File(path).exists() ? path : null;
	}

	/** Deletes the raw take (1), the converted file (2) or both (3). */
	public void deleteFile(int which) {
		if ((which & RAW) != 0) {
			new File(rawPath).delete();
		}
		if ((which & CONVERTED) != 0) {
			new File(convertedPath).delete();
		}
	}

	/** Ends the recorder once its files are no longer needed: frees it and deletes the chosen files. */
	public void cleanUp(int which) {
		release(RAW);
		deleteFile(which);
	}

	private synchronized void releaseRecord() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	/** 44-byte RIFF/WAVE header for dataLength bytes of this recorder's PCM. */
	private static void writeWavHeader(OutputStream out, long dataLength) throws IOException {
		int channels = 1;
		int bitsPerSample = 16;
		long byteRate = BYTES_PER_SECOND;
		out.write(new byte[] { 'R', 'I', 'F', 'F' });
		writeInt(out, 36 + dataLength);
		out.write(new byte[] { 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ' });
		writeInt(out, 16);
		writeShort(out, 1);
		writeShort(out, channels);
		writeInt(out, SAMPLE_RATE);
		writeInt(out, byteRate);
		writeShort(out, channels * bitsPerSample / 8);
		writeShort(out, bitsPerSample);
		out.write(new byte[] { 'd', 'a', 't', 'a' });
		writeInt(out, dataLength);
	}

	private static void writeInt(OutputStream out, long value) throws IOException {
		out.write((int) (value & 0xff));
		out.write((int) ((value >> 8) & 0xff));
		out.write((int) ((value >> 16) & 0xff));
		out.write((int) ((value >> 24) & 0xff));
	}

	private static void writeShort(OutputStream out, int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
