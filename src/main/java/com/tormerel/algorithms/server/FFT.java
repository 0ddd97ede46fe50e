package com.tormerel.algorithms.server;

import com.rbnb.sapi.SAPIException;

/**
 * Magnitude spectrum of the latest BlockSize samples of one numeric input,
 * recomputed as data arrives: output "spectrum" holds BlockSize/2+1 amplitudes
 * (bin k at k x sample rate / BlockSize; bin 0 is the mean, a sine centred on
 * a bin shows its amplitude there).
 */
public class FFT extends AbstractAlgorithm {
	public FFT() {
		super(new String[] {"input"}, new String[] {"spectrum"});
		put("BlockSize", "64", "number of latest input samples per spectrum (a power of 2)");
	}

	protected boolean setParameter(String _key, String _value) {
		if (_key.equals("BlockSize") && blockSize(_value) < 0) return false;
		return super.setParameter(_key, _value);
	}

	protected void begin() {
		block = new double[blockSize(properties.get("BlockSize").toString())];
		count = 0;
	}

	protected void update() throws SAPIException {
		if (inputs.elementAt(0).equals("NULL")) {
			writeStatus("no data: input not connected");
			return;
		}
		double[] samples = readNewFloat64(0);
		if (samples.length == 0) {
			if (count < block.length) writeStatus("no data: " + count + " of " + block.length + " samples from " + inputs.elementAt(0));
			return;
		}
		// keep the latest block.length samples, oldest first
		int keep = Math.max(0, block.length - samples.length);
		System.arraycopy(block, block.length - keep, block, 0, keep);
		System.arraycopy(samples, samples.length - (block.length - keep), block, keep, block.length - keep);
		count = Math.min(block.length, count + samples.length);
		if (count < block.length) {
			writeStatus("no data: " + count + " of " + block.length + " samples from " + inputs.elementAt(0));
			return;
		}
		write(outputs.elementAt(0).toString(), magnitudeSpectrum(block));
		writeStatus("ok: spectrum of the latest " + block.length + " samples of " + inputs.elementAt(0));
	}

	/** @return the block size a String gives, -1 if it is not a power of 2 of at least 2 */
	protected static int blockSize(String _value) {
		try {
			int n = Integer.parseInt(_value.trim());
			return (n >= 2 && (n & (n - 1)) == 0 ? n : -1);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Radix-2 FFT of _samples (length a power of 2); returns the one-sided amplitudes. */
	protected static double[] magnitudeSpectrum(double[] _samples) {
		int n = _samples.length;
		double[] re = (double[]) _samples.clone();
		double[] im = new double[n];
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1) j ^= bit;
			j ^= bit;
			if (i < j) {
				double swap = re[i];
				re[i] = re[j];
				re[j] = swap;
			}
		}
		for (int length = 2; length <= n; length <<= 1) {
			double angle = -2 * Math.PI / length;
			for (int i = 0; i < n; i += length) {
				for (int k = 0; k < length / 2; k++) {
					double wr = Math.cos(angle * k);
					double wi = Math.sin(angle * k);
					int a = i + k;
					int b = a + length / 2;
					double xr = re[b] * wr - im[b] * wi;
					double xi = re[b] * wi + im[b] * wr;
					re[b] = re[a] - xr;
					im[b] = im[a] - xi;
					re[a] += xr;
					im[a] += xi;
				}
			}
		}
		double[] magnitude = new double[n / 2 + 1];
		for (int k = 0; k <= n / 2; k++) {
			magnitude[k] = Math.hypot(re[k], im[k]) / n * (k == 0 || k == n / 2 ? 1 : 2);
		}
		return magnitude;
	}

	protected double[] block;
	protected int count;
}
