// Stand-in for the billing SDK's payment activity, which no registry serves. It sells nothing:
// every payment answers unpaid through onPaymentFailed, and nothing here reports success.
package com.fortumo.android;

import android.app.Activity;

public abstract class PaymentActivity extends Activity
{
	protected void makePayment()
	{
		onPaymentFailed(null);
	}

	protected abstract void onPaymentCanceled(String product);

	protected abstract void onPaymentFailed(String product);

	protected abstract void onPaymentPending(long messageId, String product);

	protected abstract void onPaymentSuccess(String productId, String priceAmount,
			String priceCurrency, String creditAmount, String creditName);
}
