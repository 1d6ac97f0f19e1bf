/*
 * Shows the image whose file path arrives in the "fnameww" extra and sends that bitmap to the
 * current printer when the print button is pressed.
 */
package zalneTec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.testptstool.R;

//显示订单截图并打印
public class PrintImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_image);
		final Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("fnameww"));
		// A missing or undecodable file leaves the image view empty, and the click handler then
		// shows a toast instead of printing.
		if (bitmap != null) {
			((ImageView) findViewById(R.id.image_print)).setImageBitmap(bitmap);
		}
		findViewById(R.id.button_print).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bitmap == null) {
					Toast.makeText(PrintImageActivity.this, "图片不存在!", Toast.LENGTH_SHORT).show();
					return;
				}
				PrintSettingActivity.printer().printImage(bitmap);
			}
		});
	}
}
