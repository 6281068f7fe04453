/*
 * Forwards page events from the WebView (favicon, title, load progress) to the owning view's proxy
 * as Titanium events, shows native dialogs for geolocation prompts and JavaScript alerts, and
 * sends console output to the Android log. It also runs fullscreen custom views as a pair of
 * calls: onShowCustomView hides the web view and places the supplied view in a black container
 * added to the activity window, keeping the view and its callback in fields. onHideCustomView
 * reverses this and shows the web view again. A non-null mCustomView marks fullscreen as active,
 * and intercept uses it to leave fullscreen from outside.
 */
package com.zalsalia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.lang.reflect.Field;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiBaseActivity;
import org.appcelerator.titanium.TiBlob;
import org.appcelerator.titanium.util.TiUIHelper;

public class ChromeClient extends WebChromeClient {
	/**
	 * Owning view: supplies the proxy that events are fired on, the activity for dialogs and the
	 * container, and the webView that is hidden while fullscreen.
	 */
	Myview myView = null;
	/**
	 * Set when a custom view is attached and cleared on hide; show and hide both test it to tell
	 * whether fullscreen is active.
	 */
	private View mCustomView;
	/**
	 * Created on the first show and reused later; it stays in the window and is only made visible
	 * or gone.
	 */
	private FrameLayout mCustomViewContainer;
	private CustomViewCallback mCustomViewCallback;
	
	public ChromeClient(Myview _myView){
		myView = _myView;
	}
	public void onReceivedIcon(WebView view, Bitmap icon)
    {  	
        // A null icon fires no event.
        if (icon != null) {
			KrollDict d = new KrollDict();
			d.put("favicon", TiBlob.blobFromImage(icon));
			myView.getProxy().fireEvent("favicon", d);
        }
    }
	public void onReceivedTitle(WebView view, String title) {
		if (title != null) {
			KrollDict d = new KrollDict();
			d.put("title", title);
			myView.getProxy().fireEvent("title", d);
        }
	};
	@Override
	public void onProgressChanged(WebView webView, int progress){
		KrollDict dict = new KrollDict();
		dict.put("progress", progress);
		// For a progress of 42 this gives progress 42 and percent "42%".
		dict.put("percent", progress+"%");
		myView.getProxy().fireEvent("loadprogress", dict);
	}
	public void onSelectionStart(WebView webView){
	}
	/**
	 * Asks the user, and the page's origin gets its location only when the user allows it.
	 */
	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener; only the positive button grants access, and
				// false as the last argument means the choice is not retained.
				callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
			}
		};
		new AlertDialog.Builder(myView.getProxy().getActivity())
			.setTitle("Location")
			.setMessage(origin + " wants to use your location.")
			.setPositiveButton("Allow", answer)
			.setNegativeButton("Deny", answer)
			.setCancelable(false)
			.show();
	}
	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		// DEBUG messages go to Log.d and every other level to Log.i, each followed by the line
		// number and source id.
		switch(message.messageLevel()){
			case DEBUG :
				Log.d("DEBUG - ChromeClient", message.message() + " ("+message.lineNumber()+":"+message.sourceId()+")");
				break;
			default:
				Log.i("INFO - ChromeClient", message.message() + " ("+message.lineNumber()+":"+message.sourceId()+")");
		}
		// Returning true marks the message as handled.
		return true;
	}
	
	@Override
	  public boolean onJsAlert(WebView webView,final String url,final String message,final JsResult result)
	  {
			   
	   // The page's alert becomes a native OK dialog, and the result is confirmed only from its OK
	   // listener; returning true tells the WebView the alert is handled here.
	   TiUIHelper.doOkDialog("Alert",
	    message,
	    new DialogInterface.OnClickListener() 
	    {
	     public void onClick(DialogInterface arg0, int arg1) 
	     {
	      result.confirm();
	     }
	    });	      
	    
	   return true;
	  }
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view,callback);
		// On devices the module flags as older (below KitKat), a focused VideoView child is
		// inspected and its URI is read only to be logged.
		if(ZalsaliaModule.OLDER_DEVICE){
			Log.i("============>", "yeahhh...........1");
			if(view instanceof FrameLayout){
				Log.i("============>", "yeahhh...........2");
				FrameLayout frame = (FrameLayout) view;
				if (frame.getFocusedChild() != null)
					Log.i("============>", frame.getFocusedChild().getClass().getName());
				if(frame.getFocusedChild() instanceof VideoView){
					Log.i("============>", "yeahhh...........3");
					VideoView video = (VideoView) frame.getFocusedChild();
					Uri vuri = null;
					try {
					    // the video URI is only reachable through VideoView's private field
					    Field field = VideoView.class.getDeclaredField("mUri");
					    field.setAccessible(true);
					    vuri = (Uri) field.get(video);
					} catch (Exception e){
						// A failed lookup is printed and leaves vuri null, so the log shows
						// "null".
						e.printStackTrace();
					}
					Log.i("URI===============>", String.valueOf(vuri));
					
				}
			}
			
		}
		// The web view is hidden before the check below, so it stays hidden even when that check
		// returns early.
		myView.webView.setVisibility(View.GONE);
		
		// A second show while one is active is refused by telling the WebView at once that the new
		// view is hidden.
		if(mCustomView != null){
			callback.onCustomViewHidden();
			return;
		}
		Activity activity = myView.getProxy().getActivity();
    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
    			ViewGroup.LayoutParams.FILL_PARENT, 
    			ViewGroup.LayoutParams.FILL_PARENT);
    	// Only a TiBaseActivity gets the container; with any other activity nothing is attached
    	// and mCustomView stays null.
    	if(activity instanceof TiBaseActivity){
	    	if(mCustomViewContainer==null){
	    		mCustomViewContainer = new FrameLayout(activity);
	    		mCustomViewContainer.setBackgroundColor(Color.BLACK);
	    		mCustomViewContainer.setLayoutParams(lp);
	    		activity.getWindow().addContentView(
	    				mCustomViewContainer,
	    				lp
	    			);
	    	}
	    	mCustomViewContainer.addView(view);
	    	mCustomView = view;
	        mCustomViewCallback = callback;
	        mCustomViewContainer.setVisibility(View.VISIBLE);
			KrollDict kd = new KrollDict();
			kd.put("fullscreen", true);
			// Paired with the false event in onHideCustomView, so listeners can track fullscreen.
			myView.getProxy().fireEvent("fullscreen", kd);
    	}
    	
	}
	@Override
    public void onHideCustomView() {
        // With no custom view showing this does nothing, so repeated calls have no effect.
        if(mCustomView!=null){
	        mCustomView.setVisibility(View.GONE);
	        mCustomViewContainer.removeView(mCustomView);
	        mCustomView = null;
	        mCustomViewContainer.setVisibility(View.GONE);
	        // The WebView is told the view is hidden only after it has been removed from the
	        // container.
	        mCustomViewCallback.onCustomViewHidden();
        	myView.webView.setVisibility(View.VISIBLE);
			KrollDict kd = new KrollDict();
			kd.put("fullscreen", false);
			myView.getProxy().fireEvent("fullscreen", kd);
	    }        
    }
	/**
	 * Exits fullscreen when a custom view is showing; Myview.intercept calls this on the UI
	 * thread.
	 */
	public void intercept(){
		if(mCustomView != null){
			onHideCustomView();
		}
	}

}
