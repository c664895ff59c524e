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

public class Html28853 extends SherlockActivity {
	WebView webView;
	private MenuItem refreshItem;
	int themeId = -1;
	private int pendingValue = -1;
	boolean unusedFlag = false;
	boolean showProgressOnMenu = false;
	boolean geolocationEnabled = true;
	private boolean zoomEnabled = true;
    private static HomeAsUpHelper styleHelper = new HomeAsUpHelper();
    
    // Calls a no-argument WebView method by name, if this WebView has it
    private void invokeWebViewMethod(String name) {
    	if (webView != null) {
            try {
				// getMethod also finds inherited public methods, so this works whatever WebView
				// subclass is used; a WebView without the method is left as is.
				Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) { 
                // Method unavailable on this WebView; ignore.
            }
        }
    }
    
    protected final void showProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(
    				R.layout.actionbar_indeterminate_progress);
    	}
    }
    
    protected final void hideProgress() {
    	if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
    }
    
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();
	}   
	  
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.html28853);

		// If our theme ID has never been set, read it
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		// Set up the action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false,
					styleHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Must run before onPause and onResume, which call CookieSyncManager.getInstance and fail
		// if no instance was created.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClientImpl(this, (byte) 0));

		// Set geolocation enabled if requested
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new WebViewClientImpl(this, (byte) 0));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Built from the package name, so a package named com.lorsalin.freeonline12 gives
		// "/data/data/com.lorsalin.freeonline12/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Only API level 8 and above get the plugin setting.
		if (android.os.Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// All four zoom and viewport settings follow the one flag, which starts true.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Set up the download handler
        webView.setDownloadListener(new DownloadHandler(this));

		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent.getStringExtra("com.lorsalin.freeonline12.NAVIGATION_PAGE");
		}
		if (navigationPage != null && !navigationPage.equals("")) {
			// Load the requested page from the assets
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append("file:///android_asset/");
			urlBuilder.append("Html28853");
			urlBuilder.append(navigationPage);
			String url = urlBuilder.toString();
			webView.loadUrl(url);
		} else {
			// An explicit navigation page takes precedence, so saved history is restored only when
			// none was given.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Html28853_webview_content));
			}
		}
		
		ActivityTracker.attachContainer(this, (LinearLayout) findViewById(R.id.contentLayout),
				AdContainer.NONE);
	    UiHelper.init(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog id 0 is the about dialog; any other id is left to the superclass.
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/* Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.webview_options_menu, menu);
		menuInflater.inflate(R.menu.default_options_menu, menu);

		// Before calling super: get the refresh item so we can use it to show
		// progress later
		refreshItem = menu.findItem(R.id.refresh);

		// Activate the progress indicator on the menu
		if (showProgressOnMenu) {
			showProgress();
		}

		return super.onCreateOptionsMenu(menu);
	}
 
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);

		super.onDestroy();
	}

	// Go back on history stack if we can, exit if we can't
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
	    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    // If it wasn't the Back key or there's no web page history, bubble up
	    // to the default system behavior (probably exit the activity)
	    return super.onKeyDown(keyCode, event);
	}  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for refresh and for items ActionBarHelper handles.
		boolean result = true;

		/* Handles item selection */
		switch (item.getItemId()) {
		case R.id.refresh:
			// Refresh (reload) the current page
			if (webView != null) {
				webView.reload();
			}
			break;
		default:
			// Check to see if a menu item was selected that we can handle
			// generally
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				// It wasn't. Pass it on to the normal channels.
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);

		super.onPause();
		
		// The WebView is paused and cookie sync stopped after the superclass pause; onResume does
		// the reverse.
		invokeWebViewMethod("onPause");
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
        CookieSyncManager.getInstance().startSync();

		ActivityTracker.onResume(this);
	}
	 
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView history that onCreate restores when no navigation page is given.
		webView.saveState(outState);
	} 
	
	@Override
	protected void onStart() {
		super.onStart();  

		ActivityTracker.onStart(this);
		// Reapplies the theme loaded in onCreate each time the activity becomes visible.
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
	}  

	@Override
	protected void onStop() {
		super.onStop();
		  
		ActivityTracker.onStop(this);
	}
}
