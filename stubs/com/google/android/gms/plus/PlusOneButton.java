/*
 * Stand-in for Google's +1 button, with no sign-in: a button labelled "+1" that, once initialised
 * with a URL, opens that URL when clicked.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button
{
	public PlusOneButton(Context context)
	{
		super(context);
		setText("+1");
	}

	public void setAnnotation(int annotation)
	{
	}

	public void setSize(int size)
	{
	}

	public void initialize(final String url, final int activityRequestCode)
	{
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				((Activity) getContext()).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
					activityRequestCode);
			}
		});
	}
}
