/*
 * Shows one WebView screen with an action bar whose refresh item reloads the page. onCreate themes
 * the action bar and configures the WebView: JavaScript, DOM storage, a database path under the
 * app's data directory, zoom, geolocation and download handling. What loads first depends on an
 * intent extra naming an asset, then on a Bundle saved by onSaveInstanceState, then on the default
 * content string. Lifecycle callbacks report to ActivityTracker, with cookie syncing and the
 * WebView paused in onPause and resumed in onResume.
 */
package com.lorsalin.freeonline12;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html28859 extends SherlockActivity {
	WebView webView;
	/**
	 * -1 stands for unset; onCreate fills it from ActionBarHelper.getThemeId and onStart passes it
	 * to updateTheme.
	 */
	int navigationStyle = -1;
	private int lastSavedIndex = -1;
	boolean pendingFlag = false;
	/**
	 * If true, the refresh item switches to the progress view once the menu exists.
	 */
	boolean showProgressOnMenu = false;
	boolean geolocationEnabled = true;
	private boolean zoomEnabled = true;
	/**
	 * Stays null until onCreateOptionsMenu, hence the null checks in the two progress methods.
	 */
	private MenuItem refreshMenuItem;
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();

	// Calls a no-argument WebView method by name, ignoring it if unavailable.
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// InvocationTargetException is caught as well, so failures raised inside the
				// WebView method are silently ignored.
				Method refreshMethod = WebView.class.getMethod(methodName);
				refreshMethod.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Puts an indeterminate progress layout in place of the refresh icon; setting the action view
	 * back to null restores it.
	 */
	protected final void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html28859);

		// Overwritten only while still -1, so an earlier assignment survives.
		if (navigationStyle == -1)
			this.navigationStyle = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {

			ActionBarHelper.configure(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "classic"));

			ActionBarHelper.applyTheme(this, actionBar, this.navigationStyle);
		}

		// The instance has to exist before onPause and onResume fetch it with getInstance.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new Html28859ChromeClient(this, (byte) 0));

		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);

		webView.setWebViewClient(new WebViewClientImpl(this, (byte) 0));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(
				"/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		// setPluginState is only available from API level 8 onwards.
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// All four settings share the flag, so turning zoom off also drops wide viewport and
		// overview loading.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadHandler(this));

		// Start to load the HTML
		String page = "";

		Intent i = getIntent();

		if (i != null) {
			page = i.getStringExtra("com.lorsalin.freeonline12.NAVIGATION_PAGE");
		}

		// A null from a missing extra is handled here. Because the extra is tested before saved
		// state, recreating with the same intent loads the asset again instead of restoring
		// history.
		if ((page != null) && (!page.equals(""))) {
			page = "file:///android_asset/" + "Html28859" + page;
			webView.loadUrl(page);
		} else {
			// If savedInstanceState is not null, restore the navigated page
			// from it.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				// Nothing specified.
				webView.loadUrl(getString(R.string.Html28859_webview_content));
			}
		}

		ActivityTracker.attachContainer(this, (LinearLayout) findViewById(R.id.contentLayout), AdContainer.NONE);

		UiHelper.init(this);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		// Only id 0 maps to the about dialog; the rest are delegated to the superclass.
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		inflater.inflate(R.menu.default_options_menu, menu);
		// If the refresh item is in neither inflated menu, this stays null and the progress
		// methods do nothing.
		this.refreshMenuItem = menu.findItem(R.id.refresh);

		if (showProgressOnMenu)
			showRefreshProgress();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first; default handling runs only when there is
		// no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null)
				webView.reload();
			break;
		default:
			// ActionBarHelper gets the item before the superclass; false comes back only when
			// neither handles it.
			if (!ActionBarHelper.handleOptionsItem(this, item)
					&& !super.onOptionsItemSelected(item)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		// The tracker is notified ahead of super.onPause, the reverse of onResume, where it comes
		// last.
		ActivityTracker.onPause(this);

		super.onPause();

		invokeWebViewMethod("onPause");

		// stop CookieSyncManager instance to save cookies
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");

		// start CookieSyncManager instance to load cookies
		CookieSyncManager.getInstance().startSync();

		ActivityTracker.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView state goes in too; onCreate passes this Bundle to restoreState.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on each start, reapplying the theme stored in navigationStyle.
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(this.getSupportActionBar(),
                this.navigationStyle);
	}

	@Override
	protected void onStop() {
		super.onStop();

		ActivityTracker.onStop(this);
	}
}
