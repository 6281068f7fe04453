/*
 * Shared by the ad SDK stand-ins in stubs/: the plain placeholders that they show in place of real
 * ads, which they never fetch. A banner is a labelled solid block; an interstitial is a full-screen
 * Dialog whose dismissal reports the ad closed.
 */
package placeholder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdPlaceholder
{
	/** Fills the banner with a solid block labelled by the network's name. */
	public static void show(FrameLayout banner, String label, int color)
	{
		banner.removeAllViews();
		TextView text = new TextView(banner.getContext());
		text.setText(label);
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(color);
		text.setGravity(Gravity.CENTER);
		banner.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Shows a full-screen interstitial; onClosed runs when it is dismissed. */
	public static Dialog interstitial(Context context, String label, int color, final Runnable onClosed)
	{
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout content = new FrameLayout(context);
		show(content, label, color);
		dialog.setContentView(content);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d)
			{
				onClosed.run();
			}
		});
		dialog.show();
		return dialog;
	}
}
