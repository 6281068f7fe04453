package fb.video.downloader.novaplus;

import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * The app's asset crypt. This app ships no encrypted assets, so it holds none and decodes nothing.
 */
public final class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
	public String readAsset(String path)
	{
		return null;
	}
}
