/* Stand-in for the Titanium runtime's TiApplication: the host's Application, which holds the app info and the current activity. */
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

public abstract class TiApplication extends Application
{
	private static TiApplication instance;
	protected ITiAppInfo appInfo;
	private ITiAppInfo postedAppInfo;
	private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

	public static TiApplication getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	protected void postAppInfo()
	{
		postedAppInfo = appInfo;
	}

	protected void postOnCreate()
	{
	}

	public ITiAppInfo getAppInfo()
	{
		return postedAppInfo;
	}

	public Activity getCurrentActivity()
	{
		return currentActivity.get();
	}

	void setCurrentActivity(Activity activity)
	{
		currentActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * This stub does nothing here; Titanium's TiApplication checks the registered custom modules
	 * at this point.
	 */
	public void verifyCustomModules(TiRootActivity rootActivity)
	{
	}
}
