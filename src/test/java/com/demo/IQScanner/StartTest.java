package com.demo.IQScanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void splashThenTitleWithBanner()
	{
		IQScanner.isBuyFull = false;
		IQScanner activity = Robolectric.setupActivity(IQScanner.class);
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		View banner = layout.getChildAt(1);
		assertEquals(10, IQScanner.COM1);
		assertEquals(View.GONE, banner.getVisibility());
		// a tick every 16 ms: the splash is still up well inside its 180 ticks, and gone after them
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(170 * 16));
		assertEquals(10, IQScanner.COM1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10 * 16));
		assertEquals(20, IQScanner.COM1);
		assertEquals(View.VISIBLE, banner.getVisibility());
	}
}
