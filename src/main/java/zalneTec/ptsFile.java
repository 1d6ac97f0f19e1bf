/*
 * Copies an asset folder tree into a directory on disk. It recurses into any entry that itself
 * lists children and streams every other entry across in 4 KB chunks.
 */
package zalneTec;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ptsFile {

	/* 复制 assets 目录到 SD卡 */
	public static void copyAssets(Context context, String assetDir, String destDir) {
		try {
			AssetManager am = context.getAssets();
			String[] files = am.list(assetDir);
			new File(destDir).mkdirs();
			for (String name : files) {
				String assetPath = assetDir + "/" + name;
				String[] children = am.list(assetPath);
				// An entry counts as a folder only when listing it yields children, so an empty
				// asset folder is taken for a file.
				if (children != null && children.length > 0) {
					copyAssets(context, assetPath, destDir + "/" + name);
					continue;
				}
				InputStream in = am.open(assetPath);
				FileOutputStream out = new FileOutputStream(destDir + "/" + name);
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) != -1;) {
					out.write(b, 0, n);
				}
				out.close();
				in.close();
			}
		} catch (Exception e) {
			Log.e("ptsFile", "复制文件失败:" + e);
		}
	}
}
