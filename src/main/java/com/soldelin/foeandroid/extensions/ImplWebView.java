/*
 * Shows one WebView over the given activity's content, inside a full-screen LinearLayout created
 * on first display, and every public method posts its work to the UI thread. The constructor
 * stores the activity in a static field and registers itself as the instance returned by
 * getImplWebView, so the most recently constructed object is the one handed out. displayWebView
 * must run before updatePositioning or updateURL. removeWebView destroys the view but keeps the
 * layout, so a later displayWebView builds a new view in the same layout.
 */
package com.soldelin.foeandroid.extensions;

import android.app.Activity;
import android.graphics.Color;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class ImplWebView {

    private LinearLayout m_webLayout;
    private WebView m_webView;
    /**
     * Static, so it is shared by all instances and replaced by each constructor call.
     */
    private static Activity m_activity;
	private static ImplWebView m_instance;
    
    /**
     * Constructor
     */
    public ImplWebView(Activity main)  {
    	m_activity = main;	    
        m_instance = this;
        }

	/**
     * Get the Singleton instance of this implementation 
     */
    public static Object getImplWebView() {
    	return m_instance;
    }
    
    /**
     * Method to show the WebView on the UI thread
     */
    public void displayWebView() {
    	m_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
	            // The layout is added to the activity content once and reused; only the WebView is
	            // rebuilt after removal.
	            if (m_webLayout == null) {
	            	m_webLayout=new LinearLayout(m_activity);
	            	m_activity.addContentView(m_webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	            }
	            if (m_webView == null) {
	            	m_webView = new WebView(m_activity);
	            	m_webLayout.addView(m_webView);
	            }
	            m_webView.setBackgroundColor(Color.TRANSPARENT);
	            m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	            m_webView.getSettings().setAppCacheEnabled(false);
	            // Returning false lets this WebView load every link itself instead of handing it
	            // to another app.
	            m_webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
		                return false;
		            }
				});
			}
    		
    	});
    }

    /**
     * Method to update the WebView position and size
     */
    public void updatePositioning(final int x, final int y, final int width, final int height) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if(m_webView == null){
            		return;
            	}

            	// The cast holds because the WebView's parent is the LinearLayout. Margins place
            	// it inside that layout, e.g. x=20, y=40, width=300, height=200 gives a 300x200
            	// view inset 20 from the left and 40 from the top.
            	LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)m_webView.getLayoutParams(); //creating LayoutParams
            	linearParams.leftMargin = x; //setting margin from left
            	linearParams.topMargin = y; //setting margin from top
            	linearParams.width = width; 
            	linearParams.height = height; 
            	m_webView.setLayoutParams(linearParams); //Applying the layout parameter that we just changed
            }
        });
    }

    /**
     * Method to update the URL to display in webview
     */
    public void updateURL(final String url, final String playerName, final String cookieString, final String domainName) {
    	m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final WebSettings webSettings = m_webView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setAppCacheEnabled(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				
			    // createInstance must come before the CookieSyncManager.getInstance().sync() call
			    // below. Session cookies are cleared before the player cookie is set.
			    CookieSyncManager.createInstance(m_activity);  
			    CookieManager cookieManager = CookieManager.getInstance();
			    cookieManager.removeSessionCookie();

				// E.g. playerName "sid" and cookieString "abc" give "sid=abc". It is stored for
				// domainName and also sent as the Cookie header of this load.
				String playerCookieData = playerName + "=" + cookieString;
			    cookieManager.setCookie(domainName, playerCookieData);
			    
				CookieSyncManager.getInstance().sync();
			    
			    final Map<String,String> headers = new HashMap<String,String>();
			    headers.put("Cookie", playerCookieData);
	            
				m_webView.loadUrl(url, headers);
			}
    	});
    }

    public void previousPage() {
    	// This check runs on the calling thread; a removeWebView queued before the callback can
    	// null the field first, so the callback checks again.
    	if(m_webLayout == null || m_webView == null){
    		return;
    	}
    	
    	m_activity.runOnUiThread(new Runnable(){
    		@Override
			public void run() {
				// Goes back only when there is history; the null check covers a removal that ran
				// in between.
				if(m_webView != null && m_webView.canGoBack()){
					m_webView.goBack();
				}
			}
    	});
	}
    
    public void removeWebView() {
        if (m_webLayout == null || m_webView == null) {
        	return;
        }
        
    	m_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An earlier queued removal may have taken the view already.
				if (m_webView == null) {
					return;
				}
				// Detach before destroy. Nulling the field makes later calls treat the view as
				// gone and lets displayWebView create a new one.
				m_webLayout.removeView(m_webView);
	            m_webView.destroy();
	            m_webView = null;
			}
    		
    	});
    }
}
