/*
 * Exposes a browser view to JavaScript: createView builds a Myview bound to this proxy and keeps
 * it in myView, and every other method forwards straight to that view. So each call needs the view
 * to exist first, which getOrCreateView ensures.
 */
package com.zalsalia;

import android.app.Activity;

import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiUIView;

/**
 * Exposes the browser view's calls to JavaScript. myView exists only after createView.
 */
public class MyviewProxy extends TiViewProxy {

	Myview myView = null;

	@Override
	public TiUIView createView(Activity activity) {
		// Runs again for each new view, replacing myView, so later calls go to the newest view.
		myView = new Myview(this);
		return myView;
	}
	public void setUrl(String url)
	{
		myView.setUrl(url);
	}
	public String getURL()
	{
		return myView.getURL();
	}
	public String getUserAgentString()
	{
		return myView.getUserAgentString();
	}
	public void stopLoading()
	{
		myView.stopLoading();
	}
	public boolean canGoBack()
	{
		return myView.canGoBack();
	}
	public boolean canGoForward()
	{
		return myView.canGoForward();
	}
	public void goBack()
	{
		myView.goBack();
	}
	public void goForward()
	{
		myView.goForward();
	}
	public void reload()
	{
		myView.reload();
	}
	public void pause()
	{
		myView.pause();
	}
	public void resume()
	{
		myView.resume();
	}
	public void intercept()
	{
		myView.intercept();
	}
	public void destroy()
	{
		myView.destroy();
	}
};
