/* Stand-in for the Titanium runtime's KrollProxy: the properties that JavaScript sets and the events it listens to. */
package org.appcelerator.kroll;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.appcelerator.titanium.TiApplication;

public class KrollProxy
{
	private final HashMap<String, Object> properties = new HashMap<String, Object>();
	private final HashMap<String, List<KrollFunction>> listeners = new HashMap<String, List<KrollFunction>>();
	private final KrollObject krollObject = new KrollObject();

	public boolean hasProperty(String name)
	{
		return properties.containsKey(name);
	}

	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	public void setProperty(String name, Object value)
	{
		properties.put(name, value);
	}

	public void addEventListener(String event, KrollFunction listener)
	{
		if (!listeners.containsKey(event)) {
			listeners.put(event, new ArrayList<KrollFunction>());
		}
		listeners.get(event).add(listener);
	}

	public boolean fireEvent(String event, Object data)
	{
		List<KrollFunction> called = listeners.get(event);
		if (called == null) {
			return false;
		}
		for (KrollFunction listener : new ArrayList<KrollFunction>(called)) {
			// Listeners run here at once, on the calling thread, over a copy of the list;
			// Titanium's KrollProxy instead hands events to its JavaScript runtime thread.
			listener.call(krollObject, (HashMap) data);
		}
		return true;
	}

	public Activity getActivity()
	{
		return TiApplication.getInstance().getCurrentActivity();
	}

	public KrollObject getKrollObject()
	{
		return krollObject;
	}
}
