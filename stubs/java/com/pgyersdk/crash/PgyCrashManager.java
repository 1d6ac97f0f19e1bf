// Stand-in for the Pgyer crash-report service, which no registry serves: register only logs.
package com.pgyersdk.crash;

import android.content.Context;
import android.util.Log;

public class PgyCrashManager {

	public static void register(Context context) {
		Log.i("PgyCrashManager", "register " + context.getPackageName());
	}
}
