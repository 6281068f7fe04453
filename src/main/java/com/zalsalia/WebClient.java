/*
 * Reports page activity to the owning view's proxy: beforeload when a page starts, load when it
 * finishes, error for load failures and sslerror for certificate problems.
 * shouldOverrideUrlLoading hands non-http(s) links, and http(s) links to two hosts, to other apps
 * through an ACTION_VIEW intent, refiring beforeload for the current page when one is launched.
 * Every resource load passes through fireIfMedia, which looks up the MIME type from the file
 * extension and fires vdl for audio or video as the module's static flags allow. The host stored
 * by fireBeforeLoad is shared with those vdl events.
 */
package com.zalsalia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.appcelerator.kroll.KrollDict;

public class WebClient extends WebViewClient {
	Myview myView = null;
	/**
	 * Host of the URL last given to fireBeforeLoad; vdl events carry it, so it names the page that
	 * started, not the media resource's host.
	 */
	private String host = null;
	public WebClient(Myview _myView){
		myView = _myView;
	}
	@Override
	public void onPageFinished(WebView webView, String url){
		super.onPageFinished(webView,url);
		KrollDict dict = new KrollDict();
		dict.put("url", url);
		myView.getProxy().fireEvent("load", dict);
	}
	private void fireBeforeLoad(String url){
			KrollDict dict = new KrollDict();
			Uri _uri = Uri.parse(url);
			host = _uri.getHost();
			dict.put("url", url);
			dict.put("scheme", _uri.getScheme());
			dict.put("host", _uri.getHost());
			myView.getProxy().fireEvent("beforeload", dict);
	}
	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon){
		super.onPageStarted(webView, url, favicon);
		fireBeforeLoad(url);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// This overload fires error only below Marshmallow; later versions report through the
		// request-based overload below.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		KrollDict data = new KrollDict();
		data.put("url",failingUrl);
		data.put("errorCode",errorCode);
		data.put("message",description);
		myView.getProxy().fireEvent("error", data);
		}
    }
	@Override
	public void onReceivedError(WebView webView, WebResourceRequest webRequest,  WebResourceError webError) {
		// No main-frame check is made, so failed subresources fire error too.
		super.onReceivedError(webView, webRequest, webError);
		int errorCode    = webError.getErrorCode();
		String description = webError.getDescription().toString();
		KrollDict data = new KrollDict();
		data.put("url",webRequest.getUrl().toString());
		data.put("errorCode",errorCode);
		data.put("message",description);
		myView.getProxy().fireEvent("error", data);
    }
	private boolean launchIntent(Uri uri, WebView webView){
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		boolean ret = false;
		// Without an app to handle the intent nothing starts and false is returned, letting the
		// WebView load the URL itself.
		if (intent.resolveActivity(ZalsaliaModule.APP.getPackageManager()) != null) {
			myView.getProxy().getActivity().startActivity(intent);
			// The WebView does not navigate, so beforeload is fired again with the page it still
			// shows.
			fireBeforeLoad(webView.getUrl());
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// non-http(s) schemes go to an intent; http(s) only for store and video hosts
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme().toLowerCase();
		boolean ret = false;
		if(!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")){
			ret = launchIntent(uri, webView);
		}else{
			String host = uri.getHost().toLowerCase();
			if(host.endsWith("play.google.com") || host.endsWith("youtube.com"))
				ret = launchIntent(uri, webView);
		}
		return ret;
	}
	@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler handler,  SslError error) {
			KrollDict data = new KrollDict();
			data.put("errorCode",error.getPrimaryError());
			myView.getProxy().fireEvent("sslerror", data);
			boolean ignoreSslError = false;
			// sslerror always fires first with the primary error code; the load goes on only when
			// the proxy's ignoreSslError property is true, otherwise it is cancelled.
			if(myView.getProxy().hasProperty("ignoreSslError")  && (boolean) myView.getProxy().getProperty("ignoreSslError")) ignoreSslError=true;
			if(ignoreSslError)
				handler.proceed();
			else
				handler.cancel();
		}
	/**
	 * E.g. ".../clip.mp4?t=1" has last segment "clip.mp4" and extension "mp4", which maps to a
	 * video type and fires vdl when GETVIDEO is set; a segment without a dot returns early.
	 */
	private void fireIfMedia(String url){
			if(ZalsaliaModule.GETVIDEO || ZalsaliaModule.GETAUDIO){
					String mime = null;
					String murl = null;
					String ext = null;
					String fpath = Uri.parse(url).getLastPathSegment();
					if(fpath !=null){
						int k = fpath.lastIndexOf(".");
						if(k!=-1)ext = fpath.substring(k+1);
						if(ext !=null)
	    					mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
						else
	    					return;
						if(mime!=null){
							mime = mime.trim().toLowerCase();
		    				if(mime.startsWith("audio") && ZalsaliaModule.GETAUDIO) murl = url;
		    				if(mime.startsWith("video") && ZalsaliaModule.GETVIDEO)  murl = url;
						}
		                if (murl != null) {
		                	KrollDict data = new KrollDict();
		            		// The cookie is read for the media URL itself.
		            		if(ZalsaliaModule.GETCOOKIE) data.put("cookie", CookieManager.getInstance().getCookie(murl));
		            		data.put("url", murl);
		            		data.put("name", fpath);
		            		data.put("host", host);
		            		myView.getProxy().fireEvent("vdl", data);
		            	}
	                }
			}

	}
	public void onLoadResource(WebView webView, String url){
		super.onLoadResource(webView,url);
		fireIfMedia(url);
	}
}
