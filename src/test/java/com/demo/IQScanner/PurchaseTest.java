/*
 * Checks the offer to remove ads and the payment callbacks: the toast each one shows and how
 * isBuyFull and the banner change. A success must send one request to ScoresServer and must still
 * hold at the next start.
 */
package com.demo.IQScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import scores.ScoresServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	/** Runs the result's last 120 ticks, after which the offer comes. */
	private static AlertDialog offer(Game game)
	{
		IQScanner.COM1 = 42;
		IQScanner.frame_cnt = 0;
		// One tick at state 42 with frame_cnt cleared raises the offer. The helper returns null if
		// no dialog was ever shown.
		game.tick(1);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void offerGoAnswersUnpaidAndThanksBuysNothing()
	{
		Game game = new Game(false).toTitle();
		AlertDialog dialog = offer(game);
		assertEquals("\nDo you want remove the AD ?\n", shadowOf(dialog).getMessage().toString());
		// makePayment in PaymentActivity answers through onPaymentFailed, so the positive button
		// ends in a failure toast and nothing is bought.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		game.tick(1);
		assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
		assertFalse(IQScanner.isBuyFull);

		dialog = offer(game);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		game.tick(1);
		assertFalse(dialog.isShowing());
		assertFalse(IQScanner.isBuyFull);

		// These callbacks are called directly, since makePayment never reaches them.
		game.activity.onPaymentCanceled("ad-free");
		assertEquals("Payment canceled by user", ShadowToast.getTextOfLatestToast());
		game.activity.onPaymentPending(1, "ad-free");
		assertEquals("Payment not confirmed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void successIsReportedSavedAndReadBackAtNextStart() throws Exception
	{
		// The server binds loopback port 80, and try-with-resources stops it before the next
		// start.
		try (ScoresServer server = new ScoresServer())
		{
			Game game = new Game(false).toTitle();
			assertEquals(View.VISIBLE, game.banner().getVisibility());
			game.activity.onPaymentSuccess("ad-free", "1", "EUR", "1", "ad-free");
			assertTrue(IQScanner.isBuyFull);
			assertEquals(View.GONE, game.banner().getVisibility());
			assertEquals("Payment success", ShadowToast.getTextOfLatestToast());
			assertEquals(List.of("GET /test/db_query.php?game_id=3"), server.requests);
			// The Game constructor sets isBuyFull back to false, so the true value at the next
			// start must come from saved data.
			game.controller.pause().stop().destroy();
		}

		Game next = new Game(false).toTitle();
		assertTrue(IQScanner.isBuyFull);
		assertEquals(View.GONE, next.banner().getVisibility());
		// A bought game shows no offer, so offer returns null.
		assertNull(offer(next));
	}
}
