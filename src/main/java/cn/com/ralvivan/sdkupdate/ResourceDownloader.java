/*
 * Fetches the whole body of a URL over HTTP into memory, inverts every bit of each byte, and then
 * either returns the bytes or writes them to a file. Interrupting the calling thread cancels the
 * read, and the caller sees that as InterruptedException.
 */
package cn.com.ralvivan.sdkupdate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从远程服务器下载资源的工具类
 */
final class ResourceDownloader {
	static final void downloadToFile(URL url, File saveAs) throws IOException, InterruptedException {
		// The output file is opened, and so truncated, before the fetch starts, so a failed fetch
		// leaves it empty.
		FileOutputStream fileOutputStream = new FileOutputStream(saveAs);
		try {
			byte[] content = fetchBytes(url, true);
			fileOutputStream.write(content);
			fileOutputStream.flush();
		} finally {
			fileOutputStream.close();
		}
	}

	
	/**
	 * Applies bitwise NOT in place, so 0x0F becomes 0xF0; applying it twice restores the input.
	 */
	private static final void xorBytes(byte[] buffer) {
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = (byte) (~buffer[i]);
	}

	static byte[] downloadBytes(URL url) throws IOException, InterruptedException {
		return fetchBytes(url, true);
	}

	private static byte[] fetchBytes(URL url, boolean xor) throws IOException, InterruptedException {
		if (null == url) {
			throw new IllegalArgumentException();
		}
		
		HttpURLConnection connection = null;
		InputStream input = null;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 1024];
		
		
		
		connection = (HttpURLConnection) url.openConnection();
		connection.setUseCaches(false);
		try {
			/* 读取内容 */
			input = connection.getInputStream();
			// Interruption is checked after each read of up to 1 MiB, so a cancel takes effect
			// only once the current read returns.
			while (true) {
				int countOfReaded = input.read(buffer);
				if (-1 == countOfReaded) {
					break;
				}
				if (0 != countOfReaded) {
					output.write(buffer, 0, countOfReaded);
				}
				
				/* 检查线程是否被中止 */
				if (Thread.interrupted()) {
					try {
						input.close();
					} catch (Exception e) {
						if (SdkUrls.debug) {
							e.printStackTrace();
						}
					}
					throw new InterruptedException();
				}
			}
			input.close();

		} catch (IOException e) {
			if (SdkUrls.debug) {
				e.printStackTrace();
			}
			try {
				connection.disconnect();
			} catch (Exception e1) {
				if (SdkUrls.debug) {
					e1.printStackTrace();
				}
			}

			// An I/O error raised while the thread is interrupted is reported as
			// InterruptedException in place of the original error.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			throw e;
		}

		connection.disconnect();
		
		byte[] tmp = output.toByteArray();
		if (xor) {
			xorBytes(tmp);
		}
		return tmp;
	}
}
