/*
 * Tests IGGPayment together with IabHelper and the backend. IabHelper's static switches, setPaid
 * and setInventoryFails, decide whether a purchase flow pays and whether inventory queries fail,
 * and login resets both before each test. The listener from payment() appends one string per
 * callback. next waits for a given number of them, then queries the inventory and asserts it is
 * empty, so each step also checks that no purchase was left owned. The last test covers MyCard
 * item loading and order serials.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.payment.IabHelper;
import com.google.payment.Purchase;
import com.syvitia.sdk.SdkTestCase;
import com.syvitia.sdk.error.IGGError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class IGGPaymentTest extends SdkTestCase {
	private final List<String> events = new ArrayList<String>();
	/**
	 * This is the logged-in guest's id; a payload with any other payer models a purchase for
	 * someone else.
	 */
	private String iggId;

	@Before
	public void login() throws Exception {
		IabHelper.setPaid(false);
		IabHelper.setInventoryFails(false);
		iggId = guestLogin().getIGGId();
	}

	private IGGPayment payment() {
		return new IGGPayment(Robolectric.buildActivity(Activity.class).get(), "YOUR_GAME_ID", iggId, new IGGPayment.IGGPurchaseListener() {
			public void onIGGPurchasePreparingFinished(boolean success, String message) {
				events.add("prepared " + success);
			}

			public void onIGGPurchaseStartingFinished(boolean success) {
				events.add("started " + success);
			}

			public void onIGGPurchaseFinished(Purchase purchase) {
				events.add("finished " + purchase.getToken());
			}

			public void onIGGPurchaseFailed(IGGPayment.IGGPurchaseFailureType type, Purchase purchase) {
				events.add("failed " + type);
			}
		});
	}

	private IGGPaymentPayload payload(String payer) {
		IGGPaymentPayload payload = new IGGPaymentPayload();
		payload.setServerId("s1");
		payload.setIggId(payer);
		payload.setCharacterId("c1");
		return payload;
	}

	/** Waits for count events, checks that no purchase is left owned, and returns the last event. */
	private String next(final int count) throws Exception {
		waitFor(() -> events.size() >= count);
		final List<Purchase> owned = new ArrayList<Purchase>();
		final boolean[] done = new boolean[1];
		// A separate helper with null arguments is used only to read what is currently owned.
		new IabHelper(null, null).queryInventoryAsync((result, inventory) -> {
			owned.addAll(inventory.getAllPurchases());
			done[0] = true;
		});
		waitFor(() -> done[0]);
		assertEquals("nothing left owned", 0, owned.size());
		return events.get(events.size() - 1);
	}

	@Test
	public void setupSubmitsAnOwnedPurchaseFirst() throws Exception {
		// gems_60 is bought before IGGPayment exists, which leaves a paid purchase owned. Setup is
		// then expected to report "prepared true" and finish that purchase with its token, and
		// next(2) confirms it is no longer owned.
		IabHelper.setPaid(true);
		final Purchase[] left = new Purchase[1];
		new IabHelper(null, null).launchPurchaseFlow(null, "gems_60", 1, (result, purchase) -> left[0] = purchase,
				payload(iggId).serialize());
		waitFor(() -> left[0] != null);
		payment();
		next(2);
		assertEquals(Arrays.asList("prepared true", "finished " + left[0].getToken()), events);
	}

	@Test
	public void loadItemsGivesTheCatalogue() throws Exception {
		IGGPayment payment = payment();
		final List<List<IGGGameItem>> lists = new ArrayList<List<IGGGameItem>>();
		final IGGError[] error = new IGGError[1];
		// The two loads run at once and are waited on together. The default channel gives two
		// items with gems_330 second, and the unknown "nochannel" gives a BUSINESS error.
		payment.loadItems((e, items) -> lists.add(items));
		payment.loadItems("nochannel", (e, items) -> error[0] = e);
		waitFor(() -> lists.size() == 1 && error[0] != null);
		assertEquals(2, lists.get(0).size());
		assertEquals("gems_330", lists.get(0).get(1).getPurchase().getThirdPartyId());
		assertEquals(IGGError.Type.BUSINESS, error[0].getType());
	}

	@Test
	public void payIsDeliveredOnlyWhenPaidAndAccepted() throws Exception {
		IGGPayment payment = payment();
		// Setup reports first. An unpaid purchase fails as IAB_PURCHASE and a paid one finishes. A
		// payload for payer "1" fails as IGG_GATEWAY, and next still finds nothing owned
		// afterwards.
		assertEquals("prepared true", next(1));
		payment.pay("gems_60", payload(iggId));
		assertEquals("failed IAB_PURCHASE", next(2));
		IabHelper.setPaid(true);
		payment.pay("gems_60", payload(iggId));
		assertTrue(next(3).startsWith("finished "));
		payment.pay("gems_60", payload("1"));
		assertEquals("failed IGG_GATEWAY", next(4));
	}

	@Test
	public void payWorksAfterAFailedInventoryQuery() throws Exception {
		// The inventory query fails during setup, so preparation reports false. The switch is
		// turned back off before pay, and pay is still expected to run the purchase flow, which
		// fails only because it is unpaid.
		IabHelper.setInventoryFails(true);
		IGGPayment payment = payment();
		waitFor(() -> events.size() == 1);
		IabHelper.setInventoryFails(false);
		assertEquals("prepared false", events.get(0));
		payment.pay("gems_60", payload(iggId));
		assertEquals("failed IAB_PURCHASE", next(2));
	}

	@Test
	public void mycardListsItemsAndGivesOrderSerials() throws Exception {
		final List<Object> answers = new ArrayList<Object>();
		MycardOrderInfo mycard = new MycardOrderInfo();
		mycard.loadItems(iggId, "mycard", (error, items) -> answers.add(items.get(0).getPurchase().getThirdPartyId()));
		waitFor(() -> answers.size() == 1);
		// Serials are "MC" plus the IGG id, the two numbers, server id and character id, joined by
		// "-", then trailing digits. With no server or character the fields are empty:
		// "MC<id>-201-2---<digits>".
		mycard.getOrderNumber(iggId, 201, 2, answers::add);
		waitFor(() -> answers.size() == 2);
		mycard.getOrderNumber(iggId, 201, 1, "c1", "s1", answers::add);
		waitFor(() -> answers.size() == 3);
		// For an unknown IGG id the serial is expected to be an empty string.
		mycard.getOrderNumber("1", 201, 1, answers::add);
		waitFor(() -> answers.size() == 4);
		assertEquals("mycard_60", answers.get(0));
		assertTrue(((String) answers.get(1)).matches("MC" + iggId + "-201-2---\\d+"));
		assertTrue(((String) answers.get(2)).matches("MC" + iggId + "-201-1-s1-c1-\\d+"));
		assertEquals("", answers.get(3));
	}
}
