/* Stand-in for the Titanium runtime's KrollObject: the JavaScript object behind a proxy, handed to callbacks as "this". */
package org.appcelerator.kroll;

public class KrollObject
{
}
