/*
 * Wraps a Google +1 button for one URL. refresh posts initialize with that URL to the UI thread,
 * and Adsview calls it right after making the button its native view.
 */
package nads.phela.ads;

import com.google.android.gms.plus.PlusOneButton;

public class Googleplus
{
  PlusOneButton gbtn = null;
  private static final int PLUS_ONE_REQUEST_CODE = 0;

  String url = null;
  public Googleplus(String nurl) {
	url = nurl;
	gbtn = new PlusOneButton(NadsairModule.APP.getCurrentActivity());
	gbtn.setAnnotation(1);
	gbtn.setSize(3);
  }
  public PlusOneButton getButton()
  {
  	return gbtn;
  }
  public void refresh()
  {
		if (gbtn != null)
		{
			NadsairModule.APP.getCurrentActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
				  gbtn.initialize(url, PLUS_ONE_REQUEST_CODE);
				}
			});
		}
  }
}
