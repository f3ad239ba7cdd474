/*
 * A single shared instance resolves relative paths under C.MVNO_ROOT_PATH and deletes, writes or
 * renames files there, reporting failure as false rather than throwing.
 */
package com.valvalio.zt4android.utils;

import java.io.File;
import java.io.FileOutputStream;

import com.valvalio.zt4android.constant.C;

/**
 * 文件操作，路径相对于外部存储根目录
 */
public class FileUtils {

	private static FileUtils instance = new FileUtils();

	public static FileUtils getFileOperInstance() {
		return instance;
	}

	private File toFile(String path) {
		// This is plain string concatenation, so the caller's path is appended exactly as given.
		return new File(C.MVNO_ROOT_PATH + path);
	}

	/**
	 * 删除文件或目录(含目录下的文件)
	 * @param dir
	 */
	public void deleteFile(String dir) {
		delete(toFile(dir));
	}

	private void delete(File file) {
		// Children are deleted first because a directory must be empty before it can be deleted;
		// listFiles returns null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * 写文件到SD卡
	 * @param dir
	 * @param fileName
	 * @param data
	 * @return 是否成功
	 */
	public boolean write2SD(String dir, String fileName, byte[] data) {
		File folder = toFile(dir);
		folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, fileName));
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 目录改名
	 * @param fromDir
	 * @param toDir
	 * @return 是否成功
	 */
	public boolean renameFile(String fromDir, String toDir) {
		File to = toFile(toDir);
		to.getParentFile().mkdirs();
		return toFile(fromDir).renameTo(to);
	}
}
