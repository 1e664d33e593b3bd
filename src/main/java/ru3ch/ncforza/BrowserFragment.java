package ru3ch.ncforza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ru3ch.common.NetworkUtil;
import ru3ch.ncforza.data.AppUtils;
import ru3ch.ncforza.data.DisplayRules;
import ru3ch.ncforza.callbacks.Query;
import ru3ch.ncforza.callbacks.SearchCallback;

/**
 * Web page screen; the url to show is set by command 301 before the view is created and restored
 * from saved state after recreation.
 */
public class BrowserFragment extends Fragment
		implements Query {

	public interface BrowserCallback extends SearchCallback {
		public void openOutside(String url);
	}

	/**
	 * Key inside the nested "BrowserFragment" bundle that holds the last page url.
	 */
	private final String urlKey = "browser_url";

	private BrowserCallback listener = null;
	private String url;

	private ImageView errorView;
	private WebView webView;
	private ProgressBar loadingBar;

	public BrowserFragment() {
		//empty constructor
	}

	/**
	 * Showing the error replaces the web view and also shows an error message on the host, so
	 * listener must already be set.
	 */
	private void showError(boolean show) {
		if (show) {
			webView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			//notify host that the page can't be loaded
			listener.showMessage(getString(R.string.msg_browser_cant_load_url));
		} else {
			errorView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The web view tag holds a Boolean that tells whether the next page start was triggered by
	 * this fragment.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		//basic web view configuration
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(getResources().getColor(R.color.background_main));

		//handle page events
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingBar.setVisibility(View.GONE);
			}

			// The tag is cast to Boolean here, so it must be set before any page starts; a null
			// tag would throw when unboxed.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingBar.setVisibility(View.VISIBLE);
				//hide errorView only for navigation started by this fragment
				if ((Boolean) view.getTag())
					showError(false);
			}

			// Setting the tag to false keeps the error view visible for page starts this fragment
			// did not trigger.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showError(true);
				//we are not going to navigate automatically when page fails to load
				view.setTag(false);
			}

			// Returning true cancels the in-app load after handing the url to an external
			// activity; false lets the web view load it itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//matching urls are opened outside the app
				if (AppUtils.containsAny(url, DisplayRules.getDisplayOutsideApp())) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				return false;
			}
		});
		WebSettings webSettings = webView.getSettings();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
	}

	/**
	 * Nothing is loaded for a null or empty url, and the tag stays unset in that case.
	 */
	private void loadUrl() {
		//load url
		if (url != null && !url.isEmpty()) {
			webView.loadUrl(url);
			//mark that next time page starts we are going to navigate automatically
			webView.setTag(true);
		}
	}

	private void bindViews(View view, Bundle savedInstanceState) {
		//bind view to local fields
		webView = (WebView) view.findViewById(R.id.browser_vw_browser);
		errorView = (ImageView) view.findViewById(R.id.browser_img_error);
		loadingBar = (ProgressBar) view.findViewById(R.id.browser_pb_loading);
		//restore from local state
		if (savedInstanceState != null && savedInstanceState.containsKey("BrowserFragment")) {
			Bundle bundle = savedInstanceState.getBundle("BrowserFragment");
			if (bundle != null && bundle.containsKey(urlKey))
				url = bundle.getString(urlKey);
		}

		//set up webview
		setupWebView();

		//load url
		loadUrl();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	              ViewGroup container,
	              Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_browser, container, false);
		//bind views to corresponding fields
		bindViews(rootView, savedInstanceState);
		//apply query
		listener.onFragmentShown(this, true, getString(R.string.title_browser));
		return rootView;
	}

	/**
	 * 301 stores a url, 302 reloads the page or shows the error when offline, and 303 has the
	 * listener open the current page outside the app.
	 */
	public void handleCommand(int command, Object data) {
		switch (command) {
			case 301:
				//remember url, it is loaded when the view is created
				url = String.valueOf(data);
				break;
			case 302:
				//reload page if network is available
				if (NetworkUtil.isNetworkAvailable(AppUtils.getContext())) {
					// The tag is set before reload so that onPageStarted hides a previously shown
					// error view.
					webView.setTag(true);
					webView.reload();
				} else
					showError(true);
				break;
			case 303:
				//open current page url outside the app
				listener.openOutside(webView.getUrl());
				break;
		}
	}

	public void setListener(SearchCallback callback) {
		//we need callback to communicate changes back to
		listener = (BrowserCallback) callback;
	}

	@Override
	public void reset() {
		//nothing to reset here
	}

	public boolean goBackIfPossible() {
		//navigate back between pages, returns true when navigation is possible
		if (webView != null && webView.canGoBack()) {
			//mark that next time page starts we are going to navigate automatically
			webView.setTag(true);
			webView.goBack();
			return true;
		}
		return false;
	}

	public String getUrl() {
		//return current url value
		return url;
	}

	@Override
	public String getFragmentTag() {
		//tag name of this fragment
		return "BrowserFragment";
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The url is saved only while a web view exists; getUrl may be null before the first load.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		//save current page url into the bundle
		super.onSaveInstanceState(outState);
		if (webView != null) {
			Bundle bundle = new Bundle();
			bundle.putString(urlKey, webView.getUrl());
			outState.putBundle("BrowserFragment", bundle);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
