/* Stand-in for the Titanium runtime's KrollExternalModule: a module's bootstrap, which only the native runtime calls. */
package org.appcelerator.kroll;

public interface KrollExternalModule
{
	void bootstrap();
}
