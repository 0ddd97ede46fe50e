/*
 * Stand-in for RBNB DataTurbine, written for OCT: a small working replacement
 * built from the calls OCT makes, not RBNB's own code.
 */
package com.rbnb.source;

import com.rbnb.sapi.ChannelMap;
import com.rbnb.sapi.Source;

/**
 * The signal generator: a source whose channels c0, c1, ... carry
 * DC offset + amplitude x sin, channel i at 2(i+1) Hz, sampled at 64 Hz and
 * flushed 8 samples (float64) at a time, until its connection closes.
 */
public class rbnbSource {
	protected static final int SAMPLE_RATE = 64;
	protected static final int SAMPLES_PER_FLUSH = 8;

	public rbnbSource() {
	}

	public void setHostname(String _hostname) {
		hostname = _hostname;
	}

	public void setSourceName(String _sourceName) {
		sourceName = _sourceName;
	}

	public void setChannels(int _channels) {
		channels = _channels;
	}

	public void setDCOffset(double _dcOffset) {
		dcOffset = _dcOffset;
	}

	public void setAmplitude(int _amplitude) {
		amplitude = _amplitude;
	}

	public void setDoConnect(boolean _doConnect) {
		doConnect = _doConnect;
	}

	public void setDoStart(boolean _doStart) {
		doStart = _doStart;
	}

	/** Starts generating in its own thread, if set to connect and start (there is no window). */
	public void show() {
		if (!doConnect || !doStart) return;
		Thread generator = new Thread("rbnbSource " + sourceName) {
			public void run() {
				generate();
			}
		};
		generator.setDaemon(true);
		generator.start();
	}

	/** Flushes the signal until the connection fails or closes. */
	protected void generate() {
		Source source = new Source();
		try {
			source.OpenRBNBConnection(hostname, sourceName);
			for (long sample = 0; ; sample += SAMPLES_PER_FLUSH) {
				ChannelMap map = new ChannelMap();
				map.PutTimeAuto("timeofday");
				for (int c = 0; c < channels; c++) {
					double[] data = new double[SAMPLES_PER_FLUSH];
					for (int k = 0; k < data.length; k++) {
						double time = (double) (sample + k) / SAMPLE_RATE;
						data[k] = dcOffset + amplitude * Math.sin(2 * Math.PI * 2 * (c + 1) * time);
					}
					map.PutDataAsFloat64(map.Add("c" + c), data);
				}
				source.Flush(map, true);
				Thread.sleep(1000L * SAMPLES_PER_FLUSH / SAMPLE_RATE);
			}
		} catch (Exception e) {
			System.err.println("rbnbSource " + sourceName + " stopped: " + e.getMessage());
		}
		source.CloseRBNBConnection();
	}

	/**
	 * The example signal: source "Aircraft", 3 channels, offset 50.0,
	 * amplitude 20, on localhost:3333 (or -a host:port).
	 */
	public static void main(String[] _args) {
		rbnbSource source = new rbnbSource();
		source.setHostname(_args.length > 0 && _args[0].startsWith("-a")
			? (_args[0].length() > 2 ? _args[0].substring(2) : _args[1]) : "localhost:3333");
		source.setSourceName("Aircraft");
		source.setChannels(3);
		source.setDCOffset(50.0);
		source.setAmplitude(20);
		source.generate();
	}

	protected String hostname = "localhost:3333";
	protected String sourceName = "rbnbSource";
	protected int channels = 1;
	protected double dcOffset = 0;
	protected int amplitude = 1;
	protected boolean doConnect = false;
	protected boolean doStart = false;
}
