// Stand-in for the receipt printer library (com.zkc.helper.printer), which no registry serves:
// the state the app sets from the printer's replies.
package com.zkc.helper.printer;

public class PrintService {
	public static boolean isFUll = false;
	public static int imageWidth = 48;
}
