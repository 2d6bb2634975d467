/*
 * Lets the user buy or recover the subscription through the Play Billing client. onCreate
 * connects, and querySubscription loads the offer and then the purchases already on the account.
 * Both that check and onPurchasesUpdated, which reports the flow that subscribe launches, feed
 * handlePurchases. Labels are only changed inside runOnUiThread, directly or through showStatus,
 * so it does not matter which thread delivers a billing callback. skuDetails is the shared state:
 * the offer query fills it, subscribe needs it, and getExpiry reads its period.
 */
package com.norredex.fitness.activities.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseActivity;
import com.norredex.fitness.utils.DataManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The subscription offer, through Google Play billing. An active subscription is acknowledged,
 * its expiry stored, and the user goes on; without one the screen says why and stays.
 */
public class Purchase2Activity extends BaseActivity implements PurchasesUpdatedListener {

    // the subscription's product id in the Play Console
    public static final String SUBSCRIPTION_SKU = "subscription_monthly";

    private BillingClient billingClient;
    /**
     * Set on the UI thread once the offer loads. It stays null until then, or when Play returns no
     * offer, and subscribe and getExpiry both check for that.
     */
    private SkuDetails skuDetails;
    private TextView offerLabel;
    private TextView statusLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase2);
        offerLabel = (TextView) findViewById(R.id.PurchaseOfferLabel);
        statusLabel = (TextView) findViewById(R.id.PurchaseStatusLabel);
        statusLabel.setText("Connecting to Google Play...");

        // Pending purchases are enabled, so a purchase whose payment has not completed can reach
        // handlePurchases in the PENDING state.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup goes on to the queries; any other code ends here with a status,
                // and a later tap on subscribe finds skuDetails still null.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySubscription();
                } else {
                    showStatus("Google Play billing is not available on this device, so the subscription cannot be bought here.");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                showStatus("Lost the connection to Google Play, please try again later.");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingClient.endConnection();
    }

    /**
     * The offer first, then any subscription already bought on this Play account.
     */
    private void querySubscription() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SUBSCRIPTION_SKU))
                .setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> list) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A null or empty list leaves skuDetails null, so subscribe refuses to
                        // start a purchase.
                        if (list != null && !list.isEmpty()) {
                            skuDetails = list.get(0);
                            offerLabel.setText(skuDetails.getTitle() + "\n" + skuDetails.getPrice() + "\n" + skuDetails.getDescription());
                        } else {
                            offerLabel.setText("The subscription is not available at the moment.");
                        }
                    }
                });
                // Runs even when the offer did not load, so an existing subscription still lets
                // the user in. It starts after the offer's runnable is posted, and handlePurchases
                // posts its own runnable, so on the UI thread skuDetails is already set, if it
                // loaded, by the time getExpiry reads it.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            handlePurchases(purchases);
                        } else {
                            showStatus("Could not check your subscription, please try again later.");
                        }
                    }
                });
            }
        });
    }

    public void subscribe(View view) {
        if (skuDetails == null) {
            showStatus("The subscription is not available at the moment.");
            return;
        }
        // An OK result only means the Play flow opened; the outcome arrives later in
        // onPurchasesUpdated.
        BillingResult result = billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showStatus("The purchase could not be started, please try again later.");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK code with a null list falls through to the last branch and shows the generic
        // failure.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            showStatus("The purchase was cancelled: you need a subscription to continue.");
        } else {
            showStatus("The purchase did not go through, please try again.");
        }
    }

    private void handlePurchases(final List<Purchase> purchases) {
        runOnUiThread(new Runnable() {
            public void run() {
                boolean pending = false;
                // Purchases of other products are skipped. The first PURCHASED one of this product
                // wins and ends the method, so later entries are never looked at. An empty list,
                // or one with only pending entries, ends with the label saying why the user has to
                // stay.
                for (Purchase purchase : purchases) {
                    if (!purchase.getSkus().contains(SUBSCRIPTION_SKU)) {
                        continue;
                    }
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        acknowledgePurchaseIfNecessary(billingClient, purchase);
                        // The expiry is stored before navigating, so screens that read it from
                        // DataManager see the new date.
                        DataManager.getSharedInstance(Purchase2Activity.this).setExpiry(Purchase2Activity.this, getExpiry(purchase));
                        goToHomeOrPurchaseOrIntro();
                        return;
                    }
                    pending |= purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
                }
                statusLabel.setText(pending ? "Your payment is pending: you can continue once it has gone through."
                        : "You have no subscription yet: subscribe to continue.");
            }
        });
    }

    /**
     * The end of the current period: the purchase time moved on by whole subscription periods
     * (ISO 8601, e.g. P1M or P1Y; a month when the offer is not loaded) until it is in the future.
     */
    private Date getExpiry(Purchase purchase) {
        String period = skuDetails != null ? skuDetails.getSubscriptionPeriod() : "P1M";
        // All digits are joined and a zero is put in front, so "P3M" gives 3 and a period without
        // digits gives 0, which Math.max lifts to 1.
        int amount = Math.max(1, Integer.parseInt("0" + period.replaceAll("\\D", "")));
        int field = period.endsWith("Y") ? Calendar.YEAR : period.endsWith("W") ? Calendar.WEEK_OF_YEAR
                : period.endsWith("D") ? Calendar.DAY_OF_YEAR : Calendar.MONTH;
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(purchase.getPurchaseTime());
        // A P1M purchase made 70 days ago moves on three months and ends about 20 days from now.
        // Because of "<=", a period ending exactly now is moved on too; a purchase time in the
        // future is returned unchanged.
        while (expiry.getTimeInMillis() <= System.currentTimeMillis()) {
            expiry.add(field, amount);
        }
        return expiry.getTime();
    }

    private void showStatus(final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                statusLabel.setText(text);
            }
        });
    }
}
