/*
 * Runs the app's audio cache as an Android service. It holds one cache map, forwards the
 * PlaylistLoader calls to it, and turns requests into work for separate downloader, loader and
 * saver services. Their results come back as broadcasts to three receivers registered in onCreate;
 * these update the map and the loading and saving fields, then re-broadcast under this service's
 * AudioCache actions. loadingFilename and savingFilename stop the same load or save from starting
 * twice, and pendingFilename chains a save of the current file before another file is loaded.
 * onDestroy unregisters the receivers, saves to cacheFilename and drops the map.
 */
package com.lorsalin.freeonline12;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Manages application-wide caching of audio files.
 * Keeps track of the status of cache items.
 * Maintains filenames of cached files.
 * Delegates the PlaylistLoader calls to the cache map.
 */
public class AudioCacheService extends Service implements PlaylistLoader {

		/** Name of the file the current cache map was loaded from. */
		String cacheFilename = "";
		/** Cache file to load once the running save has finished. */
		String pendingFilename = "";

		/** Cache map; passed as a Parcelable to the saver and loader services. */
		PlaylistLoader cache = new AudioCacheMap();

		AudioCacheListener listener;

		private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
		private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
		private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
		/**
		 * True from the start of a load until the loader receiver accepts LOADED, CANCELLED or
		 * ERROR for loadingFilename. Both fields are also reset in onCreate and onDestroy.
		 */
		boolean loading;
		String loadingFilename;
		/**
		 * True from the start of a save until the saver receiver accepts a result for
		 * savingFilename. Both fields are also reset in onCreate and onDestroy.
		 */
		boolean saving;
		String savingFilename;

		private final Handler handler = new Handler();

		/** Registers a receiver for broadcasts sent from within this application. */
		private void registerLocalReceiver (final BroadcastReceiver receiver, final IntentFilter filter) {
			// From API 33 a runtime receiver can be registered as not exported, so only broadcasts
			// from this app reach it. Older releases lack that flag and use the plain overload.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, filter);
			}
		}

		/**
		 * Skips empty names and a name whose save is already running, so repeated requests for one
		 * file start the saver once. savingFilename is set before startService and cleared by the
		 * saver receiver.
		 */
		private void saveCache (final String filename) {
			if ((filename != null) && (filename.length() > 0)) {
				if ((cache != null) && !filename.equals(savingFilename)) {
					Intent intent = new Intent(this, AudioCacheSaver.class);
					// The map travels as a Parcelable extra, so cache must be an AudioCacheMap for
					// this cast to succeed.
					intent.putExtra("com.lorsalin.freeonline12.extra.AUDIO_CACHE", (AudioCacheMap) cache);
					intent.putExtra("com.lorsalin.freeonline12.extra.FILENAME", filename);
					saving = true;
					savingFilename = filename;
					startService(intent);
				}
			}
		}

		@Override
		public final CacheItem getItem (final String uri) {
			// With no map, as after onDestroy, callers get CacheItem.empty() rather than null. The
			// other delegates likewise fall back to an empty string, false or CacheState.NONE.
			if (cache != null) return cache.getItem(uri);
			else return CacheItem.empty();
		}

		@Override
		public final String getCacheDirectory () {
			return (cache != null) ? cache.getCacheDirectory() : "";
		}

		@Override
		public final void setListener (final AudioCacheListener listener) {
			this.listener = listener;
		}

		@Override
		public final void setProgress (final String uri, final int progress) {
			if (cache != null) cache.setProgress(uri, progress);
		}

		@Override
		public final void addItem(final String uri, final int progress, final CacheState status) {
			if (cache != null) cache.addItem(uri, progress, status);
		}

		@Override
		public final void setStatus (final String uri, final CacheState status
		) { if (cache != null) cache.setStatus(uri, status); }

		@Override
		public final void setPath (final String uri, final String path) {
			if (cache != null) cache.setPath(uri, path);
		}

		final void broadcastDownloaded (final String fromUri, final String toPath, final boolean autoplay) {
			Intent intent = new Intent();
			intent.setAction("com.lorsalin.freeonline12.AudioCache.broadcast.DOWNLOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", fromUri);
			intent.putExtra("com.lorsalin.freeonline12.extra.TO_PATH", toPath);
			intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", autoplay);
			sendBroadcast(intent);
		}

		@Override
		public final void setAvailable (final String uri, final boolean available) {
			if (cache != null) cache.setAvailable(uri, available);
		}

		/** audioPath is usually a Web URL */
		public final boolean download (final String audioPath, final boolean overwrite, final boolean autoplay
		) {
			// Returns true when the file is already cached and still on disk, or when a download
			// was queued. Returns false for an empty URI, a missing map, or when a download was
			// needed but caching is disabled.
			boolean success = false;
			if ((cache != null) && (audioPath != null) && (audioPath.length() > 0)) {
				boolean download = true;
				if (overwrite == false) {
					// A cached entry whose file has since disappeared falls through to a new
					// download. Only a file that still exists is reset to READY and reported as
					// ALREADY_IN_CACHE.
					if (cache.isCached(audioPath)) {
						// Check if the file still exists on this device.
						String fromUri = audioPath;
						String toPath = cache.getPath(fromUri);
						File file = new File(toPath);
						if (file.exists()) {
							cache.setStatus(fromUri, CacheState.READY);
							download = false;
							success = true;
							Intent intent = new Intent();
							intent.setAction("com.lorsalin.freeonline12.AudioCache.broadcast.ALREADY_IN_CACHE");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", fromUri);
							intent.putExtra("com.lorsalin.freeonline12.extra.TO_PATH", toPath);
							intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", autoplay);
							sendBroadcast(intent);
						}
					}
				}
				if (download) {
					// Downloading must be enabled.
					if (PlaybackPrefs.isCacheEnabled()) {
						success = true;
						// The status becomes QUEUED before the downloader starts; the downloader
						// receiver later moves it on to DOWNLOADING, DOWNLOADED, CANCELLED or
						// ERROR.
						cache.setStatus(audioPath, CacheState.QUEUED);
						// The cache directory is created first so the downloader has somewhere to
						// write the target file.
						File file = new File(cache.getCacheDirectory());
						file.mkdirs();
						// A fresh path from createPath replaces any stored one, and the TO_PATH
						// extra below reads it back from the map.
						cache.setPath(audioPath, cache.createPath(audioPath));
						Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
						intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", audioPath);
						intent.putExtra("com.lorsalin.freeonline12.extra.TO_PATH", cache.getPath(audioPath));

						intent.putExtra("com.lorsalin.freeonline12.extra.ACCEPT_HEADER", "audio/*");
						intent.putExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", autoplay);
						// The downloader always gets OVERWRITE false. The overwrite argument only
						// decides whether the already-cached check above is skipped.
						intent.putExtra("com.lorsalin.freeonline12.extra.OVERWRITE", false);
						ArrayList<String> headers = new ArrayList<String>();
						headers.add("text/html");
						intent.putStringArrayListExtra("com.lorsalin.freeonline12.extra.UNACCEPTABLE_MIME_TYPES", headers);
						startService(intent);
					}
				}
			}
			return success;
		}

		final void broadcastError () {
			Intent intent = new Intent();
			intent.setAction("com.lorsalin.freeonline12.AudioCache.broadcast.ERROR");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// This generic error carries an empty FILE extra. broadcastError(String) and
			// broadcastErrorMessage use the same ERROR action but name a file.
			intent.putExtra("com.lorsalin.freeonline12.extra.FILE", "");
			sendBroadcast(intent);
		}

		final void broadcastStatusChange (final String uri, final CacheState status) {
			Intent intent = new Intent();
			intent.setAction("com.lorsalin.freeonline12.AudioCache.broadcast.STATUS_CHANGE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The status is sent as the enum constant's name, so a receiver can rebuild it with
			// CacheState.valueOf.
			intent.putExtra("com.lorsalin.freeonline12.extra.STATUS", status.name());
			intent.putExtra("com.lorsalin.freeonline12.extra.FILE", uri);
			sendBroadcast(intent);
		}

		/** Download of a file has started by FileDownloader. */
		final void broadcastDownloading (final String fromUri, final String path) {
			Intent intent = new Intent();
			intent.setAction("com.lorsalin.freeonline12.AudioCache.broadcast.DOWNLOADING");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", fromUri);
			intent.putExtra("com.lorsalin.freeonline12.extra.TO_PATH", path);
			sendBroadcast(intent);
		}

		@Override
		public final boolean contains (final String uri) {
			return (cache != null) ? cache.contains(uri) : false;
		}

		/** Sent after a file was deleted. */
		final void broadcastDeleted (final String fromUri, final String toPath) {
			Intent intent = new Intent();
			intent.setAction("com.lorsalin.freeonline12.AudioCache.broadcast.DELETED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", fromUri);
			intent.putExtra("com.lorsalin.freeonline12.extra.TO_PATH", toPath);
			sendBroadcast(intent);
		}

		@Override
		public final boolean isCached (final String uri) {
			return (cache != null) ? cache.isCached(uri) : false;
		}

		@Override
		public final CacheState getStatus (final String uri) {
			return (cache != null) ? cache.getStatus(uri) : CacheState.NONE;
		}

		final void broadcastErrorMessage (final String uri, final String errorMessage
		) {
			Intent intent = new Intent();
			intent.setAction("com.lorsalin.freeonline12.AudioCache.broadcast.ERROR");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.lorsalin.freeonline12.extra.ERROR_MESSAGE", errorMessage);
			intent.putExtra("com.lorsalin.freeonline12.extra.FILE", uri);
			sendBroadcast(intent);
		}

		@Override
		public final String getPath (final String uri) {
			return (cache != null) ? cache.getPath(uri) : "";
		}

		@Override
		public final String getFileName (final String uri) {
			return (cache != null) ? cache.getFileName(uri) : "";
		}

		@Override
		public final String createPath (final String uri) {
			return (cache != null) ? cache.createPath(uri) : "";
		}

		/** Starts loading the cache map from the given file in the background. */
		final void loadCache (final String filename) {
			// Ignores empty names and a repeat of the file that is already loading. The cache null
			// check means no load starts after onDestroy. The loader receiver replaces the map
			// when LOADED arrives for loadingFilename.
			if ((filename != null) && (filename.length() > 0)) {
				if ((cache != null) && !filename.equals(loadingFilename)) {
					Intent intent = new Intent(this, AudioCacheLoader.class);
					intent.putExtra("com.lorsalin.freeonline12.extra.FILENAME", filename);
					loading = true;
					loadingFilename = filename;
					startService(intent);
					// A load started directly for the pending file satisfies that pending switch,
					// so the switch is dropped here.
					if (filename.equals(pendingFilename)) pendingFilename = "";
				}
			}
		}

		/**
		 * Loads the given cache file. If another cache file is in use, that one is saved first
		 * and the given file is loaded once saving has finished.
		 */
		public final void switchCache (final String filename) {
			// Example: with cacheFilename a.dat and filename b.dat, b.dat becomes pending and
			// a.dat is saved, and the saver receiver then calls loadCache("b.dat"). With no
			// cacheFilename yet, nothing needs saving and b.dat loads at once.
			if ((filename != null) && (filename.length() > 0)) {
				if ((cacheFilename != null) && (cacheFilename.length() != 0)) {
					if (!filename.equals(cacheFilename)) {
						pendingFilename = filename;
						saveCache(cacheFilename);
					} else {
						// Switching to the file already in use cancels any earlier pending switch
						// instead of reloading that file.
						pendingFilename = "";
					}
				} else {
					loadCache(filename);
				}
			}
		}

		public final void cancelDownload (final String fileName) {
			if ((cache != null) && (fileName != null) && (fileName.length() > 0)) {
				// Only an item in DOWNLOADING gets a CANCEL request to the downloader. For every
				// other status nothing is sent.
				final CacheState status = cache.getStatus(fileName);
				if (status == CacheState.QUEUED) {
					// TODO: cancel download (enqueue TODO: remove from enqueued!?)
				} else if (status == CacheState.DOWNLOADING) {
					Intent intent = new Intent("com.lorsalin.freeonline12.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
					intent.putExtra("com.lorsalin.freeonline12.extra.FROM_URI", fileName);
					startService(intent);
				}
			}
		}

		/** Deletes the cached file of the given URI in the background. */
		public final boolean deleteItem (final String uri) {
			// Returns true whenever caching is enabled and the URI is cached. That holds before
			// the background deletion finishes, and also when the stored path is empty and nothing
			// is done.
			boolean deleted = false;
			if ((cache != null) && (uri != null) && (uri.length() > 0)) {
				if (PlaybackPrefs.isCacheEnabled()) {
					final boolean cached = cache.isCached(uri);
					if (cached) {
						deleted = true;
						final String fileName = cache.getPath(uri);
						if ((fileName != null) && (fileName.length() > 0)) {
							// Check if the file still exists on this device.
							final File file = new File(fileName);
							// If the file is already gone, the entry is just marked unavailable
							// and READY. Otherwise FileDeleteTask deletes it in the background and
							// FileDeleteCallback receives the URI and path.
							if (file.exists()) {
								// Delete in background.
								new FileDeleteTask(new FileDeleteCallback(this, uri, fileName)).execute(fileName);
							} else {
								cache.setAvailable(uri, false);
								cache.setStatus(uri, CacheState.READY);
							}
						}
					}
				}
			}
			return deleted;
		}

		/** Cache state has been saved. */
		final void broadcastSaved (final String filename) {
			Intent intent = new Intent();
			intent.setAction("com.lorsalin.freeonline12.AudioCache.broadcast.SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.lorsalin.freeonline12.extra.FILENAME", filename);
			sendBroadcast(intent);
		}

		/** Cache has been restored. */
		final void broadcastLoaded (final String filename) {
			Intent intent = new Intent();
			intent.setAction("com.lorsalin.freeonline12.AudioCache.broadcast.LOADED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.lorsalin.freeonline12.extra.FILENAME", filename);
			sendBroadcast(intent);
		}

		/**
		 * Used for both cancelled loads and cancelled saves, so this broadcast alone does not tell
		 * a listener which operation stopped.
		 */
		final void broadcastCancelled (final String filename) {
			Intent intent = new Intent();
			intent.setAction("com.lorsalin.freeonline12.AudioCache.broadcast.CANCELLED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.lorsalin.freeonline12.extra.FILENAME", filename);
			sendBroadcast(intent);
		}

		final void broadcastError (final String filename) {
			Intent intent = new Intent();
			intent.setAction("com.lorsalin.freeonline12.AudioCache.broadcast.ERROR");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.lorsalin.freeonline12.extra.FILE", filename);
			sendBroadcast(intent);
		}

		@Override
		public IBinder onBind (Intent intent) {
			// Each bind gets a new ServiceBinder wrapping this service.
			return new ServiceBinder(this);
		}

		@Override
		public void onCreate () {
			// Create a new cache if there is none yet.
			if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
				// A missing map or the shared EMPTY instance is replaced, so later status and path
				// calls have a real map to change.
				cache = new AudioCacheMap();
			}

			// Observe changes in cache map.
			cache.setListener(new ServiceCacheListener(this));

			// Each receiver is created and registered only once while its field is null; onDestroy
			// nulls the fields again after unregistering.
			if (downloaderReceiver == null) {
				IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.FileDownloader.broadcast.DOWNLOADED");
				filter.addAction("com.lorsalin.freeonline12.FileDownloader.broadcast.DOWNLOADING");
				filter.addAction("com.lorsalin.freeonline12.FileDownloader.broadcast.CANCELLED");
				filter.addAction("com.lorsalin.freeonline12.FileDownloader.broadcast.ERROR");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
				if (downloaderReceiver != null) {
					registerLocalReceiver(downloaderReceiver, filter);
				}
			}

			// TODO: combine saving and loading in one receiver?
			if (saverReceiver == null) {
				IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.AudioCacheSaver.broadcast.SAVED");
				filter.addAction("com.lorsalin.freeonline12.AudioCacheSaver.broadcast.CANCELLED");
				filter.addAction("com.lorsalin.freeonline12.AudioCacheSaver.broadcast.ERROR");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
				if (saverReceiver != null) {
					registerLocalReceiver(saverReceiver, filter);
					// The saving state starts cleared once its receiver is registered, because a
					// save result can only be accepted through that receiver.
					saving = false;
					savingFilename = "";
				}
			}

			if (loaderReceiver == null) {
				IntentFilter filter = new IntentFilter("com.lorsalin.freeonline12.AudioCacheLoader.broadcast.LOADED");
				filter.addAction("com.lorsalin.freeonline12.AudioCacheLoader.broadcast.CANCELLED");
				filter.addAction("com.lorsalin.freeonline12.AudioCacheLoader.broadcast.ERROR");
				filter.addCategory(Intent.CATEGORY_DEFAULT);
				loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
				if (loaderReceiver != null) {
					registerLocalReceiver(loaderReceiver, filter);
					loading = false;
					loadingFilename = "";
				}
			}
		}

		@Override
		public void onDestroy () {
			// The receivers are unregistered before the final save below, so its SAVED broadcast
			// is not handled by this service.
			if (downloaderReceiver != null) {
				unregisterReceiver(downloaderReceiver);
				downloaderReceiver = null;
			}

			if (saverReceiver != null) {
				unregisterReceiver(saverReceiver);
				saverReceiver = null;
				saving = false;
				// savingFilename is cleared here, so the final save starts even if an earlier save
				// of the same file was still running.
				savingFilename = "";
			}

			if (loaderReceiver != null) {
				unregisterReceiver(loaderReceiver);
				loaderReceiver = null;
				loading = false;
				loadingFilename = "";
			}

			// cacheFilename stays empty until a load has finished, and in that case saveCache does
			// nothing.
			saveCache(cacheFilename);

			// Since no further updates become available, stop observing cache map.
			if (cache != null) cache.setListener((AudioCacheListener) null);
			// After this, every PlaylistLoader delegate returns its empty default, and download,
			// loadCache and saveCache do nothing.
			cache = null;
		}

		@Override
		public int onStartCommand (Intent intent, int flags, int startId) {
			final String action = intent.getAction();

			if (action.equals("com.lorsalin.freeonline12.AudioCache.action.START")) {
				// Nothing to do besides starting the service.
			} else if (action.equals("com.lorsalin.freeonline12.AudioCache.action.SAVE_CACHE")) {
				String filename = intent.getStringExtra("com.lorsalin.freeonline12.extra.FILENAME");
				if ((filename == null) || (filename.length() == 0)) {
					// The same default file name is used for SAVE_CACHE and LOAD_CACHE, so a save
					// and a load without a name refer to the same file.
					filename = "com.lorsalin.freeonline12_cache.dat";
				}
				saveCache(filename);
			} else if (action.equals("com.lorsalin.freeonline12.AudioCache.action.LOAD_CACHE")) {
				String filename = intent.getStringExtra("com.lorsalin.freeonline12.extra.FILENAME");
				if ((filename == null) || (filename.length() == 0)) {
					filename = "com.lorsalin.freeonline12_cache.dat";
				}
				loadCache(filename);
			} else if (action.equals("com.lorsalin.freeonline12.AudioCache.action.SET_ITEM")) {
				// Nothing to do.
			} else if (action.equals("com.lorsalin.freeonline12.AudioCache.action.DOWNLOAD")) {
				String fromUri = intent.getStringExtra("com.lorsalin.freeonline12.extra.FROM_URI");
				boolean overwrite = intent.getBooleanExtra("com.lorsalin.freeonline12.extra.OVERWRITE", false);
				boolean autoplay = intent.getBooleanExtra("com.lorsalin.freeonline12.extra.AUTOPLAY", false);
				// The boolean result is discarded here; the outcome reaches listeners only through
				// status changes and broadcasts.
				download(fromUri, overwrite, autoplay);
			} else if (action.equals("com.lorsalin.freeonline12.AudioCache.action.DELETE")) {
				String fromUri = intent.getStringExtra("com.lorsalin.freeonline12.extra.FROM_URI");
				deleteItem(fromUri);
			}
			// START_NOT_STICKY means the system does not recreate the service on its own after
			// killing it; it runs again only when another start or bind arrives.
			return START_NOT_STICKY;
		}

		/** Returns true so that onRebind is called for new clients. */
		@Override
		public boolean onUnbind (Intent intent) {
			// Returning true makes the system call onRebind, not onBind, when new clients bind
			// after all earlier ones have unbound.
			return true;
		}

}
