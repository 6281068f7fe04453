/* Stand-in for the Flurry SDK's FlurryAgentListener; the app hands in none. */
package com.flurry.android;

public interface FlurryAgentListener
{
}
