/*
 * Pairs each PCM bit depth with its bytes per sample and its Android encoding constant, which lets
 * sizes be computed from sample counts. For example, one second of 16 kHz mono 16-bit audio is
 * 16000 × 2 = 32000 bytes.
 */
package dradelor.sdk.support.record.pcm;

import android.media.AudioFormat;

public enum PcmBitDepth {
	PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),
	PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);

	private int bytesPerSample;
	private int encoding;

	PcmBitDepth(int bytesPerSample, int encoding) {
		this.bytesPerSample = bytesPerSample;
		this.encoding = encoding;
	}

	public int getEncoding() {
		return encoding;
	}

	public int getBytesPerSample() {
		return bytesPerSample;
	}
}
