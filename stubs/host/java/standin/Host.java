// The host device's part, in place of Android's Play Store and Play services packages: it makes
// the billing and push services known to Robolectric's package manager, answers billing binds
// with the billing stand-in, and hands a buy flow's result back to the activity that started it.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

public final class Host {

    private static final ComponentName BILLING = new ComponentName("com.android.vending",
            "com.android.vending.billing.InAppBillingService");
    public static final ComponentName PUSH = new ComponentName("com.google.android.gms",
            "com.google.android.gms.gcm.GcmService");

    /** Installs the store with a catalogue of product-details JSON (see BillingStandIn.product). */
    public static BillingStandIn installStore(String... catalogue) {
        Application application = RuntimeEnvironment.getApplication();
        addService(BILLING, "com.android.vending.billing.InAppBillingService.BIND");
        BillingStandIn store = new BillingStandIn(application, catalogue);
        shadowOf(application).setComponentNameAndServiceForBindService(BILLING, store);
        return store;
    }

    /** Installs the push service that takes the app's UNREGISTER intents. */
    public static void installPushService() {
        addService(PUSH, "com.google.android.c2dm.intent.UNREGISTER");
    }

    /** Hands the store's answer to the buy flow that the activity started back to it. */
    public static void deliverBuyResult(Activity activity, BillingStandIn store) {
        // Unlike the Play Store, nothing hands the result back by itself; a test calls this after
        // the activity starts the buy intent.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Instrumentation.ActivityResult result = store.buyResult();
        shadowOf(activity).callOnActivityResult(request.requestCode, result.getResultCode(), result.getResultData());
    }

    private static void addService(ComponentName component, String action) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addServiceIfNotPresent(component);
        packageManager.addIntentFilterForService(component, new IntentFilter(action));
    }
}
