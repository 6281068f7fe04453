package custom.dm.one;

import org.appcelerator.kroll.KrollExternalModule;

/**
 * Kroll entry point that registers the module's native methods.
 */
public class Customdm1Bootstrap implements KrollExternalModule {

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
