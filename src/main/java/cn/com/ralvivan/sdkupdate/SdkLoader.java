/*
 * Keeps downloaded SDK versions on local storage, updates them from a server, and finds interface
 * implementations in the installed version or among three built-in default classes. Under an
 * app-private root, directory "0" holds temporary downloads and directory "1" holds one
 * subdirectory per version, each with a class list file "a" and a jar "a.jar". An update runs on a
 * background thread under a file lock: it unzips into a staging directory and renames that to the
 * version number. getImplementation later loads the listed classes through a DexClassLoader and
 * publishes the version path in a system property that loadNativeLibrary reads.
 */
package cn.com.ralvivan.sdkupdate;

import android.content.Context;
import android.util.Log;

import cn.com.ralvivan.sdkdefault.mediator.BCardRead;
import cn.com.ralvivan.sdkdefault.mediator.NCardRead;
import cn.com.ralvivan.sdkdefault.mediator.OCardRead;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * sdk加载类
 */
public final class SdkLoader {

	/**
	 * Created eagerly when the class loads; getInstance only returns it.
	 */
	private static SdkLoader instance = new SdkLoader();

	public static final synchronized SdkLoader getInstance() {
		return instance;
	}

	private SdkLoader() {
	}

	
	/**
	 * These are static and filled lazily. downloadDir and installedDir are derived from cacheDir,
	 * so confirmPathFile_Root must run before either getter.
	 */
	private static File cacheDir = null;
	private static File downloadDir = null;
	private static File installedDir = null;

	/**
	 * A compare-and-set on this flag lets only the caller that flips it from false start a
	 * download thread.
	 */
	private static final AtomicBoolean downloadRunning = new AtomicBoolean(
			false);

	/**
	 * Creates a missing directory and throws IOException if it still does not exist. A
	 * non-directory at the path is deleted but not replaced, and the path is returned either way.
	 */
	private static final File ensureDirectory(File dir) throws IOException {
		
		
		if (false == dir.exists()) {
			
			
			dir.mkdirs();
			if (false == dir.exists()) {
				throw new IOException("无法创建SDK总目录");
			}
		}

		else if (true == dir.exists() && false == dir.isDirectory()) {
			if (SdkUrls.debug) {
				Log.w("SL", "目录存在，但不是一个文件夹:" + dir.toString());
			}

			
			
			dir.delete();
			if (true == dir.exists() && SdkUrls.debug) {
				Log.w("SL", "目录存在，但不是一个文件夹，且删除失败" + dir.toString());
			}
		}

		return dir;
	}

	/**
	 * Returns the server's version text: the bit-inverted downloaded bytes are decoded with the
	 * default charset and trimmed, so a body of "12\n" yields "12". Each byte is also logged.
	 */
	private static String fetchVersion(URL url) throws IOException,
			InterruptedException {

		byte[] datas = ResourceDownloader.downloadBytes(url);

		for (int i = 0; i < datas.length; i++) {
			Log.e("SL", String.format("%d", datas[i]));
		}
		return new String(datas).trim();
	}

	
	
	/**
	 * Maps a requested interface class to the implementation found for it. Only hits are stored,
	 * so an interface with no implementation is searched again on every call.
	 */
	private HashMap implementationCache = new HashMap();

	
	/**
	 * Null until getImplementation first fills it with either the loaded list or the built-in
	 * defaults; later calls reuse it.
	 */
	private List implementations;

	
	/**
	 * Synchronized on the class, like getInstance. The context is used only while cacheDir is
	 * null, to obtain the app-private "StIDCard" directory.
	 */
	static final synchronized File confirmPathFile_Root(Context context) throws IOException {
		Log.e("SL", "confirmPathFile_Root");
		if (null == cacheDir) {
			Log.e("SL", "StIDCard");
			cacheDir = context.getDir("StIDCard", Context.MODE_PRIVATE);
		}
		ensureDirectory(cacheDir);
		return cacheDir;
	}

	
	static final File confirmPathFile_Root_Downloading() throws IOException {
		Log.e("SL", "confirmPathFile_Root_Downloading");

		if (null == downloadDir) {
			downloadDir = new File(cacheDir, "0");
		}
		ensureDirectory(downloadDir);
		return downloadDir;
	}

	
	static final File getDownloadedDir() throws IOException {
		Log.e("SL", "confirmPathFile_Root_Downloaded");

		if (null == installedDir) {
			installedDir = new File(cacheDir, "1");
		}
		ensureDirectory(installedDir);
		return installedDir;
	}

	
	/**
	 * Deletes depth-first. A directory whose listing is null or empty returns before its own
	 * delete, so it stays on disk; a failed delete is only logged.
	 */
	private static final void deleteRecursively(File aim) {
		if (null == aim) {
			return;
		}
		
		if (false == aim.exists()) {
			return;
		}
		
		if (aim.isDirectory()) {
			File[] files = aim.listFiles();
			if (null == files || 0 == files.length) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				deleteRecursively(files[i]);
			}
		}
		aim.delete();
		if (true == aim.exists()) {
			if (SdkUrls.debug) {
				Log.e("SL", "文件" + aim.toString() + "失败");
			}
		}
	}

	
	/**
	 * Empties a directory but keeps the directory itself. A null or missing directory is ignored,
	 * and a plain file throws IllegalArgumentException.
	 */
	private static final void clearDirectory(File dir) {
		if (null == dir) {
			return;
		}
		
		if (false == dir.exists()) {
			return;
		}
		
		if (false == dir.isDirectory()) {
			throw new IllegalArgumentException(dir.toString() + "不是一个目录");
		}

		File[] files = dir.listFiles();
		if (null != files && !(0 == files.length)) {
			for (int i = 0; i < files.length; i++) {
				deleteRecursively(files[i]);
			}
		}
	}

	
	/**
	 * Scans the downloaded directory for version subdirectories, keeps one, loads the classes it
	 * lists and returns them as an unmodifiable list. Returns null when the directory had to be
	 * created, is empty, or holds no valid version.
	 */
	private List loadImplementations(Context context, File rootFile)
			throws IOException, ClassNotFoundException {
		
		
		if (true == rootFile.exists() && (false == rootFile.isDirectory())) {
			if (SdkUrls.debug) {
				Log.e("SL", rootFile.toString()
						+ " is not a Directory,delete it");
			}
			
			deleteRecursively(rootFile);
		}
		
		
		if (false == rootFile.exists()) {
			rootFile.mkdirs();
			
			if (false == rootFile.exists()) {
				throw new FileNotFoundException(rootFile.toString()
						+ " no exists");
			}
			return null;
		}
		
		
		
		else {
			File[] files = rootFile.listFiles();
			if (null != files && !(0 == files.length)) {
				
				

				ArrayList<File> directorys = new ArrayList<File>();

				for (int i = 0; i < files.length; i++) {
					directorys.add(files[i]);
				}

				for (int index = 0; index < directorys.size(); index++) {
					File directory = directorys.get(index);
					String newName = directory.getName();

					
					// downloadIfNewer uses "-1" as its staging directory and "x" as its lock file,
					// so both are dropped from the list without being deleted.
					if (newName.equals("-1")) {
						directorys.remove(index);
						index--;
						continue;
					}

					
					if (newName.equals("x")) {
						directorys.remove(index);
						index--;
						continue;
					}

					
					// Plain files and directories missing "a" or "a.jar" are deleted. Each removal
					// shifts later elements left, so index is decremented to revisit the same
					// position.
					if (false == directory.isDirectory()) {
						deleteRecursively(directory);
						directorys.remove(index);
						index--;
						continue;
					}

					File fileTmp = null;

					
					fileTmp = new File(directory, "a");
					if (false == fileTmp.exists()) {
						deleteRecursively(directory);
						directorys.remove(index);
						index--;
						continue;
					}

					
					fileTmp = new File(directory, "a.jar");
					if (false == fileTmp.exists()) {
						deleteRecursively(directory);
						directorys.remove(index);
						index--;
						continue;
					}
				}

				
				// Every directory except the one sorted last is deleted, so at most one version
				// remains on disk.
				Collections.sort(directorys, new DirectoryComparator(this));

				while (directorys.size() > 1) {
					File fileTmp = directorys.remove(0);
					
					deleteRecursively(fileTmp);
				}

				
				File root = null;
				if (directorys.size() > 0) {
					root = directorys.remove(0);
				}

				if (null != root) {
					File fileClassesDescription = new File(root, "a");
					File fileJar = new File(root, "a.jar");

					FileInputStream is = new FileInputStream(
							fileClassesDescription);
					byte buf[] = new byte[(int) fileClassesDescription.length()];

					int offset = 0;
					while (true) {
						if (offset < buf.length) {
							offset += is.read(buf, offset, buf.length - offset);
						} else {
							break;
						}
					}
					is.close();
					String classList = new String(buf);
					// The character class matches runs of CR, LF and '|' characters, so
					// "p.A\r\np.B" gives "p.A" and "p.B"; empty entries are skipped below.
					String classNames[] = classList.split("[\r|\n]+");

					for (int i = 0; i < classNames.length; i++) {
						if (null == classNames[i]) {
							continue;
						}
						classNames[i] = classNames[i].trim();
					}

					File fileOpDir = new File(root, "b");

					
					// Output directory "b" is recreated empty before each load.
					deleteRecursively(fileOpDir);
					fileOpDir.mkdirs();
					if (false == fileOpDir.exists()) {
						throw new IOException("op files cannt create");
					}

					// Arguments are the jar, the optimized output directory, the version directory
					// as the native library search path, and the app class loader as parent. A
					// listed name that fails to load throws ClassNotFoundException out of this
					// method.
					DexClassLoader classLoader = new DexClassLoader(fileJar
							.getAbsolutePath(), fileOpDir.getAbsolutePath(),
							fileJar.getParentFile().getAbsolutePath(), context
									.getClassLoader());

					ArrayList arrayList = new ArrayList();
					for (int i = 0; i < classNames.length; i++) {
						if (classNames[i] != null
								&& classNames[i].length() != 0) {
							Class c = classLoader.loadClass(classNames[i]);
							if (null != c)
								arrayList.add(c);
						}
					}

					// The version path is published only while no list is cached.
					// loadNativeLibrary builds .so paths from the first property.
					if (null == implementations) {
						if (SdkUrls.debug) {
							Log.e("SL", "search out the implementation :"
									+ root.getName());
						}
						System.setProperty("idcard.sdk.current.fullpath", root
								.getAbsolutePath());
						System.setProperty("idcard.sdk.current.fullpathname", fileJar
								.getAbsolutePath());
					}
					return Collections.unmodifiableList(arrayList);
				}
			} else {
				return null;
			}
		}
		return null;
	}

	
	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first. Appending the separator
	 * stops a sibling with a longer name from matching: base /d/x does not contain /d/xy.
	 */
	private static boolean isInsideDirectory(File base, File file)
			throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath)
				|| filePath.startsWith(basePath + File.separator);
	}

	/**
	 * Extracts every zip entry under target, creates parent directories, replaces existing files,
	 * and makes each extracted file readable and executable by all users. An entry that resolves
	 * outside target aborts the extraction with IOException.
	 */
	private static void unzip(String source, String target, boolean replacement)
			throws IOException {
		File zipFile = new File(source);
		File destFile = new File(target);
		if (!destFile.exists() || !destFile.isDirectory()) {
			destFile.mkdirs();
		}

		final int BUFFER = 1024;
		byte[] buffer = new byte[BUFFER];

		ZipFile zip;
		zip = new ZipFile(zipFile);
		Enumeration entries = zip.entries();
		ZipEntry entry = null;
		BufferedInputStream is = null;
		BufferedOutputStream dest = null;

		try {
			while (entries.hasMoreElements()) {
				entry = (ZipEntry) entries.nextElement();
				String outFilePath = target + File.separator + entry.getName();
				if (false == isInsideDirectory(destFile, new File(outFilePath))) {
					zip.close();
					throw new IOException("zip entry outside target directory: "
							+ entry.getName());
				}
				// The entry's parent directory is its path up to the last separator.
				String temp = outFilePath;
				int index = temp.lastIndexOf(File.separator);
				if (index != -1) {
					temp = temp.substring(0, index);
				} else {
					temp = "";
				}
				File directFile = new File(temp);
				if (!directFile.exists() || !directFile.isDirectory()) {
					directFile.mkdirs();
				}
				if (entry.isDirectory()) {
					continue;
				}
				File outFile = new File(outFilePath);
				if (outFile.exists()) {
					SecurityManager securityManager = new SecurityManager();
					securityManager.checkDelete(outFilePath);
					outFile.delete();
				}
				dest = new BufferedOutputStream(new FileOutputStream(outFile));
				is = new BufferedInputStream(zip.getInputStream(entry));

				int readCount;
				// Copies in 1 KiB chunks.
				while ((readCount = is.read(buffer, 0, BUFFER)) != -1) {
					dest.write(buffer, 0, readCount);
				}
				dest.flush();
				dest.close();
			

				outFile.setReadable(true, false);
				outFile.setExecutable(true, false);
			}
		} finally {
			if (null != dest) {
				dest.close();
			}
			if (null != is) {
				is.close();
			}
			zip.close();
		}
	}

	
	/**
	 * Returns true only when a newer package was downloaded, unzipped and renamed to its version
	 * number. Returns false when the server version is not newer, not numeric or already present,
	 * or when the unzip fails. Download and rename errors propagate as exceptions.
	 */
	final boolean downloadIfNewer(URL versionInfo, URL packageInfo)
			throws IOException, InterruptedException {
		File downloadingDir = confirmPathFile_Root_Downloading();
		File downloadedDir = getDownloadedDir();

		if (false == downloadingDir.exists()) {
			downloadingDir.mkdirs();
			if (false == downloadingDir.exists()
					|| false == downloadingDir.isDirectory()) {
				throw new IOException("无法创建SDK下载目录");
			}
		}

		if (false == downloadedDir.exists()) {
			if (SdkUrls.debug) {
				Log.w("SL", "sdk下载目录不存在，将尝试创建");
			}
			
			downloadedDir.mkdirs();
			if (false == downloadedDir.exists()
					|| false == downloadedDir.isDirectory()) {
				throw new IOException("无法创建已下载SDK目录");
			}
		}


		// The lock file sits in the downloaded directory. An exclusive lock on it serializes
		// updates across processes, and the finally block releases it.
		File lockFile = new File(installedDir, "x");
		if (false == lockFile.exists() || false == lockFile.isFile()) {
			deleteRecursively(lockFile);
			lockFile.createNewFile();

			if (false == lockFile.exists() || false == lockFile.isFile()) {
				throw new IOException("lockFile cannot be create");
			}
		}

		FileOutputStream lockStream = new FileOutputStream(lockFile);

		FileLock fileLock = lockStream.getChannel().lock();
		try {
			try {
				// Clears what an earlier run left behind: temp files in "0" and the staging
				// directory "-1". Failures here are logged and ignored.
				clearDirectory(downloadingDir);

				File file = new File(downloadedDir, "-1");

				if (file.exists()) {
					deleteRecursively(file);
				}
			} catch (Exception e) {
				if (SdkUrls.debug) {
					e.printStackTrace();
				}
			}

			Log.e("SL", "loadClassesFromServer");


			String version = fetchVersion(versionInfo);
			Log.e("SL", version);


			/* 距离本地新，则下载 */
			try {
				// Any local directory whose numeric name is at least the server version stops the
				// update: server 5 with local "5" returns false, while with local "4" it
				// continues. Non-numeric names such as "x" are ignored, and a non-numeric server
				// version returns false through the outer catch.
				long serverVersion = Long.valueOf(version);


				/* 得到已下载的版本列表 */
				File downloadedFiles[] = downloadedDir.listFiles();


				/* 遍历比较是否有更新 */
				for (int i = 0; i < downloadedFiles.length; i++) {
					long localVersion = -1;
					try {
						localVersion = Long.valueOf(downloadedFiles[i].getName());
						if (serverVersion <= localVersion) {

							Log.e("SL", "return false ,not");
							return false;
						}
					} catch (Exception e) {

					}
				}

				if (SdkUrls.debug) {
					Log.e("SL", "find new implementation on server " + serverVersion);
				}

			} catch (Exception e) {
				if (SdkUrls.debug) {
					e.printStackTrace();
				}
				return false;
			}

			// The rename below is the commit step; until "-1" becomes the version number, the new
			// version is not in place.
			File downloadSuccessDir = new File(downloadedDir, version);

			File unzipDir = new File(downloadedDir, "-1");

			if (true == downloadSuccessDir.exists()) {
				return false;
			}

			File file = File.createTempFile("000", "000", downloadingDir);


			ResourceDownloader.downloadToFile(packageInfo, file);


			try {
				SdkLoader.unzip(file.getAbsolutePath(), unzipDir.getAbsolutePath(),
						false);
			} catch (Exception e) {
				if (SdkUrls.debug) {
					e.printStackTrace();
				}
				deleteRecursively(file);
				deleteRecursively(unzipDir);
				return false;
			}

			if (false == unzipDir.renameTo(downloadSuccessDir)) {
				throw new IOException(unzipDir.toString() + " cannot be renamed to "
						+ downloadSuccessDir.toString());
			}

			
			return true;
		} finally {
			try {
				fileLock.release();
			} catch (Exception e) {
				if (SdkUrls.debug) {
					e.printStackTrace();
				}
			}
			try {
				lockStream.close();
			} catch (Exception e) {
				if (SdkUrls.debug) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Finds which loaded class implements the given interface. The first call needs a context to
	 * load the installed version; if that yields nothing, the three default classes are used.
	 * Matching checks only the interfaces each class declares directly, in list order, and returns
	 * null when none matches.
	 */
	public final synchronized Class getImplementation(Context context,
			Class implementInterface) {
		if ((null == implementations && (null == context))
				|| (null == implementInterface)) {
			throw new IllegalArgumentException();
		}

		if (null == implementations) {
			try {
				File rootFile = confirmPathFile_Root(context);
				File downloadingDir = confirmPathFile_Root_Downloading();
				File downloadedDir = getDownloadedDir();
				// Classes are loaded from the downloaded directory, not from the root.
				rootFile = getDownloadedDir();
				try {
					List list = loadImplementations(context, rootFile);
					if (null != list) {
						implementations = list;

					}
				} catch (ClassNotFoundException e) {
					if (SdkUrls.debug) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				if (SdkUrls.debug) {
					e.printStackTrace();
				}
			}

			if (null == implementations) {
				implementations = new ArrayList();
				implementations.add(NCardRead.class);
				implementations.add(OCardRead.class);
				implementations.add(BCardRead.class);

				if (SdkUrls.debug) {
					Log.e("SL", "current using default implementation");
				}
			}
		}

		
		Class tryGet = (Class) implementationCache.get(implementInterface);

		if (null == tryGet) {
			
			for (int i = 0; i < implementations.size(); i++) {
				Class implementation = (Class) implementations.get(i);
				Class[] interfaces = implementation.getInterfaces();
				for (Class interfacei : interfaces) {
					if (interfacei.equals(implementInterface)) {
						implementationCache.put(implementInterface,
								implementation);
						return implementation;
					}
				}
			}
			return null;
		}

		else {
			return tryGet;
		}
	}

	
	/**
	 * Returns at once if the flag is already set. The thread is a daemon, so it does not keep the
	 * process alive.
	 */
	final void startBackgroundDownload(Context context, String ip, int port) {
		Log.e("SL", "tryDownloadNewSdk2Local");

		if (false == downloadRunning.compareAndSet(false, true)) {
			Log.e("SL", "tryDownloadNewSdk2Local return");

			return;
		}

		Thread thread = new DownloadThread(this,context, ip, port);

		thread.setDaemon(true);
		thread.start();
	}

	
	/**
	 * Maps a CPU model string to the names of the libraries already loaded for it. The entry is
	 * created before any load is tried, so a failed attempt leaves an empty set.
	 */
	private final HashMap nativeLibsLoaded = new HashMap();

	
	/**
	 * Loads lib<name>.so from the current version directory: model "arm64-v8a" and name "foo" give
	 * <path>/arm64-v8a/libfoo.so. Returns true if the library is already loaded or the load
	 * succeeds. Returns false if the property is unset or empty, the file is missing, or loading
	 * throws.
	 */
	public final boolean loadNativeLibrary(String cpuBitModel,
			String libraryName) {
		
		if (null == nativeLibsLoaded.get(cpuBitModel)) {
			
			nativeLibsLoaded.put(cpuBitModel, new HashSet());
		}

		else {
			if (((HashSet) nativeLibsLoaded.get(cpuBitModel))
					.contains(libraryName)) {
				return true;
			}
		}
		
		
		

		try {
			String path = System.getProperty("idcard.sdk.current.fullpath");
			if (null != path && 0 == path.length()) {
				path = null;
			}
			
			if (null != path) {
				path += "/" + cpuBitModel + "/lib" + libraryName + ".so";
			}
			
			
			if ((null != path) && (new File(path).exists())) {
				if (SdkUrls.debug) {
					Log.v("SdkLoader", "will load so form " + path);
				}
				
				System.load(path);
				
				((HashSet) (nativeLibsLoaded.get(cpuBitModel)))
						.add(libraryName);
				return true;
			}
		} catch (Exception | UnsatisfiedLinkError e) {
			
			if (SdkUrls.debug) {
				e.printStackTrace();
			}
		}

		return false;
	}
}
