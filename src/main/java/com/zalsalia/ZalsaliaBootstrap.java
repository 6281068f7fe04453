package com.zalsalia;

import org.appcelerator.kroll.KrollExternalModule;

/**
 * Kroll entry point that registers the module's native methods.
 */
public class ZalsaliaBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() 
	{
		nativeBootstrap();
	}

	/**
	 * Add native methods to be bootstrapped.
	 */
	private native void nativeBootstrap();

}
