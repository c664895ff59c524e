/*
 * Builds the start screen from the app's own manifest: onCreate reads every declared activity,
 * keeps those whose class name ends in a dot, Audio or Html, and digits, and lists their labels.
 * The screens list and the adapter's titles are filled in the same loop, so a clicked position
 * indexes both, and onListItemClick starts that activity by class name.
 */
package com.lorsalin.freeonline12;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The app's start: lists every screen (AudioNNNNN, HtmlNNNNN) that the manifest declares, by its
 * title, and opens the chosen one. The screens' home/up comes back here.
 */
public class Launcher extends SherlockListActivity {
	
	private final List<String> screens = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager pm = getPackageManager();
		List<CharSequence> titles = new ArrayList<CharSequence>();
		try {
			for (ActivityInfo info : pm.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES).activities) {
				// A name such as "com.lorsalin.freeonline12.Audio71436" matches, while
				// "AudioService" does not, because the tail must be digits only.
				if (info.name.matches(".*\\.(Audio|Html)\\d+")) {
					screens.add(info.name);
					titles.add(info.loadLabel(pm));
				}
			}
		} catch (NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		setListAdapter(new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_list_item_1, titles));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		startActivity(new Intent().setClassName(this, screens.get(position)));
	}
}
