/*
 * Boots the app in onCreate. It sets the app info, installs the asset decryptor and builds a V8
 * JavaScript runtime with four native modules, each bound to a namespace. It then starts the Kroll
 * runtime, and after that each module runs its app-creation hook and has its metadata recorded.
 * The order matters: modules are added to the runtime before KrollRuntime.init, and the per-module
 * hooks run only after postOnCreate.
 */
package fb.video.downloader.novaplus;

import com.zalsalia.ZalsaliaBootstrap;
import com.zalsalia.ZalsaliaModule;

import custom.dm.one.Customdm1Bootstrap;
import custom.dm.one.Customdm1Module;

import evriria.one.CustomplusoneBootstrap;
import evriria.one.CustomplusoneModule;

import nads.phela.ads.NadsairBootstrap;
import nads.phela.ads.NadsairModule;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

public final class EasyFacebookVideoDownloaderPlusApplication extends TiApplication
{
	private static final String TAG = "EasyFacebookVideoDownloaderPlusApplication";

	public void onCreate()
	{
		super.onCreate();
		// appInfo is assigned before postAppInfo is called, so that call sees this app's metadata.
		appInfo = new EasyFacebookVideoDownloaderPlusAppInfo(this);
		postAppInfo();
		// The decryptor is installed before the runtime is created and started, so it is already
		// in place when KrollRuntime.init runs.
		KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());
		V8Runtime v8Runtime = new V8Runtime();
		// Each JavaScript namespace is mapped to its bootstrap class while the runtime is still
		// unstarted.
		v8Runtime.addExternalModule("evriria.one", CustomplusoneBootstrap.class);
		v8Runtime.addExternalModule("com.zalsalia", ZalsaliaBootstrap.class);
		v8Runtime.addExternalModule("nads.phela.ads", NadsairBootstrap.class);
		v8Runtime.addExternalModule("custom.dm.one", Customdm1Bootstrap.class);
		KrollRuntime.init(this, v8Runtime);
		postOnCreate();
		CustomplusoneModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("customplusone","evriria.one","26559cba-753f-475d-9c7d-e93e1eb5c1c7","1.0.0","customplusone","Sample","Specify your license","Copyright (c) 2017 by Your Company"));
		ZalsaliaModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("zalsalia","com.zalsalia","75577591-76b4-4c7f-bb95-8c097fff3285","1.0.0","zalsalia","Alex Sample","Specify your license","Copyright (c) 2016 by Your Company"));
		NadsairModule.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("nadsair","nads.phela.ads","3c6b8092-c786-4d66-a371-7127bde8702a","1.0.0","nadsair","Alex","Specify your license","Copyright (c) 2017 by Your Company"));
		Customdm1Module.onAppCreate(this);
		KrollModule.addCustomModuleInfo(new KrollModuleInfo("customdm_1","custom.dm.one","ec075738-eda9-4a1f-a60d-ba14f986e9b2","1.0.0","customdm_1","Example Labs","Specify your license","Copyright (c) 2017 by Your Company"));
	}

	/**
	 * The empty override means no custom-module check runs when the root activity starts.
	 */
	@Override
	public void verifyCustomModules(TiRootActivity rootActivity) {
	}

}
