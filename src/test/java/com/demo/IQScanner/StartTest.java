package com.demo.IQScanner;

import static org.junit.Assert.assertEquals;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void splashThenTitleWithBanner()
	{
		Game game = new Game(false);
		// Right after setup the splash (state 10) shows without a banner.
		assertEquals(10, IQScanner.COM1);
		assertEquals(View.GONE, game.banner().getVisibility());
		// the start itself runs a tick or two: the splash is still up well inside its 180 ticks
		game.tick(170);
		assertEquals(10, IQScanner.COM1);
		// 180 ticks in all end the splash.
		game.tick(10);
		assertEquals(20, IQScanner.COM1);
		assertEquals(View.VISIBLE, game.banner().getVisibility());
	}
}
