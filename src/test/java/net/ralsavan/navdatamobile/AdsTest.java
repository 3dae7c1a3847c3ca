/*
 * Checks how the remove-ads purchase flows through PurchaseService into the saved setting, the ad
 * view and the menu. The tests start the app through AppTestCase, then call the billing listener
 * directly with BillingResults built here instead of going through a store, and read the result
 * back from SettingsService.areAdsRemoved and the ad view's visibility.
 */
package net.ralsavan.navdatamobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ralsavan.navdatamobile.billing.PurchaseService;
import net.ralsavan.navdatamobile.settings.SettingsService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends AppTestCase {
	private static BillingResult result(int code) {
		return BillingResult.newBuilder().setResponseCode(code).build();
	}

	private boolean adsRemoved() {
		return new SettingsService(activity).areAdsRemoved();
	}

	@Test
	public void billingUnpaidChangesNothingUntilItReportsThePurchase() throws Exception {
		launch();
		press(DialogInterface.BUTTON_POSITIVE); // "Yes please" on the offer
		// Choosing Remove Ads by itself changes nothing: the setting stays false and the ad stays
		// visible until billing reports back.
		menu(R.id.action_removeads);
		assertFalse(adsRemoved());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

		// ITEM_ALREADY_OWNED with a null purchase list is enough to count as owning the item: the
		// setting turns true, the ad view goes and the menu item is hidden.
		new PurchaseService(activity).onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
		assertTrue(adsRemoved());
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		assertFalse(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_removeads).isVisible());

		// Connect no longer shows the ad: it connects at once (here to nothing).
		List<String> ad = new ArrayList<>();
		// A dynamic proxy serves as the rewarded video listener and records the name of each
		// callback made on it, so an empty list at the end shows no ad event fired.
		MobileAds.getRewardedVideoAdInstance(activity).setRewardedVideoAdListener((RewardedVideoAdListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {RewardedVideoAdListener.class}, (proxy, method, args) -> ad.add(method.getName())));
		menu(R.id.action_connect);
		assertEquals(View.GONE, dialog().findViewById(R.id.connectHint2).getVisibility());
		press(DialogInterface.BUTTON_POSITIVE);
		until(() -> activity.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Collections.emptyList(), ad);
	}

	@Test
	public void onlyAPurchasedItemIsAcknowledgedAndRemovesAds() throws Exception {
		launch();
		PurchaseService billing = new PurchaseService(activity);
		billing.connectBillingClient();
		billing.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
		// A purchase whose JSON state is 4 is not treated as bought and leaves ads in place; the
		// next one, with state 0, removes them.
		billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(new Purchase("{\"purchaseState\":4,\"acknowledged\":false,\"purchaseToken\":\"t\"}", "s")));
		assertFalse(adsRemoved());
		billing.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(new Purchase("{\"purchaseState\":0,\"acknowledged\":false,\"purchaseToken\":\"t\"}", "s")));
		// Drains the main looper so anything the purchase handling posted there has run before the
		// setting is read.
		idle();
		assertTrue(adsRemoved());
	}
}
