/*
 * An empty Kroll module whose only behaviour is keeping the application from onAppCreate in static
 * APP and logging that call.
 */
package custom.dm.one;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

public class Customdm1Module extends KrollModule
{
	private static final String LCAT = "Customdm1Module";

	static TiApplication APP = null;
	public static void onAppCreate(TiApplication app){
		APP = app;
		Log.d(LCAT, "inside onAppCreate");
	}

	public Customdm1Module()
	{
		super();
	}

}
