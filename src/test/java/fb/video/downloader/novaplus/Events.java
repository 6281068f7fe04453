package fb.video.downloader.novaplus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.appcelerator.kroll.KrollFunction;
import org.appcelerator.kroll.KrollObject;
import org.appcelerator.kroll.KrollProxy;

/**
 * Plays the JavaScript's listeners and callbacks: it records each call with its event's name.
 */
public class Events
{
	public final List<String> names = new ArrayList<String>();
	public final List<HashMap> data = new ArrayList<HashMap>();

	public Events listen(KrollProxy proxy, String... events)
	{
		for (String event : events) {
			proxy.addEventListener(event, callback(event));
		}
		return this;
	}

	public KrollFunction callback(final String name)
	{
		return new KrollFunction() {
			public Object call(KrollObject krollObject, HashMap args)
			{
				names.add(name);
				data.add(args);
				return null;
			}

			public Object call(KrollObject krollObject, Object[] args)
			{
				for (Object arg : args) {
					call(krollObject, (HashMap) arg);
				}
				return null;
			}
		};
	}

	/** The data of the last call of that name, or null. */
	public HashMap last(String name)
	{
		int i = names.lastIndexOf(name);
		return i == -1 ? null : data.get(i);
	}

	public int count(String name)
	{
		int n = 0;
		for (String each : names) {
			n += each.equals(name) ? 1 : 0;
		}
		return n;
	}
}
