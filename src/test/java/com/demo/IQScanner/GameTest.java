/*
 * Drives IQScanner through Game, which starts the activity under Robolectric, sends touches to the
 * game view and advances the main looper 16 ms per tick. The tests check the state number COM1,
 * the recorded sounds, pixels drawn into a bitmap, the banner and dialogs. Several tests write
 * static fields such as COM1, png_num and frame_cnt to jump straight to a state, then tick once so
 * the frame loop acts on it.
 */
package com.demo.IQScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest
{
	// the display is 320x470 here: a real y maps to y*480/470 on the logical screen
	@Test
	public void touchStartsScanOnlyInsideAndLiftReturnsToTitle()
	{
		// toTitle ticks until COM1 reaches 20 and gives up silently after 2000 ticks.
		Game game = new Game(false).toTitle();
		// The point (20, 20) lies outside the area 77..244 by 129..311, so the title stays.
		game.touch(MotionEvent.ACTION_DOWN, 20, 20);
		assertEquals(20, IQScanner.COM1);
		// real y 306 is logical 312, below the area's 311
		game.touch(MotionEvent.ACTION_DOWN, 160, 306);
		assertEquals(20, IQScanner.COM1);
		// Real y 215 is logical 215*480/470, about 219.6, which is inside the area, so the scan
		// state 30 begins.
		game.touch(MotionEvent.ACTION_DOWN, 160, 215);
		assertEquals(30, IQScanner.COM1);
		game.touch(MotionEvent.ACTION_MOVE, 160, 220);
		assertEquals(30, IQScanner.COM1);
		// A move keeps the scan going, but lifting the finger drops back to the title.
		game.touch(MotionEvent.ACTION_UP, 160, 220);
		assertEquals(20, IQScanner.COM1);
	}

	@Test
	public void touchAreaIsOpenAtItsEdges()
	{
		// range_check excludes its bounds, so 78 and 243 are the first x values inside and 77 and
		// 244 are outside. The same holds for y at 129 and 311.
		float[][] inside = { { 78, 130 }, { 243, 310 } };
		float[][] outside = { { 77, 200 }, { 244, 200 }, { 160, 129 }, { 160, 311 } };
		for (float[] p : inside)
			assertTrue(IQScanner.range_check(77, 129, 244, 311, p[0], p[1]));
		for (float[] p : outside)
			assertFalse(IQScanner.range_check(77, 129, 244, 311, p[0], p[1]));
	}

	@Test
	public void scanSweepsToResultOfferAndBackToTitle() throws Exception
	{
		Game game = new Game(false).withSounds().toTitle();
		game.touch(MotionEvent.ACTION_DOWN, 160, 215);
		// If 40 is never reached, tickUntil stops after 2000 ticks and the assertions below fail.
		game.tickUntil(() -> IQScanner.COM1 == 40);
		assertEquals(Collections.nCopies(4, 5), game.sounds);
		int iq = IQScanner.png_num;
		assertTrue(iq >= 60 && iq <= 179);

		game.tick(100);
		assertEquals(41, IQScanner.COM1);
		game.tickUntil(() -> IQScanner.COM1 == 42);
		// The fifth sound follows the IQ band. For example, IQ 115 gives sound 3.
		assertEquals(iq < 100 ? 2 : iq < 130 ? 3 : 4, (int) game.sounds.get(4));
		assertEquals(View.VISIBLE, game.banner().getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the IQ's digits, from strip 11, stand right to left from x=200 (logical) at y=200
		Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		game.view().draw(new Canvas(screen));
		Bitmap strip = IQScanner.get_image(11);
		// The digits are checked from the last one. IQ 123 starts at x 200 and puts 3 at 200, 2 at
		// 120 and 1 at 40. IQ 87 puts 7 at 160 and 8 at 80. The strip holds digit d at d*80,
		// sampled at its centre. Screen y 235 is logical 240 scaled by 470/480.
		int x = iq < 100 ? 160 : 200;
		for (int digits = iq; digits > 0; digits /= 10, x -= 80)
			assertSameColour(strip.getPixel(digits % 10 * 80 + 40, 40), screen.getPixel(x + 40, 235));
		assertSameColour(IQScanner.get_image(31).getPixel(0, 0), screen.getPixel(300, 400));

		// At state 45 the offer dialog is up. Once it is dismissed, image 20 is drawn in its
		// place.
		game.tickUntil(() -> IQScanner.COM1 == 45);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.dismiss();
		game.view().draw(new Canvas(screen));
		assertSameColour(IQScanner.get_image(20).getPixel(0, 0), screen.getPixel(160, 380));

		// A touch from the end screen returns to the title and hides the banner again.
		game.touch(MotionEvent.ACTION_DOWN, 20, 20);
		assertEquals(20, IQScanner.COM1);
		assertEquals(View.GONE, game.banner().getVisibility());
	}

	@Test
	public void resultSoundBandsSplitAt100And130() throws Exception
	{
		Game game = new Game(false).withSounds().toTitle();
		int[][] bands = { { 99, 2 }, { 100, 3 }, { 129, 3 }, { 130, 4 } };
		for (int[] band : bands)
		{
			// Writing png_num, clearing frame_cnt and setting COM1 to 41 lets a single tick play
			// the result sound for that IQ. The newest recorded sound is then checked.
			IQScanner.png_num = band[0];
			IQScanner.frame_cnt = 0;
			IQScanner.COM1 = 41;
			game.tick(1);
			assertEquals("IQ " + band[0], band[1], (int) game.sounds.get(game.sounds.size() - 1));
		}
	}

	@Test
	public void iqSpansSixtyTo179()
	{
		Game game = new Game(false).toTitle();
		List<Integer> iqs = new ArrayList<>();
		for (int i = 0; i < 300; i++)
		{
			// Each pass forces state 30 with these COM2 and tpy values, so one tick draws a fresh
			// IQ. The 300 samples must reach above 159 and stay within 60..179.
			IQScanner.COM1 = 30;
			IQScanner.COM2 = 7;
			IQScanner.tpy = -100;
			game.tick(1);
			iqs.add(IQScanner.png_num);
		}
		assertTrue(Collections.min(iqs) >= 60);
		assertTrue(Collections.max(iqs) > 159);
		assertTrue(Collections.max(iqs) <= 179);
	}

	@Test
	public void backKeyStopsLoopAndDestroyReleases() throws Exception
	{
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// The listener is set before the activity starts, so every player it creates is captured.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Game game = new Game(false).withSounds().toTitle();
		game.touch(MotionEvent.ACTION_DOWN, 160, 215);
		game.tick(5);
		assertEquals(List.of(5), game.sounds);

		// the key goes to the game view, which holds the focus while the screen is not in touch mode
		game.view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// After the back key and 200 ticks, the state is 0 and the activity is finishing.
		game.tick(200);
		assertEquals(0, IQScanner.COM1);
		assertTrue(game.activity.isFinishing());

		// Destroying must empty each CacheImg slot and leave every player in END.
		game.controller.pause().stop().destroy();
		for (Bitmap image : IQScanner.CacheImg)
			assertNull(image);
		for (ShadowMediaPlayer player : players)
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	private static void assertSameColour(int expected, int actual)
	{
		// Blue, green and red are compared separately (shifts 0, 8 and 16), each within 8, and
		// alpha is ignored. For example, 0x102030 against 0x182030 differs by exactly 8 in red and
		// still passes.
		for (int shift = 0; shift < 24; shift += 8)
			assertTrue(String.format("%06x ~ %06x", expected & 0xFFFFFF, actual & 0xFFFFFF),
					Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 8);
	}
}
