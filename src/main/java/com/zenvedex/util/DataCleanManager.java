/*
 * Empties a directory tree bottom-up while keeping the root.
 */
package com.zenvedex.util;

import java.io.File;

// 清除缓存
public class DataCleanManager {

	// 删除目录下的所有文件
	public static void cleanCustomCache(String path) {
		delete(new File(path), false);
	}

	private static void delete(File file, boolean self) {
		// listFiles is null for plain files and unreadable paths, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first, since a directory cannot be deleted while it still has
				// entries.
				delete(child, true);
			}
		}
		if (self) {
			file.delete();
		}
	}
}
