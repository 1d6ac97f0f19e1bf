// Stand-in for the receipt printer library (com.zkc.helper.printer), which no registry serves.
// It is no device: it knows one printer, reports state changes and found devices through the two
// handlers it was given, and keeps what it was sent in "sent" so that a run can read it back.
package com.zkc.helper.printer;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class PrinterClass {
	public static final String NAME = "Printer-58";
	public static final String ADDRESS = "00:11:22:33:44:55";

	public final List<Object> sent = new ArrayList<Object>();
	private final Handler stateHandler;
	private final Handler deviceHandler;
	private int state = 0;

	PrinterClass(Handler stateHandler, Handler deviceHandler) {
		this.stateHandler = stateHandler;
		this.deviceHandler = deviceHandler;
	}

	public int getState() {
		return state;
	}

	public void scan() {
		Device device = new Device();
		device.deviceName = NAME;
		device.deviceAddress = ADDRESS;
		deviceHandler.obtainMessage(1, device).sendToTarget();
	}

	public boolean connect(String address) {
		if (!ADDRESS.equals(address)) {
			state = 5;
			stateHandler.obtainMessage(1, 5, -1).sendToTarget();
			return false;
		}
		stateHandler.obtainMessage(1, 2, -1).sendToTarget();
		state = 3;
		stateHandler.obtainMessage(1, 6, -1).sendToTarget();
		return true;
	}

	public void disconnect() {
		state = 0;
	}

	public boolean write(byte[] data) {
		sent.add(data);
		return true;
	}

	public boolean printText(String text) {
		sent.add(text);
		return true;
	}

	public boolean printImage(Bitmap bitmap) {
		sent.add(bitmap);
		return true;
	}
}
