/*
 * Background service that reads a saved cache map from the app's private storage and reports the
 * outcome by broadcast. It keeps no state between requests, so each intent is handled on its own.
 */
package com.lorsalin.freeonline12;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Loads a map of offline copies from the app's file named by the FILENAME extra, off the main
 * thread, and broadcasts it to AudioCacheService as the AUDIO_CACHE extra of LOADED (an empty map
 * where no such file was saved yet), or ERROR where the file cannot be read.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader () {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent (final Intent intent) {
		final String filename = intent.getStringExtra("com.lorsalin.freeonline12.extra.FILENAME");
		Intent result = new Intent("com.lorsalin.freeonline12.AudioCacheLoader.broadcast.LOADED");
		try {
			AudioCacheMap cache = new AudioCacheMap();
			// A missing file is not an error: the map stays empty and LOADED is still sent.
			if (getFileStreamPath(filename).exists()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(openFileInput(filename), "UTF-8"));
				try {
					cache.read(in);
				} finally {
					in.close();
				}
			}
			result.putExtra("com.lorsalin.freeonline12.extra.AUDIO_CACHE", cache);
		} catch (IOException e) {
			// Only the action changes on failure, and the intent then carries no map, so receivers
			// must check the action before reading AUDIO_CACHE.
			result.setAction("com.lorsalin.freeonline12.AudioCacheLoader.broadcast.ERROR");
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		// The file name is echoed back in both outcomes, so a receiver can tell which request this
		// answers.
		result.putExtra("com.lorsalin.freeonline12.extra.FILENAME", filename);
		sendBroadcast(result);
	}
}
