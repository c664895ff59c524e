/*
 * Hosts one WebView that shows bundled HTML pages, under an action bar whose refresh item reloads
 * the page. onCreate configures the WebView and then picks what to load: the page named by the
 * intent extra under the Html28851 asset folder, else the state saved by onSaveInstanceState, else
 * the default URL resource. The lifecycle callbacks keep the WebView, the CookieSyncManager
 * created in onCreate and ActivityTracker in step with the activity. The back key steps through
 * the WebView history before leaving.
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

public class Html28851 extends SherlockActivity
{
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
 
	private static HomeAsUpHelper	styleHelper = new HomeAsUpHelper();
	
	WebView webView;
	int themeId = -1;
	boolean overlayEnabled = false;
	private int pendingPosition = -1;
	boolean progressPending = false; 
	private MenuItem refreshItem;
	/**
	 * Looks up the public no-argument WebView method with this name by reflection, so the class
	 * still runs where that method is absent. Lookup and invocation failures are swallowed, and
	 * nothing happens before onCreate has set webView.
	 */
	private void invokeWebView(String method) {
	    if (webView != null) {
	        try {
				WebView.class.getMethod(method).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
	    }
	}
	
	/**
	 * refreshItem stays null until onCreateOptionsMenu runs, so earlier calls do nothing;
	 * onCreateOptionsMenu shows the spinner itself when progressPending is true.
	 */
	protected final void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}
	
	boolean geolocationEnabled = true;
	private boolean zoomEnabled = true;
    @Override
    public void onCreate(Bundle icicle) {		
            super.onCreate(icicle);        
        	
      		setContentView(R.layout.html28851);
      		
    		// -1 means not yet resolved, so ActionBarHelper is asked only once and a value set
    		// beforehand is kept.
    		if (themeId == -1) {
    			themeId = ActionBarHelper.getThemeId(this);
    		}
    		
    		ActionBar actionBar = getSupportActionBar();
    		if (actionBar != null) {
    			ActionBarHelper.configure(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "classic"));
    			ActionBarHelper.applyTheme(this, actionBar, themeId);
    		}
                
            // Must run before onResume and onPause, which fetch this instance through getInstance
            // to start and stop syncing.
            CookieSyncManager.createInstance(this);          
            webView = (WebView) findViewById(R.id.webView1);
			
            webView.setWebChromeClient(new Html28851ChromeClient(this, (byte) 0));
                        
            if (geolocationEnabled) {
            	webView.getSettings().setGeolocationEnabled(true);
            }
            
            webView.setWebViewClient(new WebViewClientImpl(this, (byte) 0));            
            webView.getSettings().setJavaScriptEnabled(true);            
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);            
            webView.getSettings().setLightTouchEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
            // For an application package name p this gives /data/data/p/databases/, the folder for
            // the database storage enabled above.
            String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
            webView.getSettings().setDatabasePath(databasePath);
            webView.getSettings().setDomStorageEnabled(true);
            // setPluginState is only called on API levels above 7.
            if (Build.VERSION.SDK_INT > 7) {
            	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            }
            
            // One flag drives four settings, so turning zoomEnabled off also drops overview mode
            // and the wide viewport.
            webView.getSettings().setBuiltInZoomControls(zoomEnabled);            
            webView.getSettings().setSupportZoom(zoomEnabled);
            webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
            webView.getSettings().setUseWideViewPort(zoomEnabled);
            
            webView.setDownloadListener(new DownloadHandler(this));
            
    		//**************** web portion
            
            Intent intent = getIntent();
            String navPageURL = "";
            if (intent != null) {
            	navPageURL = intent.getStringExtra("com.lorsalin.freeonline12.NAVIGATION_PAGE");
            }

            if (navPageURL != null && !navPageURL.equals("")) {
            	navPageURL = "file:///android_asset/Html28851" + navPageURL;
            	webView.loadUrl(navPageURL);
            }
            else if (icicle != null) {
                webView.restoreState(icicle);
            } else {
                // Only reached on a fresh start without a usable extra.
                webView.loadUrl(getString(R.string.Html28851_webview_content));
            }
    		ActivityTracker.attachContainer(this, (LinearLayout) findViewById(R.id.contentLayout), AdContainer.NONE);
            UiHelper.init(this);
    }

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebView("onResume");
		CookieSyncManager.getInstance().startSync();
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The WebView and cookie sync are paused after super.onPause, mirroring their restart in
		// onResume.
		invokeWebView("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
	}

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {        
        Dialog dialog;
        
        switch(id) {
        case 0:       
        	// Id 0 builds the about dialog; any other id goes to the default, which yields null
        	// for ids it does not know.
        	dialog = AboutDialogs.createAboutDialog(this);        	
        	break;

        default:
        	dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }
        
    // ************* menu options
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.webview_options_menu, menu);
    	inflater.inflate(R.menu.default_options_menu, menu);
    	// Kept for showProgress and hideProgress; it is null if neither menu resource defines
    	// R.id.refresh.
    	refreshItem = menu.findItem(R.id.refresh);
		if (progressPending) {
			showProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh counts as handled even when webView is null; other items are unhandled only when
		// both ActionBarHelper and the superclass decline them.
		boolean isHandled = true;
    	switch (item.getItemId()) {
    	case R.id.refresh:
    		if (webView != null)
    			webView.reload();
    		break;

    	default:
    	    if (!ActionBarHelper.handleOptionsItem(this, item)
    	    		&& !super.onOptionsItemSelected(item)) {
    	    	isHandled = false;
    	    }
    	}
    	return isHandled;
	}
    
    //*************** Save config
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView history into the bundle that onCreate later passes to restoreState.
        webView.saveState(outState);
    }
    
    /** Handle the back button click **/
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // Back goes to the previous WebView page first; only with no earlier page does the key
        // reach the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
       return super.onKeyDown(keyCode, msg);
    }
 	    
}
