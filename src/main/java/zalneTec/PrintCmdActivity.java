/*
 * Declares an empty Activity with no layout or behaviour of its own.
 */
package zalneTec;

import android.app.Activity;

public class PrintCmdActivity extends Activity {
}
