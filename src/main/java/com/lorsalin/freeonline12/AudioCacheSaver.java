/*
 * Background service that writes a cache map handed over in an intent to the app's private storage
 * and reports the outcome by broadcast, echoing the file name back so the sender can match the
 * reply.
 */
package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Saves AudioCacheService's map (the AUDIO_CACHE extra) to the app's file named by the FILENAME
 * extra, off the main thread, and broadcasts SAVED, or ERROR where the file cannot be written.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver () {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent (final Intent intent) {
		final AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.lorsalin.freeonline12.extra.AUDIO_CACHE");
		final String filename = intent.getStringExtra("com.lorsalin.freeonline12.extra.FILENAME");
		Intent result = new Intent("com.lorsalin.freeonline12.AudioCacheSaver.broadcast.SAVED");
		try {
			// MODE_PRIVATE truncates any existing file, so afterwards the file holds exactly the
			// entries of the map passed in.
			Writer out = new OutputStreamWriter(openFileOutput(filename, MODE_PRIVATE), "UTF-8");
			try {
				cache.write(out);
			} finally {
				// Closing in finally flushes the writer; a failure while closing also ends in
				// ERROR.
				out.close();
			}
		} catch (IOException e) {
			// Only the action changes, so a receiver distinguishes success from failure by the
			// action alone.
			result.setAction("com.lorsalin.freeonline12.AudioCacheSaver.broadcast.ERROR");
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.lorsalin.freeonline12.extra.FILENAME", filename);
		sendBroadcast(result);
	}
}
