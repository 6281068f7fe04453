/* Stand-in for the Mobfox SDK's InterstitialAdListener: the outcomes of an interstitial's load and show. */
package com.mobfox.sdk.interstitialads;

public interface InterstitialAdListener
{
	void onInterstitialLoaded(InterstitialAd interstitial);

	void onInterstitialClicked(InterstitialAd interstitial);

	void onInterstitialFinished();

	void onInterstitialFailed(InterstitialAd interstitial, Exception e);

	void onInterstitialShown(InterstitialAd interstitial);

	void onInterstitialClosed(InterstitialAd interstitial);
}
