/*
 * Sends the text from the edit field to the current printer's printText on each press of the print
 * button. The printer is chosen anew by PrintSettingActivity.printer() on every click.
 */
package zalneTec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.testptstool.R;

//打印文字
public class PrintTextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_text);
		final EditText edit = findViewById(R.id.edit_content);
		findViewById(R.id.button_print).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrintSettingActivity.printer().printText(edit.getText().toString());
			}
		});
	}
}
