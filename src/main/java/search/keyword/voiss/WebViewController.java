/*
 * An in-app browser screen that loads a URL from the launching intent, lets the user type an
 * address or search text, and shows a banner ad above the page. Both typed entries and in-page
 * link navigations pass through openUrlOrSearch, which either rewrites the text into something
 * loadable or hands it to another app and returns null so the caller skips loading. The carrot
 * button toggles a search-key mode that swaps the address bar between the current address and the
 * last search text, keeping each in googleSearchKeyBackup and httpUrlBackup. MyWebChromeClient
 * moves full-screen video into a separate layer and back. The back key and onStop close that video
 * layer before doing anything else.
 */
package search.keyword.voiss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class WebViewController extends Activity {

    /**
     * Lets the inner listener and client classes reach the activity for setProgress and for
     * building the location dialog.
     */
    final Activity activity = this;

    /**
     * Last search text as sent to the search URL, with spaces already turned into %20, e.g.
     * "cats%20dogs"; the carrot button shows it again with the spaces restored.
     */
    private String googleSearchKeyBackup = null;
    /**
     * Address bar text saved when search mode is entered, so leaving the mode can put it back.
     */
    private String httpUrlBackup = null;
    /**
     * True while the address bar holds search text and the back and forward buttons are hidden.
     */
    private boolean mbTurnOnSearchKeyMode = false;

    private RelativeLayout webViewRootLayer;
    private EditText urlEditTxt;
    private Button backBtn;
    private Button forwardBtn;
    private Button closeBtn;
    private Button carrotBtn;
    private ProgressBar webProgressbar;

    private RelativeLayout customVideoRootLayer;
    private FrameLayout customVideoViewContainer;
    private View mCustomVideoView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    private MyWebViewClient mWebViewClient;
    private MyWebChromeClient mWebChromeClient;

    private WebView webView;
    private InterstitialAd m_interstitial;
	private AdView m_adView1;
	private AdView m_adView2;


	LinearLayout advertiseLayout2;

	static int nCountToShowAds = 0;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_controller);

        webViewRootLayer = (RelativeLayout) findViewById(R.id.webViewRootLayer);

        backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(onClick);

        forwardBtn = (Button) findViewById(R.id.forwardBtn);
        forwardBtn.setOnClickListener(onClick);

        closeBtn = (Button) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(onClick);

        urlEditTxt = (EditText) findViewById(R.id.urlEditTxt);

        customVideoRootLayer = (RelativeLayout)findViewById(R.id.customVideoRootLayer);
        customVideoViewContainer = (FrameLayout) findViewById(R.id.customVideoViewContainer);

        webView = (WebView) findViewById(R.id.webview_compontent);
        mWebViewClient = new MyWebViewClient();
        webView.setWebViewClient(mWebViewClient);
        mWebChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Wide viewport together with overview mode lays pages out at their own width and zooms
        // out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webProgressbar = (ProgressBar) findViewById(R.id.webProgressbar);

		initAds();
        initURL();


        carrotBtn = (Button) findViewById(R.id.carrotBtn);
        carrotBtn.setOnClickListener(onClick);
    }

	/**
	 * 주소창 관련 처리
	 */
    private void initURL()
    {
        //URL 관련
        Intent intent = getIntent();
        // A VIEW intent supplies the address as its data; any other intent may carry it in the
        // "uri" extra; with neither, nothing is loaded and the bar is left empty.
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        String urlText = null;
        if (Intent.ACTION_VIEW.equals(action))
        {
            urlText = intent.getDataString();
        }
        else if (extras != null)
        {
            urlText = extras.getString("uri");
        }
        if (urlText != null) webView.loadUrl(urlText);
        urlEditTxt.setText(urlText);

        urlEditTxt.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-down of Enter submits, so the matching key-up does not submit
                // twice; returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    String urlText = urlEditTxt.getText().toString();
                    urlText = openUrlOrSearch(urlText);
                    if (urlText != null)
                    {
                        // Text that still has no http prefix after rewriting is treated as search
                        // text; the "%" is left unencoded so an existing %20 stays %20 instead of
                        // becoming %2520.
                        if (!urlText.startsWith("http"))
                        {
                            googleSearchKeyBackup = urlText;
                            urlText = "http://www.google.com/#q=" + Uri.encode(urlText, "%");
                        }
                        webView.loadUrl(urlText);
                        urlEditTxt.setText(urlText);
                    }

                    // Submitting always leaves search mode, bringing back the back and forward
                    // buttons.
                    turnOffSearchKeyMode();

                    return true;
                }

                return false;
            }
        });
    }

    // Returns the text to load, or null when the input was handed to another app
    private String openUrlOrSearch(String inputUrlText)
    {
        String urlText = Uri.parse(inputUrlText).normalizeScheme().toString();

        if (urlText != null)
        {
            // This branch is tested first, so any text with a space is only space-encoded and
            // skips every later branch; "tel: 123" is encoded rather than dialled.
            if (urlText.contains(" "))	// 검색어에만 " "(스페이스)가 있을 것으로 가정함
            {
                urlText = urlText.replaceAll(" ", "%20");
            }
            else if (urlText.startsWith("market"))
            {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(urlText));
                    startActivity(intent);
                    return null;
                } catch(ActivityNotFoundException e) {
                    Uri uri = Uri.parse(urlText);
                    urlText = "http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery();
                }
            }
            else if (urlText.startsWith("intent://"))
            {
                // Only the scheme is swapped to http; the rest of the text, including any
                // fragment, is kept verbatim.
                urlText = urlText.replace("intent://", "http://");
            }
            else if (urlText.contains("tel:"))
            {
                // Keeps only the part after the first "tel:", so "x tel:0101" opens the dialer
                // with "tel:0101" and returns null.
                String[] separated = urlText.split("tel:");
                urlText = "tel:" + separated[1];
                Intent intent = new Intent (Intent.ACTION_DIAL, Uri.parse(urlText));
                startActivity(intent);
                return null;
            }
            else if (!urlText.startsWith("http"))
            {
                if (urlText.contains("."))	//검색어가 아니라고 간주함...
                {
                    int nLastIndexOfDot = urlText.lastIndexOf(".");
                    if (nLastIndexOfDot < urlText.length() - 1)
                    {
                        String urlSubString = urlText.substring(nLastIndexOfDot + 1);
                        if (urlSubString.length() <= 3)
                        {
                            urlText = "http://" + urlText;
                        }
                    }
                }
            }

            // The bar is updated and unfocused for every non-null result, including results for
            // link navigations from shouldOverrideUrlLoading.
            urlEditTxt.setText(urlText);
            urlEditTxt.clearFocus();
        }

        // Callers compare this with their input: a different string means the rewritten address
        // must be loaded instead.
        return urlText;
    }

	private void initAds()
	{

		// Builds the banner in code; the listener hides it when a load fails so its layout
		// collapses, and shows it again once an ad loads.
		m_adView1 = new AdView(this);
		m_adView1.setVisibility(View.VISIBLE);

		m_adView1.setAdListener(new AdListener()
		{	// 미광고 여부 리스너
			public void onAdLoaded()
			{
				m_adView1.setVisibility(View.VISIBLE);
			}
			public void onAdFailedToLoad(int errorCode)
			{
				m_adView1.setVisibility(View.GONE);
			}
		});

		m_adView1.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		m_adView1.setAdSize(AdSize.SMART_BANNER);
		m_adView1.setBackgroundColor(Color.TRANSPARENT);

		// Each call adds a new banner to this layout, so onConfigurationChanged removes the old
		// one before calling here again.
		LinearLayout advertiseLayout1 = (LinearLayout) findViewById(R.id.advertiseLayout1);
		advertiseLayout1.addView(m_adView1);

		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		m_adView1.loadAd(adRequestBuilder.build());
	}

	View.OnClickListener onClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.closeBtn :
					WebViewController.this.finish();
					break;

				case R.id.carrotBtn :
					// Entering search mode: the current bar text is saved and the last search text
					// is shown with %20 turned back into spaces, e.g. "cats%20dogs" becomes "cats
					// dogs"; with no earlier search the bar is cleared.
					if (!mbTurnOnSearchKeyMode)
					{
						httpUrlBackup = urlEditTxt.getText().toString();
						if (googleSearchKeyBackup != null)
						{
							googleSearchKeyBackup = googleSearchKeyBackup.replaceAll("%20", " ");
						}
						urlEditTxt.setText(googleSearchKeyBackup);
						turnOnSearchKeyMode();
					}
					else
					{
						// Leaving search mode: whatever is in the bar becomes the next search
						// text, and the saved address, or the page's current URL if none was
						// saved, is put back.
						googleSearchKeyBackup = urlEditTxt.getText().toString();
						if (httpUrlBackup != null)
						{
							urlEditTxt.setText(httpUrlBackup);
						}
						else
						{
							urlEditTxt.setText(webView.getUrl());
						}
						turnOffSearchKeyMode();
					}

					break;

				case R.id.backBtn :
					// Back and forward act only when the page history allows it; otherwise the tap
					// does nothing.
					if(webView.canGoBack())
					{
						webView.goBack();
					}
					break;

				case R.id.forwardBtn :
					if(webView.canGoForward())
					{
						webView.goForward();
					}
					break;

			}
		}
	};

	/**
	 * Consumes every touch it receives, so a view given this listener ignores touches.
	 */
	View.OnTouchListener onTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			/**
			 * 터치 막음 처리
			 */
			return true;
		}
	};

	private class MyWebViewClient extends WebViewClient
	{
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean bReturn = false;

			String urlLoad = openUrlOrSearch(url);
			if (urlLoad == null)
			{
				bReturn = true;
			}
			else if (!urlLoad.equals(url))
			{
				view.loadUrl(urlLoad);
				bReturn = true;
			}

			return bReturn;
		}

		/**
		 * After each page load the bar shows the final URL and the buttons are enabled according
		 * to the history.
		 */
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			urlEditTxt.setText(url);
			urlEditTxt.clearFocus();
			backBtn.setEnabled(view.canGoBack());
			forwardBtn.setEnabled(view.canGoForward());
		}
	}

	class MyWebChromeClient extends WebChromeClient
	{
		/**
		 * Inflated once on first request and then reused for every video.
		 */
		private View mVideoProgressView;

		private Bitmap mDefaultVideoPoster;

		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
		{
			// The requested orientation is ignored; both variants share one path.
			onShowCustomView(view, callback);
		}


		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			// if a view already exists then immediately terminate the new one
			if (mCustomVideoView != null)
			{
				callback.onCustomViewHidden();
				return;
			}

			// The view is stored in the activity field read by inCustomVideoView and onKeyDown;
			// the web layer is hidden, the video layer shown, the window made fullscreen and the
			// banner paused, and onHideCustomView undoes each step.
			mCustomVideoView = view;

			webViewRootLayer.setVisibility(View.GONE);
			customVideoRootLayer.setVisibility(View.VISIBLE);
			customVideoViewContainer.addView(view);
			customViewCallback = callback;

			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			m_adView1.pause();
		}


		@Override
		public View getVideoLoadingProgressView()
		{
			if (mVideoProgressView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(WebViewController.this);
				mVideoProgressView = inflater.inflate(R.layout.video_progress, null);
			}
			return mVideoProgressView;
		}

		@Override
		public void onHideCustomView()
		{
			super.onHideCustomView();

			// Does nothing when no video is shown, so a second call from the back key or onStop
			// has no effect.
			if (mCustomVideoView == null)
				return;

			webViewRootLayer.setVisibility(View.VISIBLE);
			customVideoRootLayer.setVisibility(View.GONE);

			mCustomVideoView.setVisibility(View.GONE);

			customVideoViewContainer.removeView(mCustomVideoView);
			// The WebView is told its view is gone before the field is cleared, after which
			// inCustomVideoView returns false.
			customViewCallback.onCustomViewHidden();

			mCustomVideoView = null;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			m_adView1.resume();
		}


		@Override
		public void onProgressChanged(WebView view, int progress)
		{
			// Activity progress runs from 0 to 10000, so the 0–100 page progress is scaled, e.g.
			// 50 becomes 5000.
			activity.setProgress(progress * 100);
			// Progress 0 marks the start of a load, and the keyboard is hidden then.
			if(progress == 0)
				hideSoftKeyboard();

			// The bar appears for any progress below 100 and is hidden again at exactly 100.
			if (progress < 100 && webProgressbar.getVisibility() == ProgressBar.GONE)
			{
				webProgressbar.setVisibility(ProgressBar.VISIBLE);
			}

			webProgressbar.setProgress(progress);

			if (progress == 100)
			{
				webProgressbar.setVisibility(ProgressBar.GONE);
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Location is granted only when Allow is pressed; the last argument false
					// means the answer is not retained.
					callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
				}
			};
			new AlertDialog.Builder(activity).setMessage(origin + " wants to use your location.")
					.setPositiveButton("Allow", answer).setNegativeButton("Deny", answer).show();
		}
	}

	// Soft Input Hide on Activity
	public void hideSoftKeyboard()
	{
		// Nothing happens when no view has focus.
		if(getCurrentFocus() != null)
		{
			InputMethodManager imm= (InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

// Soft Input Hide on View
	public void hideSoftKeyboard(View view)
	{
		InputMethodManager imm= (InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	// Soft Input Show on Activity
	public void showSoftKeyboard()
	{
		if(getCurrentFocus() != null)
		{
			InputMethodManager imm= (InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(getCurrentFocus(), 0);
		}
	}

	// Soft Input Show on View
	public void showSoftKeyboard(View view)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		// The view is focused first because the input method shows only for a focused view.
		view.requestFocus();
		imm.showSoftInput(view, 0);
	}

	public void turnOnSearchKeyMode() {
		backBtn.setVisibility(View.GONE);
		forwardBtn.setVisibility(View.GONE);
		mbTurnOnSearchKeyMode = true;
		// Relies on the current focus; if no view is focused, no keyboard appears.
		showSoftKeyboard();
	}

	public void turnOffSearchKeyMode()
	{
		backBtn.setVisibility(View.VISIBLE);
		forwardBtn.setVisibility(View.VISIBLE);
		mbTurnOnSearchKeyMode = false;
		// Selecting all the text lets the next typing replace the whole address.
		urlEditTxt.selectAll();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web_view_controller, menu);
		return true;
	}


	@Override
	protected void onResume() {
		m_adView1.resume();
		webView.onResume();
		super.onResume();

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first closes a full-screen video, then steps back in the page history, and
			// otherwise falls through to the default handling.
			if (inCustomVideoView())
			{
				hideCustomVideoView();
				return true;
			}
			else if ((mCustomVideoView == null) && webView.canGoBack())
			{
				webView.goBack();
				return true;
			}
			// If not, then call the default
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public boolean inCustomVideoView(){
		return mCustomVideoView != null;
	}

	public void hideCustomVideoView() {
		// Delegates to the chrome client, which restores the normal layout and window flags.
		mWebChromeClient.onHideCustomView();
	}

	protected void onPause(){
		m_adView1.pause();
		webView.onPause();
		hideSoftKeyboard();
		super.onPause();
	}

	protected void onDestroy(){
		m_adView1.destroy();
		// The WebView is removed from its parent before it is destroyed.
		webViewRootLayer.removeView(webView);
		webView.destroy();
		super.onDestroy();
	}

	protected void onStop(){
		super.onStop();
		// Leaving the screen closes any full-screen video, so it returns in the normal layout.
		if (inCustomVideoView()){
			hideCustomVideoView();
		}
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The banner is replaced on a configuration change: it is removed from its LinearLayout
		// parent and destroyed, and initAds then adds and loads a new SMART_BANNER for the new
		// configuration.
		LinearLayout viewParent = (LinearLayout) m_adView1.getParent();
		viewParent.removeView(m_adView1);
		m_adView1.destroy();

		initAds();
	}
}
