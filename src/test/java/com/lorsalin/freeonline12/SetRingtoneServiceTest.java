/*
 * Registers a small SQLite-backed provider under MediaStore's authority before each test, runs
 * SetRingtoneService's intent handler directly, and checks both the last broadcast sent and the
 * system default sound URIs. One test writes a short file and expects the alarm default to point
 * at a new media row. That row must carry the title, the alarm flag only, and a path whose file
 * holds the same bytes. The other test names an asset that does not exist and expects the error
 * broadcast with no alarm default set.
 */
package com.lorsalin.freeonline12;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SetRingtoneService, started as the playlist screens start it, sets a track as a system sound or
 * reports that it could not.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	/** The device's media store, which Robolectric lacks: one table of audio entries. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * In-memory database made in onCreate; it lives only as long as this provider instance.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// Only these columns exist, so an insert with any other column is rejected by SQLite
			// and insert below then gets -1 as the id.
			db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
					+ " mime_type TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the given uri, so the caller gets back a uri whose
			// last segment query below can match.
			return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return db.delete("audio", selection, selectionArgs);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			// The selection passed in is ignored: every query matches the row whose _id equals the
			// uri's last segment, so a collection uri ending in a name rather than an id matches
			// nothing.
			return db.query("audio", projection, "_id=?", new String[] { uri.getLastPathSegment() },
					null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			Cursor cursor = query(uri, new String[] { "mime_type" }, null, null, null);
			try {
				// Null when no row has that id.
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			}
			finally {
				cursor.close();
			}
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			// Updates are not stored: the table is left as it was and 0 rows are reported.
			return 0;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUpMediaStore() {
		// Runs before each test, installing a fresh provider instance and so a fresh empty table.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Test
	public void setsAFileAsTheAlarmSound() throws IOException {
		byte[] audio = { 'O', 'g', 'g', 'S', 0, 2 };
		File track = new File(app.getFilesDir(), "bell.ogg");
		FileOutputStream out = new FileOutputStream(track);
		out.write(audio);
		out.close();

		// A FILE track is given the full path of the file just written.
		setSound(new AudioItem("Bell", "", track.getPath(), TrackLocationType.FILE),
				RingtoneManager.TYPE_ALARM);

		assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, lastBroadcast());
		// The service must have made the alarm default point at a row in this provider; query
		// finds it by the uri's last segment.
		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
		Cursor cursor = app.getContentResolver().query(alarm, new String[] { "_data", "title",
				"is_alarm", "is_ringtone", "is_notification" }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("Bell", cursor.getString(1));
		assertEquals(1, cursor.getInt(2));
		// The ringtone and notification flags must both be unset; adding them checks both at once.
		assertEquals(0, cursor.getInt(3) + cursor.getInt(4));
		assertArrayEquals(audio, Files.readAllBytes(new File(cursor.getString(0)).toPath()));
		cursor.close();
		// Setting the alarm sound must leave the ringtone default untouched.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void aMissingTrackSendsTheError() {
		// An ASSET track under a name that no asset has.
		setSound(new AudioItem("Gone", "", "gone.ogg", TrackLocationType.ASSET),
				RingtoneManager.TYPE_ALARM);

		assertEquals(SetRingtoneService.BROADCAST_ERROR, lastBroadcast());
		// A failed run leaves no alarm default behind.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
	}

	/** Starts the service with the extras that the screens put in its intent. */
	private void setSound(AudioItem item, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class);
		// Keys are written as literals rather than taken from the service, so they must be kept in
		// step with the names it reads.
		intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.AUDIO_FOLDER", "Test");
		intent.putExtra("com.lorsalin.freeonline12.SetRingtoneService.RINGTONE_TYPE", type);
		// onHandleIntent is called directly on this thread, so the work and its broadcast are
		// finished before the asserts run; create() only builds the service and runs its onCreate.
		Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
	}

	private String lastBroadcast() {
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// With no broadcast at all, get(-1) throws, so a silent service fails the test.
		return broadcasts.get(broadcasts.size() - 1).getAction();
	}
}
