package cn.ml.base.widget.photoGallery;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileCacheManager {

	/**
	 * 默认缓存图片最大字节
	 * **/
	private static final long MAX_SIZE = 30 * 1024 * 1024;
	 
	/**
	 * Keeps the files in dir under 30 MB by deleting the oldest first. A null dir, a plain file or a
	 * dir that can't be listed (missing or unreadable) is ignored.
	 */
	public static void cleanDir(final File dir) {
		if (dir == null || dir.isFile())
			return;

		long totalSizeOfFiles = 0;
		final File[] files = dir.listFiles();
		if (files == null)
			return;
		for (final File f : files) {
			if (f.isFile()) {
				totalSizeOfFiles += f.length();
			}
		}
		// For example, with 32 MB of files the oldest are deleted until 30 MB or less remains.
		if (totalSizeOfFiles > MAX_SIZE) {
			if (files.length > 1) {
				Arrays.sort(files, new ComparatorByLastModifiedTime());
			}

			// 从最旧的文件开始删除，直到不超过上限
			for (final File f : files) {
				final long length = f.length();
				f.delete();
				totalSizeOfFiles -= length;
				if (totalSizeOfFiles <= MAX_SIZE) {
					break;
				}
			}
		}
	}

	private static class ComparatorByLastModifiedTime implements
			Comparator<File> {

		public int compare(final File lhs, final File rhs) {
			final long diff = lhs.lastModified()
					- rhs.lastModified();
			// Returns the sign of the difference instead of casting it to int, which could
			// overflow.
			return diff > 0 ? 1 : diff < 0 ? -1 : 0;
		}
	}
}
