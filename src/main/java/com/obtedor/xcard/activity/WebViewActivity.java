/*
 * Shows one full-screen WebView whose address comes from the "Url" extra, or a fixed default when
 * it is absent or empty. The title is set from a string resource id passed as an extra and the
 * back button's label from an optional text extra. Links clicked in the page open in the same
 * view, and the hardware back key walks the page history before leaving the activity.
 */
package com.obtedor.xcard.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.XCardBaseActivity;

public class WebViewActivity extends XCardBaseActivity {
	
	public static final String KHH_WEBVIEW_TITLE_ID = "title";
	public static final String KHH_WEBVIEW_BUTTON_TEXT = "button_text";
	private final String XCARD_DEFAUL_URL = "http://www.default-site.example";
	private WebView mWebView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		initTitle();
		initWebView();
	}

	private void initTitle() {
		Intent intent = getIntent();
		TextView textTitle = (TextView) findViewById(R.id.webview_activity_title_textView);
        // The extra holds a string resource id, not text; -1 means absent and keeps the layout's
        // title.
        int id = intent.getIntExtra(KHH_WEBVIEW_TITLE_ID, -1);
		if(-1 != id) {
			textTitle.setText(id);
		}
	}
	
    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
    	mWebView = ((WebView) findViewById(R.id.webview_fullscreen));
    	if(mWebView !=null) {
    		Button bt = (Button)findViewById(R.id.webview_activity_button_back);
			Intent intent = getIntent();
			if (null != intent) {
				String buttonStr = intent.getStringExtra(KHH_WEBVIEW_BUTTON_TEXT);
				if (null != buttonStr && buttonStr.length() > 0) {
					bt.setText(buttonStr);
				}
			}
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
    		// JavaScript and zoom controls are on; local files may be opened, but pages loaded
    		// from file URLs cannot read other files or other origins.
    		mWebView.getSettings().setJavaScriptEnabled(true);
    		mWebView.getSettings().setBuiltInZoomControls(true);
    		mWebView.getSettings().setAllowFileAccess(true);
    		mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
    		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    		mWebView.setWebViewClient(new WebViewClient() {
    			@Override
    			public boolean shouldOverrideUrlLoading(WebView view, String url){
    				// Loading the URL here and returning true keeps navigation inside this view
    				// instead of handing it to another app.
    				view.loadUrl(url);
    				return true;
    			}
    		});
    		mWebView.loadUrl(getInputUrl());
    	}
    }
    
    private String getInputUrl() {
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle && bundle.containsKey("Url")) {
				String string = bundle.getString("Url");
				// An empty "Url" value is treated like a missing one and falls through to the
				// default.
				if (null != string && string.length() > 0) {
					Log.d("XCard Project", 
							"WebViewActivity.java, getInputUrl()," +
							 "has outside input url:" +
							string);
					return string;
				}
			}
		}
			
		// return default url
		return XCARD_DEFAUL_URL;
	}
    
    @Override     
    public boolean onKeyDown(int keyCode, KeyEvent event) {     
        // Back steps through page history while any remains; after that the default handling
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {     
        	mWebView.goBack();     
            return true;     
        }     
        return super.onKeyDown(keyCode, event);
    }
}
