/*
 * File helpers: a download path under external storage, a blocking downloader that writes there,
 * and an appending UTF-8 text writer.
 */
package com.zenvedex.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// 文件读写与下载（下载目录为 SD 卡的 ZenveDex/download）
public class FileUtil {

	private static File downloadFile(String name, String type) {
		// For example, name "app" with type "apk" maps to ZenveDex/download/app.apk on external
		// storage.
		return new File(Environment.getExternalStorageDirectory(), "ZenveDex/download/" + name + "." + type);
	}

	// 已下载文件的路径，未下载时为 ""
	public static String getDownFilePath(String name, String type) {
		File file = downloadFile(name, type);
		return file.exists() ? file.getPath() : "";
	}

	public static void downFile(String url, String name, String type) {
		File file = downloadFile(name, type);
		// Parent folders are created first because FileOutputStream cannot create them.
		file.getParentFile().mkdirs();
		try {
			// Blocking network I/O, so this must run off the main thread.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				// read blocks until data arrives and returns -1 at the end, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
			}
		} catch (IOException e) {
			// A partial file is removed so that getDownFilePath does not report it as downloaded.
			file.delete();
			e.printStackTrace();
		}
	}

	// 追加写入文本文件
	public static void contentToTxt(String path, String content) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		// true opens the file in append mode; an IOException reaches the caller.
		try (OutputStream out = new FileOutputStream(file, true)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
	}
}
