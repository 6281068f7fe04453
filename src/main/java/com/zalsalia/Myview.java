/*
 * Titanium view wrapping a WebView: the constructor builds and configures it from module flags and
 * proxy properties, installs ChromeClient and WebClient (which report to the proxy), loads an
 * initial url and registers it as the native view. It ends by firing wv_ua with the user agent in
 * effect. The other methods pass navigation and lifecycle calls to the WebView; destroy runs on
 * the UI thread and nulls webView, and the accessors check for null so later calls return defaults
 * or do nothing.
 */
package com.zalsalia;

import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiUIView;

public class Myview extends TiUIView {
	/**
	 * Null after destroy; the guarded methods below test it.
	 */
	WebView webView = null;
	WebClient webClient = null;
	ChromeClient chromeClient = null;
	TiApplication APP = null;
	public Myview(final TiViewProxy proxy) {
		super(proxy);
		// ZalsaliaModule.onAppCreate must have set APP before any view is built, since the WebView
		// is created on its current activity.
		APP = ZalsaliaModule.APP;
		webView = new WebView(APP.getCurrentActivity());
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		// Exposes a WebJs object to page JavaScript under the global name phwebjs.
		webView.addJavascriptInterface(new WebJs(this), "phwebjs");
		// Both options exist only from Lollipop; the module flags are read here once, so changing
		// them later affects only views built afterwards.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    if(ZalsaliaModule.THIRD_PARTY_COOKIE)
		    	CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		    if(ZalsaliaModule.MIXED_CONTENT)
		    	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    WebView.setWebContentsDebuggingEnabled(true);
		}
		webView.setDownloadListener(new DownloadListener() {
				@Override 
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mime, long contentLength) {
					KrollDict kd = new KrollDict();
					kd.put("url", url);
					// The last path segment, or null when the URL has no path.
					kd.put("name", Uri.parse(url).getLastPathSegment());
					kd.put("userAgent", userAgent);
					kd.put("contentDisposition", contentDisposition);
					// Zero or negative lengths, as for an unknown size, give "NA".
					kd.put("contentLengthString", (contentLength>0 ? toReadAble(contentLength) : "NA"));
					proxy.fireEvent("download", kd);
                }
            });
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportMultipleWindows(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);

		if(proxy.hasProperty("userAgent"))
			settings.setUserAgentString(TiConvert.toString(proxy.getProperty("userAgent")));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    settings.setAllowUniversalAccessFromFileURLs(true);
		}
		
		chromeClient = new ChromeClient(this);
		webClient = new WebClient(this);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webClient);

		if(proxy.hasProperty("userAgent"))
			settings.setUserAgentString(TiConvert.toString(getProxy().getProperty("userAgent")));

        // The initial load starts before the WebView is set as the native view.
        if(proxy.hasProperty("url")) {
			setUrl(TiConvert.toString(getProxy().getProperty("url")));
		}
		setNativeView(webView);


		KrollDict kd = new KrollDict();
		// Reports the proxy's userAgent when set, otherwise the WebView default.
		kd.put("ua", webView.getSettings().getUserAgentString());
		proxy.fireEvent("wv_ua", kd);
	}
	
	/**
	 * Divides bytes by 1024 for Kb, again for Mb above 999, and again for Gb above 999, then
	 * rounds to two decimals; e.g. 1536000 gives 1500 Kb, then 1.4648 Mb, then "1.46Mb", while 512
	 * gives "0.5Kb".
	 */
	public String toReadAble(long lnum){
		float num = (float) lnum/1024;
		String units = "Kb";
		if(num>999){
			num /=1024;
			units = "Mb";
			if(num>999){
				num /=1024;
				units = "Gb";
			}
		}
		num = Math.round(num*100)/100f;
		return num+units;
	}
	
    public void setUrl(String url){
		Log.i(url, "=====================url is====>");
    	webView.loadUrl(url);
    }

	public String getUserAgentString(){
		return (webView!=null ? webView.getSettings().getUserAgentString() : "Webview not ready");
	}

    public String getURL(){
    	return (webView!=null ? webView.getUrl() : null);
    }
    
    public void stopLoading(){
    	if(webView!=null)
    	webView.stopLoading();
    }
    
    public boolean canGoBack(){
		return (webView!=null ? webView.canGoBack() : false);
    }
    
    public boolean canGoForward(){
    	return (webView!=null ? webView.canGoForward() : false);
    }
    
    public void goBack(){
    	// canGoBack also covers a destroyed view, since it returns false when webView is null.
    	if (canGoBack())
    		webView.goBack();
    }
    
    public void goForward(){
    	if (canGoForward())
    		webView.goForward();
    }
    
    public void reload(){
    	if (webView != null)
    		webView.reload();
    }
    public void pause(){
    	if(webView!=null)
    		webView.onPause();
    }  
    public void resume(){
    	if(webView!=null)
    		webView.onResume();
    }  
    public void intercept(){
    	// Leaving fullscreen changes views, so it is posted to the UI thread.
    	proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(chromeClient!=null)
					chromeClient.intercept();
			}
		});
    }
    
    public void destroy(){
		proxy.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the first call does the teardown; nulling the field turns the other methods
				// into no-ops.
				if(webView != null){
					webView.stopLoading();
					webView.destroy();
					webView = null;
					proxy.releaseViews();
				}
			}
		});
    }

}
