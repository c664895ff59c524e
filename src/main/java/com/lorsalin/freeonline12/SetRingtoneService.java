/*
 * Work runs on the IntentService worker thread, one request at a time, so the blocking file,
 * network and media store calls in onHandleIntent are allowed there. The copy is made before it is
 * registered because the media store row points at the copied file, and the default sound is then
 * set to that row's URI.
 */
package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the ringtone, notification or alarm sound. The playlist screens start it with
 * the track (AUDIO_ITEM), its playlist's folder (AUDIO_FOLDER) and a RingtoneManager type
 * (RINGTONE_TYPE). It copies the track's audio (an asset in the playlist's folder, a file, or a
 * URL) into the external storage folder for that kind of sound, registers the copy in the media
 * store as that kind of sound, and makes it the default one. The outcome is broadcast as
 * RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

	/*
	 * Extra parameters.
	 */
	public static final String
		EXTRA_AUDIO_ITEM =
				"com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM",
		EXTRA_AUDIO_FOLDER =
				"com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER",
		EXTRA_RINGTONE_TYPE =
				"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE";

	/*
	 * Broadcasts.
	 */
	public static final String
		BROADCAST_RINGTONE_SET =
				"com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_SET",
		BROADCAST_ERROR =
				"com.lorsalin.freeonline12.SetRingtoneService.ERROR";

	/**
	 * The system creates the service through this no-argument constructor; the name labels the
	 * worker thread.
	 */
	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// A missing type falls back to TYPE_RINGTONE.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		// Stays false on every failure path, a missing item included, which makes the broadcast
		// ERROR.
		boolean set = false;
		if (item != null) {
			try {
				Uri uri = register(copy(item, folder, type), item, type);
				if (uri != null) {
					// Reached only when the insert gave a URI.
					RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
					// The manager ignores a sound that the media store does not report as audio.
					set = uri.equals(RingtoneManager.getActualDefaultRingtoneUri(this, type));
				}
			}
			catch (IOException e) {
				// The track could not be read or copied.
			}
			catch (SecurityException e) {
				// Changing the system's sounds needs WRITE_SETTINGS.
			}
		}
		Intent result = new Intent(set ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR);
		// An intent matches only filters that list all of its categories, so receivers must
		// declare CATEGORY_DEFAULT to get this broadcast.
		result.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(result);
	}

	/** Copies the track's audio into the public folder for sounds of the type; returns the copy. */
	private File copy(AudioItem item, String folder, int type) throws IOException {
		// The copy is named after the URL's last path segment; for example "sounds/bell.mp3" gives
		// "bell.mp3". A URL without a path segment fails here.
		String name = Uri.parse(item.getUrl()).getLastPathSegment();
		if (name == null) {
			throw new IOException("No file name in " + item.getUrl());
		}
		// Any type other than alarm or notification, not only TYPE_RINGTONE, goes to the ringtones
		// folder.
		String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
				: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: Environment.DIRECTORY_RINGTONES;
		File dir = Environment.getExternalStoragePublicDirectory(directory);
		// The result is not checked; if the folder cannot be made, opening the output file below
		// throws.
		dir.mkdirs();
		// A copy with the same name is overwritten.
		File file = new File(dir, name);
		InputStream in;
		if (item.isAsset()) {
			// An asset lies in the playlist's folder.
			in = getAssets().open(folder != null && folder.length() > 0
					? folder + "/" + item.getUrl() : item.getUrl());
		}
		else if (item.getSource() == TrackLocationType.FILE) {
			in = new FileInputStream(item.getUrl());
		}
		else {
			in = new URL(item.getUrl()).openStream();
		}
		// The input is already open, so this finally closes it even when the output cannot be
		// opened or a write fails.
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int count;
				// read returns -1 at the end and never 0 for a non-empty buffer, so every byte is
				// copied.
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
			}
			finally {
				out.close();
			}
		}
		finally {
			in.close();
		}
		return file;
	}

	/**
	 * Enters the copy in the media store as a sound of the type only, in place of an entry it had
	 * before; returns its content URI.
	 */
	private Uri register(File file, AudioItem item, int type) {
		String path = file.getAbsolutePath();
		// Chooses the external or the internal audio collection by whether the path lies in
		// external storage.
		Uri collection = MediaStore.Audio.Media.getContentUriForPath(path);
		// Drops any row already holding this path, so setting the same file again leaves one
		// entry.
		getContentResolver().delete(collection, MediaStore.MediaColumns.DATA + "=?",
				new String[] { path });
		String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE,
				item.getTitle().length() > 0 ? item.getTitle() : file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
				type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		// insert may return null, and onHandleIntent then broadcasts ERROR.
		return getContentResolver().insert(collection, values);
	}
}
