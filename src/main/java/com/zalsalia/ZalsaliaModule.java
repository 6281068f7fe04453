/*
 * Titanium module that holds static, process-wide settings read by the other classes. onAppCreate
 * stores the application and sets OLDER_DEVICE below KitKat; the Kroll methods let JavaScript
 * toggle the flags. GETVIDEO, GETAUDIO and GETCOOKIE are read on each resource load, while
 * THIRD_PARTY_COOKIE and MIXED_CONTENT are read only when a Myview is constructed.
 */
package com.zalsalia;

import android.app.Activity;
import android.os.Build;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

@Kroll.module(name="Zalsalia", id="com.zalsalia")
public class ZalsaliaModule extends KrollModule
{
	// Standard Debugging variables
	private static final String LCAT = "ZalsaliaModule";
	public static TiApplication APP;
    public static boolean GETVIDEO = true;
    public static boolean GETAUDIO = true;
    public static boolean GETCOOKIE = true;
    public static boolean THIRD_PARTY_COOKIE = true;
    public static boolean MIXED_CONTENT = true;
    public static boolean OLDER_DEVICE = false;
    public static boolean PAUSE_WV_VIDEO = true;
    
	public ZalsaliaModule(){
		super();
		Log.i(LCAT,"===================>Zalsalia initiated.....======>");
	}

	/**
	 * Must run before any Myview is created, since the view builds its WebView on APP's current
	 * activity.
	 */
	public static void onAppCreate(TiApplication app)
	{
		Log.i(LCAT,"===================>inside onAppCreate");
		APP = app;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			OLDER_DEVICE = true;
	}
	/**
	 * Static flags, so each setter applies to every view in the process.
	 */
	@Kroll.method
	public void getVideo(boolean video){
		GETVIDEO = video;
	}
	@Kroll.method
	public void getAudio(boolean audio){
		GETAUDIO = audio;
	}
	@Kroll.method
	public void getCookie(boolean cookie){
		GETCOOKIE = cookie;
	}
	@Kroll.method
	public void setThirdPartyCookie(boolean cookie){
		THIRD_PARTY_COOKIE = cookie;
	}
	@Kroll.method
	public void setMixedContent(boolean mc){
		MIXED_CONTENT = mc;
	}
	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
	}

}
