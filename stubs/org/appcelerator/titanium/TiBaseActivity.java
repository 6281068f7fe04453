/* Stand-in for the Titanium runtime's TiBaseActivity: an activity that makes itself the app's current activity. */
package org.appcelerator.titanium;

import android.app.Activity;
import android.os.Bundle;

public abstract class TiBaseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((TiApplication) getApplication()).setCurrentActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		((TiApplication) getApplication()).setCurrentActivity(this);
	}
}
