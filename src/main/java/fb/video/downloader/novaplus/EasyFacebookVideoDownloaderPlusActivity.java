/*
 * Root launch activity for the app; all of its behaviour comes from TiRootActivity.
 */
package fb.video.downloader.novaplus;

import org.appcelerator.titanium.TiRootActivity;

public final class EasyFacebookVideoDownloaderPlusActivity extends TiRootActivity
{
}
