// Stand-in for Google Play's in-app billing service (API version 3). It keeps the catalogue the
// host gives it and the purchases it holds. A buy flow answers unpaid unless a test's own call
// marks the purchase in flight paid.
package standin;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn extends IInAppBillingService.Stub {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int DEVELOPER_ERROR = 5;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
    /** Owned purchases by token: {sku, purchase data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private String[] buyInFlight;
    private String paidToken;

    public BillingStandIn(Context context, String... productDetails) {
        this.context = context;
        for (String details : productDetails) {
            try {
                catalogue.put(new JSONObject(details).getString("productId"), details);
            } catch (JSONException e) {
                throw new IllegalArgumentException(details, e);
            }
        }
    }

    /** The product-details JSON of one catalogue entry. */
    public static String product(String productId, String title, String price, long priceMicros, String currency) {
        try {
            // No "type" field is written, though the SKU details JSON that Play returns carries
            // one.
            return new JSONObject().put("productId", productId).put("title", title)
                    .put("description", title).put("price", price)
                    .put("price_amount_micros", priceMicros).put("price_currency_code", currency).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host takes a product off the catalogue. */
    public synchronized void withdraw(String productId) {
        catalogue.remove(productId);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only API version 3 with type inapp answers OK here; Play also answers OK for subs where
        // the device supports subscriptions.
        return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (asked != null) {
            for (String sku : asked) {
                if (catalogue.containsKey(sku)) {
                    details.add(catalogue.get(sku));
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        // Only the catalogue is checked; Play answers ITEM_ALREADY_OWNED (7) for an owned product
        // not yet consumed, which here starts another buy.
        if (!catalogue.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
            return answer;
        }
        buyInFlight = new String[] {packageName, sku, developerPayload};
        paidToken = null;
        Intent buyFlow = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending").putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyFlow, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** A test's own call: the buy in flight is paid, and its purchase is held as owned. */
    public synchronized void markPaid() {
        try {
            paidToken = UUID.randomUUID().toString();
            String data = new JSONObject().put("orderId", "GPA." + paidToken)
                    .put("packageName", buyInFlight[0]).put("productId", buyInFlight[1])
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", buyInFlight[2]).put("purchaseToken", paidToken).toString();
            // The signature is a Base64 SHA-256 digest of the data, not the RSA signature Play
            // makes with the app's key, so a check against that public key fails.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            owned.put(paidToken, new String[] {buyInFlight[1], data, Base64.encodeToString(digest, Base64.NO_WRAP)});
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The result the buy flow hands back to the activity that started it. */
    public synchronized Instrumentation.ActivityResult buyResult() {
        Intent data = new Intent();
        String[] purchase = paidToken == null ? null : owned.get(paidToken);
        buyInFlight = null;
        paidToken = null;
        if (purchase == null) {
            data.putExtra("RESPONSE_CODE", USER_CANCELED);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        data.putExtra("RESPONSE_CODE", OK);
        data.putExtra("INAPP_PURCHASE_DATA", purchase[1]);
        data.putExtra("INAPP_DATA_SIGNATURE", purchase[2]);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            skus.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle answer = new Bundle();
        // The continuation token is ignored and all purchases come in one page; a type other than
        // inapp answers DEVELOPER_ERROR but still lists the inapp purchases.
        answer.putInt("RESPONSE_CODE", "inapp".equals(type) ? OK : DEVELOPER_ERROR);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    /** The purchase data of each purchase the store holds as owned. */
    public synchronized ArrayList<String> ownedPurchases() {
        ArrayList<String> data = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[1]);
        }
        return data;
    }
}
