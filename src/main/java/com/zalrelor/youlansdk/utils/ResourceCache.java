/*
 * Keeps downloaded ad resources as files in a cache directory on external storage and hands them
 * out as streams. fetchResource turns the URL into a file name with UrlFileNames and serves that
 * file when it has content. Otherwise it downloads the resource, either into the file through a
 * temporary sibling or, when an empty file already exists there, into memory. clearExpiredFiles
 * deletes cached files older than seven days, using isExpired.
 */
package com.zalrelor.youlansdk.utils;

import android.os.Environment;

import com.zalrelor.youlansdk.listeners.ActionCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class ResourceCache {

	/**
	 * Pairs a stream with the URL it came from; close closes the stream and clears the URL, so
	 * getUrl returns null afterwards.
	 */
	public static class CachedResource {
		private InputStream stream;
		private String url;
		public CachedResource(String url, InputStream stream) {
			this.url = url;
			this.stream = stream;
		}

		public InputStream getStream() {
			return stream;
		}

		public String getUrl() {
			return url;
		}

		public void close() {
			Utils.closeStream(stream);
			url = null;
		}
	}

	/**
	 * When the cache path is missing or is a plain file, it removes that path and returns without
	 * scanning.
	 */
	public static void clearExpiredFiles() {
		File file = new File(Utils.join(File.separator, Environment.getExternalStorageDirectory().getAbsolutePath(), AppConfig.CACHE_DIR));
		if (!file.exists() || !file.isDirectory()) {
			file.delete();
			return;
		}
		File[] subs = file.listFiles();
		if (null != subs) {
			for (File sub : subs) {
				if (isExpired(sub)) {
					sub.delete();
				}
			}
		}
	}

	/**
	 * Reports code 1 with a resource on success and -1 with null on failure, also when external
	 * storage is not accessible.
	 */
	public static void fetchResource(final String url, final ActionCallback<CachedResource> callback) {
		if (Utils.isNullOrEmpty(url)) {
			Logger.logError(ResourceCache.class, "下载素材失败");
			if (null != callback) {
				callback.action(null, -1, null);
			}
			return;
		}
		String cacheDir = AppConfig.CACHE_DIR;
		if (Utils.SDCardAccessAble()) {
			final String path = Utils.join(File.separator, Environment.getExternalStorageDirectory().getAbsolutePath(), cacheDir, UrlFileNames.fromUrl(url));
			File file = new File(path);
			// A plain file standing where the cache directory should be is replaced by a
			// directory, so the file below can be created.
			if (file.getParentFile().exists()) {
				if (!file.getParentFile().isDirectory()) {
					file.getParentFile().delete();
					file.getParentFile().mkdirs();
				}
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if (!file.exists()) {
				try {
					// The empty placeholder makes a second call for the same URL, made while this
					// download runs, find an empty file and fetch into memory instead.
					file.createNewFile();
					// Data goes to path plus "tmp" and is renamed only on success, so a non-empty
					// file at path holds a finished download.
					Downloader.downloadToFile(url, path + "tmp", new ActionCallback<Boolean>() {
						@Override
						public void action(Boolean obj, int code, Exception error) {
							if (obj) {
								try {
									new File(path + "tmp").renameTo(new File(path));
									if (null != callback) {
										callback.action(new CachedResource("file://" + path, new FileInputStream(new File(path))), 1, null);
									}

								} catch (FileNotFoundException e) {
									Logger.logError(ResourceCache.class, "读取本地缓存失败");
									if (null != callback) {
										callback.action(null, -1, e);
									}
								}

							} else {
								// Drops the empty placeholder, so a later call downloads to the file again.
								new File(path).delete();
								if (null != callback) {
									callback.action(null, -1, null);
								}
							}

						}
					});
				} catch (IOException e) {
					Logger.logError(ResourceCache.class, "下载素材失败");
					if (null != callback) {
						callback.action(null, -1, e);
					}
				}
			} else {
				// A non-empty file is served straight from disk, and the callback runs before
				// fetchResource returns.
				if (file.length() > 0) {
					try {
						if (null != callback) {
							callback.action(new CachedResource("file://" + path, new FileInputStream(file)), 1, null);
						}
					} catch (FileNotFoundException e) {
						Logger.logError(ResourceCache.class, "读取本地缓存失败");
						if (null != callback) {
							callback.action(null, -1, e);
						}
					}
				} else {
					// Here the file exists but is empty, so the data is fetched into memory, the
					// file is not written, and the remote URL is reported.
					Downloader.download(url, null, new ActionCallback<Downloader.DownloadResult>() {
						@Override
						public void action(Downloader.DownloadResult obj, int code, Exception error) {
							// With no data, code 1 is still reported, with a null resource.
							if (1 == code) {
								if (null == obj || null == obj.getData()) {
									if (null != callback) {
										callback.action(null, 1, error);
									}
								} else {
									if (null != callback) {
										callback.action(new CachedResource(url, new ByteArrayInputStream(obj.getData())), 1, null);
									}
								}
							} else if (null != callback) {
								callback.action(null, -1, error);
							}
						}
					});
				}
			}
		} else if (null != callback) {
			callback.action(null, -1, null);
		}
	}

	/**
	 * A null or vanished file counts as expired; the threshold is now minus 7*24*60*60*1000 =
	 * 604,800,000 ms, so a file modified eight days ago is expired and one from six days ago is
	 * kept.
	 */
	private static boolean isExpired(File file) {
		if (null == file || !file.exists()) {
			return true;
		}

		Date imgLastModify = new Date(file.lastModified());
		Date dateThreshold = new Date(System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000L));
		return imgLastModify.before(dateThreshold);
	}
}
