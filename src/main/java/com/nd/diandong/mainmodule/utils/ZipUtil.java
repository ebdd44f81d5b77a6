/*
 * Streams bytes between files through an 8196-byte buffer. doExtract unpacks a zip archive entry
 * by entry into a target folder, and copyFile copies one file, overwriting the target.
 */
package com.nd.diandong.mainmodule.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	public static void doExtract(File aZipFile, File dirTo) throws IOException {
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream(aZipFile));
			byte[] buff = new byte[8196];
			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {
				File entryFile = new File(dirTo, entry.getName());
				// 拒绝解压到目标目录之外的条目
				if (!entryFile.getCanonicalPath().startsWith(dirTo.getCanonicalPath() + File.separator)) {
					throw new IOException("Zip entry outside target dir: " + entry.getName());
				}
				// 目录条目只建目录，文件条目先建上级目录
				if (entry.isDirectory()) {
					entryFile.mkdirs();
					continue;
				}
				entryFile.getParentFile().mkdirs();
				FileOutputStream foutStream = new FileOutputStream(entryFile);
				try {
					int size = 0;
					while ((size = zis.read(buff)) != -1) {
						foutStream.write(buff, 0, size);
					}
				} finally {
					foutStream.close();
				}
				zis.closeEntry();
			}
		} finally {
			if (zis != null) {
				zis.close();
			}
		}
	}

	/**
	 * Streams are closed in finally blocks, output before input, even when a read or write fails.
	 */
	public static void copyFile(File from, File to) throws IOException {
		FileInputStream in = new FileInputStream(from);
		try {
			FileOutputStream out = new FileOutputStream(to);
			try {
				byte[] buff = new byte[8196];
				int size;
				while ((size = in.read(buff)) != -1) {
					out.write(buff, 0, size);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

}
