/*
 * Connects to Google Play Billing and sells a single in-app product that removes ads.
 * connectBillingClient must be called first: once setup succeeds, the product details are queried
 * and stored. purchaseAdsRemoval uses those stored details to launch the purchase flow, and
 * returns false until the asynchronous query has filled them. Purchase results come back through
 * onPurchasesUpdated. That method acknowledges newly bought items and then persists the ad-free
 * flag and tells the main activity. A lost connection makes the service build and start a fresh
 * client.
 */
package net.ralsavan.navdatamobile.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import net.ralsavan.navdatamobile.NavMap;
import net.ralsavan.navdatamobile.settings.SettingsService;

public class PurchaseService implements PurchasesUpdatedListener, BillingClientStateListener {

    private BillingClient billingClient;
    private NavMap mainActivity;
    /**
     * Set true when setup reports OK and false when the service disconnects.
     */
    private boolean m_billConnected = false;

    /**
     * Filled only by the asynchronous details callback and stays null until that callback runs.
     */
    private List<SkuDetails> skuDetails;
    private SettingsService settingsService;

    public PurchaseService(NavMap mainActivity) {
        this.mainActivity = mainActivity;
        this.settingsService = new SettingsService(mainActivity);
    }

    public void connectBillingClient() {
        // Each call builds a new client, so a reconnect replaces the previous one. This object
        // listens for both purchase updates and connection state.
        billingClient = BillingClient.newBuilder(mainActivity)
                .setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // An already-owned result activates ad removal without reading the list, so retrying the
        // purchase of an owned product restores the ad-free state.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            activatePurchase();
        } else if (billingResult.getResponseCode()
                == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
    }

    private void handlePurchase(Purchase purchase) {
        // Pending purchases are not handled here; they are activated only by a later update that
        // reports PURCHASED.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // if purchase is not acknowledged
            if (!purchase.isAcknowledged()) {
                // An already acknowledged purchase gets no action on this path.
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // Activation runs on any acknowledge response, because the result code is
                        // not read.
                        activatePurchase();
                    }
                });
            }
        }
    }


    private void activatePurchase() {
        settingsService.setAdsRemoved();
        mainActivity.adRemovalPurchased();

    }



    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            m_billConnected = true;
            loadAvailableProducts();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnects at once by building and starting a new client.
        m_billConnected = false;
        connectBillingClient();
    }

    private void loadAvailableProducts() {
        List<String> skuList = new ArrayList<> ();
        // Only this one product is queried, so skuDetails.get(0) in purchaseAdsRemoval refers to
        // it.
        skuList.add("net.ralsavan.fsnavmap.noads");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> list) {
                // The response code is not read, so the stored list may be null or empty.
                // purchaseAdsRemoval checks for both.
                skuDetails = list;
            }
        });


    }

    public boolean purchaseAdsRemoval() {

        boolean result = false;
        if (skuDetails != null && skuDetails.size() >= 1) {

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails.get(0))
                    .build();
            BillingResult responseCode =
                    billingClient.launchBillingFlow(mainActivity, flowParams);
            // true only means the flow was launched; whether the purchase completed arrives later
            // in onPurchasesUpdated.
            result = responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK;
        }
        return result;
    }
}
