// Billing stand-in for the Google Play in-app billing helper: answers every purchase unpaid unless a test sets it paid.
package com.google.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every operation answers on the main thread. A paid purchase stays owned, for every helper of this
 * process, until it is consumed.
 */
public class IabHelper {
	private static final int RESULT_USER_CANCELED = 1;
	private static boolean paid = false;
	private static boolean inventoryFails = false;
	private static final List<Purchase> owned = new ArrayList<Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean asyncInProgress = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);

		void onIabServiceUnavailable();
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Only a test calls this: the following purchase flows answer paid (true) or unpaid (false). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Only a test calls this: the following inventory queries fail (true) or answer (false). */
	public static void setInventoryFails(boolean fails) {
		inventoryFails = fails;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void dispose() {
	}

	public boolean isAsyncInProgress() {
		return asyncInProgress;
	}

	/** Answers the listener at once: no purchase activity is started, so no result comes back for it. */
	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, final String extraData) {
		answer(new Runnable() {
			public void run() {
				if (!paid) {
					listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "User canceled."), null);
					return;
				}
				Purchase purchase = new Purchase(sku, extraData, UUID.randomUUID().toString());
				owned.add(purchase);
				listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				if (inventoryFails) {
					listener.onQueryInventoryFinished(new IabResult(6, "Error refreshing inventory."), null);
					return;
				}
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(owned));
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				owned.remove(purchase);
				listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Runs the answer on the main thread, the helper being busy until then. */
	private void answer(final Runnable delivery) {
		asyncInProgress = true;
		handler.post(new Runnable() {
			public void run() {
				asyncInProgress = false;
				delivery.run();
			}
		});
	}
}
