/* Stand-in for the Titanium runtime's TiViewProxy: a proxy whose view the runtime creates on an activity. */
package org.appcelerator.titanium.proxy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.view.TiUIView;

public abstract class TiViewProxy extends KrollProxy
{
	private TiUIView view;

	public abstract TiUIView createView(Activity activity);

	public TiUIView getOrCreateView()
	{
		if (view == null) {
			view = createView(getActivity());
		}
		return view;
	}

	public void releaseViews()
	{
		if (view != null && view.getNativeView() != null) {
			View nativeView = view.getNativeView();
			if (nativeView.getParent() instanceof ViewGroup) {
				((ViewGroup) nativeView.getParent()).removeView(nativeView);
			}
		}
		view = null;
	}
}
