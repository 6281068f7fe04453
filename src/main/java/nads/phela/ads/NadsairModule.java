/*
 * Titanium module whose static onAppCreate stores the application and its current activity. Mobfox
 * reaches the current activity and the application context through APP, so onAppCreate must run
 * before any ad call. The example methods only log and return fixed values.
 */
package nads.phela.ads;

import android.app.Activity;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

public class NadsairModule extends KrollModule
{
	// Standard Debugging variables
	private static final String LCAT = "NadsairModule";
	private static final boolean DBG = TiConfig.LOGD;
	
	public static Activity MAIN_ACTIVITY;
	static TiApplication APP = null;
	public static void onAppCreate(TiApplication app){
		APP = app;
		// This activity is captured once, whereas Mobfox asks APP for the current activity on each
		// call.
		MAIN_ACTIVITY = app.getCurrentActivity();
		Log.d(LCAT, "inside onAppCreate");
	}
	
	public NadsairModule()
	{
		super();
	}

	public String example()
	{
		Log.d(LCAT, "example called");
		return "hello world";
	}
	
	public String getExampleProp()
	{
		Log.d(LCAT, "get example property");
		return "hello world";
	}
	
	public void setExampleProp(String value) {
		Log.d(LCAT, "set example property: " + value);
	}

}
