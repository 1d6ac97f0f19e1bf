/*
 * Sends the text typed into the edit field to the current printer as one barcode command each time
 * the print button is pressed.
 */
package zalneTec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.testptstool.R;

//打印条码（CODE128）
public class PrintBarCodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_text);
		final EditText edit = findViewById(R.id.edit_content);
		findViewById(R.id.button_print).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				byte[] content = edit.getText().toString().getBytes();
				// GS k 73 n {B 内容
				byte[] cmd = new byte[content.length + 6];
				cmd[0] = 0x1D;
				cmd[1] = 0x6B;
				cmd[2] = 73;
				// The length byte counts the two-byte "{B" prefix plus the content, so "123" gives
				// 3 + 2 = 5. As one byte, it can express content of up to 253 bytes.
				cmd[3] = (byte) (content.length + 2);
				cmd[4] = '{';
				cmd[5] = 'B';
				System.arraycopy(content, 0, cmd, 6, content.length);
				PrintSettingActivity.printer().write(cmd);
			}
		});
	}
}
