// Stand-in for the receipt printer library (com.zkc.helper.printer), which no registry serves:
// a printer found by a scan.
package com.zkc.helper.printer;

public class Device {
	public String deviceName;
	public String deviceAddress;
}
