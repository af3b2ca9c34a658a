/*
 * Extracts a zip file into a target directory one entry at a time, and moves every file in a
 * directory tree into one folder. unZip returns quietly if the archive cannot be opened. It stops
 * at the first failure to read an entry header. A failure inside one entry only skips that entry,
 * and each file is written through a 4096-byte buffer.
 */
package com.ixdetro.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	public static void unZip(String srcDir, String destDir) {
		ZipInputStream zipInputStream;
		try {
			zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(
					srcDir)));
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		ZipEntry ze;
		while (true) {
			try {
				ze = zipInputStream.getNextEntry();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
			if (ze == null) {
				break;
			}
			// errors on one entry are logged and the next entry is tried
			try {
				LogUtil.i("Unzip\uff1a ", "=" + ze);
				byte[] buffer = new byte[4096];
				int readCnt;
				String fileName = ze.getName();
				File outFile = new File(destDir, fileName);
				// skip entries whose path leads outside the target directory
				String rootPath = new File(destDir == null ? "" : destDir).getCanonicalPath();
				// The trailing separator makes the prefix check match whole directory names;
				// without it a root of /data/out would also accept /data/outside/x.
				if (!rootPath.endsWith(File.separator)) {
					rootPath += File.separator;
				}
				if (!outFile.getCanonicalPath().startsWith(rootPath)) {
					continue;
				}
				// 把文件夹去除
				if (fileName.endsWith(File.separator)) {
					outFile.mkdirs();
					continue;
				}
				// Parents are created here because a file entry can come before, or without, an
				// entry for its folder.
				File parent = new File(outFile.getParent());
				if (!parent.exists()) {
					parent.mkdirs();
				}
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
						new FileOutputStream(outFile), 4096);
				try {
					// read returns -1 at the end of the current entry, not of the archive;
					// getNextEntry then moves to the next one.
					while ((readCnt = zipInputStream.read(buffer, 0, 4096)) != -1) {
						bufferedOutputStream.write(buffer, 0, readCnt);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A read error above is only logged, so the partly written file is still flushed
				// and closed.
				try {
					bufferedOutputStream.flush();
				} finally {
					bufferedOutputStream.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		try {
			zipInputStream.close();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
	}
	
	/**
	 * Recursively moves each file under src straight into dest, dropping subfolders; src/a/x.txt
	 * and src/b/y.txt become dest/x.txt and dest/y.txt. A src that is not a directory does
	 * nothing.
	 */
	public static void MoveAllFileToOneDir(String src, String dest){
		File file = new File(src);
		if(file.isDirectory()){
			File destParent = new File(dest);
			destParent.mkdirs();
			for(File temp : file.listFiles()){
				if(temp.isDirectory()){
					MoveAllFileToOneDir(temp.getAbsolutePath(), dest);
				}else{
					temp.renameTo(new File(dest, temp.getName()));
				}
			}
		}
	}
}
