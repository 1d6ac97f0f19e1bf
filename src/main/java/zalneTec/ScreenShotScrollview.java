/*
 * Turns the full content of a ScrollView, including the part scrolled out of view, into a bitmap.
 * It can shrink that bitmap by stepping down the JPEG quality and can write it to external storage
 * as a JPEG named after the current time. The static helpers share no state.
 */
package zalneTec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

//订单截图
public class ScreenShotScrollview {

	/* 整个ScrollView的内容（包括没有显示的部分）转成图片 */
	public static Bitmap getBitmapByView(ScrollView scrollView) {
		View content = scrollView.getChildAt(0);
		// The bitmap is sized by the first child rather than by the ScrollView, so off-screen rows
		// are captured. Math.max keeps each side at least 1, for example before layout, when the
		// sizes are still 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(content.getWidth(), 1), Math.max(content.getHeight(), 1), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		content.draw(canvas);
		return bitmap;
	}

	/* 压缩图片到100K以下 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// The quality drops by 10 from 100 while the result exceeds 100 KB after integer division,
		// stopping at 10. A result of 103,423 bytes counts as 100 and stops the loop; 103,424
		// bytes counts as 101 and triggers another pass.
		while (baos.toByteArray().length / 1024 > 100 && options > 10) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	/* 保存到SD卡，返回文件路径 */
	public static String savePic(Bitmap b) {
		String fname = Environment.getExternalStorageDirectory().getPath() + "/order_" + System.currentTimeMillis() + ".jpg";
		try {
			FileOutputStream fos = new FileOutputStream(fname);
			b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			Log.e("ScreenShotScrollview", "保存截图失败:" + e);
		}
		// The path is returned whether or not the write succeeded; failures are only logged.
		return fname;
	}
}
