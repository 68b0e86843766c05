// Stand-in for the ad SDK's banner view, which no registry serves: a plain coloured box of the
// banner's size that asks no network, so a visible banner shows where it stands.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad
{
	private final AdSize size;

	public AdView(Activity activity, AdSize size, String adUnitId)
	{
		super(activity);
		this.size = size;
		setBackgroundColor(0xFFFF9800);
	}

	public void loadAd(AdRequest request)
	{
	}

	public void setAdListener(AdListener listener)
	{
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(size.width, size.height);
	}
}
