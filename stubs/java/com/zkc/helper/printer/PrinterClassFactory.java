// Stand-in for the receipt printer library (com.zkc.helper.printer), which no registry serves:
// hands out the stand-in printer.
package com.zkc.helper.printer;

import android.content.Context;
import android.os.Handler;

public class PrinterClassFactory {

	public static PrinterClass create(int type, Context context, Handler stateHandler, Handler deviceHandler) {
		return new PrinterClass(stateHandler, deviceHandler);
	}
}
