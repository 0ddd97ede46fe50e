package com.tormerel.algorithms.server;

import com.rbnb.sapi.SAPIException;

import java.util.Hashtable;

/**
 * Stands for a composite node: its nInputs inputs are the status channels of
 * the node's algorithms, its output "status" their combined status ("ok" when
 * every input is ok).
 */
public class Subsystem extends AbstractAlgorithm {
	public Subsystem() {
		super(new String[0], new String[] {"status"});
		put("nInputs", "0", "number of inputs: the status channels of the subsystem's algorithms");
	}

	/**
	 * Resizes the inputs to nInputs first; the table is then taken as sent if
	 * its channel Vectors have that size.
	 */
	public synchronized boolean setProperties(Hashtable _properties) {
		Object count = _properties.get("nInputs");
		if (count != null) {
			int n = -1;
			try {
				n = Integer.parseInt(count.toString().trim());
			} catch (NumberFormatException e) {
				// rejected below
			}
			if (n >= 0 && n != inputCount()) {
				String[] names = new String[n];
				for (int i = 0; i < n; i++) names[i] = "input" + (i + 1);
				setInputs(names);
				properties.put("nInputs", String.valueOf(n));
			}
		}
		return super.setProperties(_properties);
	}

	protected boolean setParameter(String _key, String _value) {
		if (_key.equals("nInputs")) return _value.trim().equals(properties.get("nInputs"));
		return super.setParameter(_key, _value);
	}

	protected void update() throws SAPIException {
		int ok = 0;
		for (int i = 0; i < inputs.size(); i++) {
			String status = readNewestString(i);
			if (status != null && status.startsWith("ok")) ok++;
		}
		String status = (ok == inputs.size()
			? "ok: all " + ok + " inputs ok"
			: "no data: " + ok + " of " + inputs.size() + " inputs ok");
		if (writeStatus(status) && !outputs.elementAt(0).equals("status")) write(outputs.elementAt(0).toString(), status);
	}

	protected int inputCount() {
		return Integer.parseInt(properties.get("nInputs").toString());
	}
}
