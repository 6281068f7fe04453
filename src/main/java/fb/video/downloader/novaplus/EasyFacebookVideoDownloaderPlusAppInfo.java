/*
 * Supplies fixed application metadata to the Titanium runtime through ITiAppInfo. Every getter
 * returns a constant, so nothing here depends on the app passed to the constructor, and nothing
 * changes at runtime. EasyFacebookVideoDownloaderPlusApplication creates one instance in onCreate
 * before it calls postAppInfo.
 */
package fb.video.downloader.novaplus;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class EasyFacebookVideoDownloaderPlusAppInfo implements ITiAppInfo
{
	private static final String LCAT = "AppInfo";

	public EasyFacebookVideoDownloaderPlusAppInfo(TiApplication app) {
	}

	public String getDeployType() {
		return "production";
	}

	public String getId() {
		return "fb.video.downloader.novaplus";
	}

	public String getName() {
		return "Easy Facebook Video Downloader Plus";
	}

	public String getVersion() {
		return "1.0.0";
	}

	public String getPublisher() {
		return "Sample Apps";
	}

	public String getUrl() {
		return "";
	}

	public String getCopyright() {
		return "2017 by Sample Apps";
	}

	public String getDescription() {
		return "undefined";
	}

	public String getIcon() {
		return "appicon.png";
	}

	public boolean isAnalyticsEnabled() {
		return false;
	}

	public String getGUID() {
		return "00000000-0000-0000-0000-000000000000";
	}

	public boolean isFullscreen() {
		return false;
	}

	public String getBuildType() {
		return "";
	}
}
