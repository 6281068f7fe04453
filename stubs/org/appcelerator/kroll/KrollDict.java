/* Stand-in for the Titanium runtime's KrollDict, which no registry serves: the map that events and callbacks carry. */
package org.appcelerator.kroll;

import java.util.HashMap;

public class KrollDict extends HashMap<String, Object>
{
}
