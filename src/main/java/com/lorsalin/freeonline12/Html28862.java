/*
 * Shows one WebView screen with an action bar, a refresh menu item and back-key navigation through
 * the page history. onCreate sets up the WebView and picks the page to load. An asset page named
 * by the NAVIGATION_PAGE extra comes first, then restored instance state, then the URL in a string
 * resource. The lifecycle callbacks notify ActivityTracker and pause or resume the WebView and
 * cookie syncing. themeId, resolved in onCreate, is pushed to the action bar again in each
 * onStart.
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

public class Html28862 extends SherlockActivity {
  WebView webView;
  /**
   * Holds -1 until onCreate resolves it; onStart passes the resolved value to
   * ActionBarHelper.updateTheme.
   */
  int themeId = -1;
  /**
   * Null until onCreateOptionsMenu looks up the refresh item.
   */
  private MenuItem refreshItem;
  // set to true to display indeterminate progress on action bar
  boolean showProgress = false;
  // set to false to disable support of HTML5 geolocation
  boolean geolocationEnabled = true;
  // controls WebView's zoom feature (set to false to disable zoom)
  private boolean zoomEnabled = true;

  /**
   * Uses reflection so that a WebView method missing at runtime causes no failure.
   * NoSuchMethodException, IllegalAccessException and InvocationTargetException are all caught and
   * ignored.
   */
  private void callWebViewMethod(final String method) {
    if (webView != null) {
      try {
        WebView.class.getMethod(method).invoke(webView);
      } catch (final NoSuchMethodException e) {
      } catch (final IllegalAccessException e) {
      } catch (final InvocationTargetException e) {
      }
    }
  }

  /**
   * Calls made before the menu is inflated are dropped; onCreateOptionsMenu replays them when
   * showProgress is true.
   */
  protected final void showProgressIndicator() {
    if (refreshItem != null) {
      // use custom action bar indeterminate progress view
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }
  }

  protected final void hideProgressIndicator() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
  }

  @Override
  public void onBackPressed() {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
  }
	
  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.html28862);
	  // Resolve theme to attribute for styling
    if (themeId == -1)
      themeId = ActionBarHelper.getThemeId(this);

    ActionBar upActionBar = getSupportActionBar();
    
    if (upActionBar != null) {
      ActionBarHelper.configure(upActionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
      ActionBarHelper.applyTheme(this, upActionBar, themeId);
      
    }

    // onResume and onPause fetch this instance, so it must exist before they run.
    CookieSyncManager.createInstance(this);
    webView = (WebView) findViewById(R.id.webView1);
    webView.setWebChromeClient(new Html28862ChromeClient(this, (byte) 0));
    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }
    webView.setWebViewClient(new WebViewClientImpl(this, (byte) 0));
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    // Resolves to the app's databases directory, e.g. /data/data/a.b/databases/ for package "a.b".
    webView.getSettings()
           .setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);
    if (Build.VERSION.SDK_INT > 7) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    // One flag drives zoom controls, zoom support, overview mode and the wide viewport together.
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);
    webView.setDownloadListener(new DownloadHandler(this));
    // get navigation page from calling activity
    String html = "";
    final Intent intent = getIntent();

    if (intent != null) {
      html = intent.getStringExtra("com.lorsalin.freeonline12.NAVIGATION_PAGE");
    }

    // A non-empty extra is used even when saved state exists; a null or empty extra falls through
    // to restoring state or loading the default page.
    if ((html != null) && !html.equals("")) {
      // load the specified page into WebView
      final String url = "file:///android_asset/Html28862" + html;
      webView.loadUrl(url);
    } else if (savedInstanceState != null) {
      webView.restoreState(savedInstanceState);
    } else {
      webView.loadUrl(getString(R.string.Html28862_webview_content));
    }

    ActivityTracker.attachContainer(
        this, (LinearLayout) findViewById(R.id.contentLayout), AdContainer.NONE);
    UiHelper.init(this);
  }

  @Override
  protected Dialog onCreateDialog(final int id) {
    Dialog dialog;

    switch (id) {
      // Id 0 opens the about dialog; any other id goes to the framework default.
      case 0:
        dialog = AboutDialogs.createAboutDialog(this);
        break;

      default:
        dialog = super.onCreateDialog(id);
    }

    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    final MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.webview_options_menu, menu);
    // The refresh item is looked up only after both menus are inflated, so it may come from either
    // resource.
    inflater.inflate(R.menu.default_options_menu, menu);
    // get reference to refresh item for showing progress indicator
    refreshItem = menu.findItem(R.id.refresh);

    if (showProgress) {
      showProgressIndicator();
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    boolean result = true;

    // Back goes to the previous WebView page while one exists; otherwise the key reaches the
    // default handling.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      result = true;
    } else {
      result = super.onKeyDown(keyCode, event);
    }

    return result;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean handled = true;

    switch (item.getItemId()) {
      case R.id.refresh:

        if (webView != null) {
          webView.reload();
        }

        break;

      default:

        if (!ActionBarHelper.handleOptionsItem(this, item)) {
          handled = super.onOptionsItemSelected(item);
        }
    }

    return handled;
  }

  @Override
  protected void onPause() {
    ActivityTracker.onPause(this);
    super.onPause();
    // Cookie syncing stops after the WebView pauses; onResume restarts the two in reverse order.
    callWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
  }

  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog) {
    super.onPrepareDialog(id, dialog);
  }

  @Override
  protected void onResume() {
    super.onResume();
    callWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    ActivityTracker.onResume(this);
  }

  @Override
  protected void onSaveInstanceState(final Bundle icicle) {
    super.onSaveInstanceState(icicle);
    // This bundle is what onCreate gives to restoreState when there is no page extra.
    webView.saveState(icicle);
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

  private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
  private int lastIndex = -1;
  boolean unusedFlag = false;
}
