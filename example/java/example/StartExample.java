/*
 * Steps run in a fixed order in which later ones rely on earlier ones. The store with two products
 * and the payment server exist before the activity is built, and the launch intent carries the
 * ADXID that the deep-link event reads later. The purchase needs the billing connection and the
 * product list first. The pending-purchase request follows the purchase left unpaid, and the pause
 * comes last so that the push message arrives with the game in the background. settle is the one
 * wait used throughout: it keeps the main looper moving while work on other threads finishes.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.AdX.tag.AdXConnect;
import com.soldelin.androidpayment.controller.IGPurchaseController;
import com.soldelin.foeandroid.AndroidDisplayMetrics;
import com.soldelin.foeandroid.extensions.AdXImpl;
import com.soldelin.foeandroid.extensions.ImplWebView;
import com.soldelin.foeandroid.extensions.NetworkReachabilityAndroid;
import com.soldelin.foeandroid.extensions.NumberFormatter;
import com.soldelin.foeandroid.extensions.PushNotification.FoePushPlugin;
import com.soldelin.foeandroid.extensions.ShowLoadingIndicator;
import com.soldelin.foeandroid.extensions.UserDefaults;
import com.soldelin.foeandroid.extensions.payment.IGPaymentWrapper;
import com.soldelin.foeandroid.foeandroid;
import com.soldelin.tools.pushnotifications.Consts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BillingStandIn;
import standin.Host;
import standin.NativeGame;
import standin.PaymentServerStandIn;

/**
 * The start: launches foeandroid under Robolectric with the stand-ins, makes the native game's
 * calls for each job and prints their results. Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /** Runs the main looper, while background work goes on, until the condition holds (at most 10 s). */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        // Each round first drains the main looper's queued work and then checks the condition. On
        // time-out it returns without an error, so the example goes on and prints whatever state
        // exists. A condition that is never true, as in settle(() -> false), always takes all 500
        // rounds.
        for (int round = 0; round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    private static void show(String what, Object value) {
        System.out.println(what + ": " + value);
    }

    @Test
    public void start() throws Exception {
        // The amounts are in millionths of the currency unit: 4990000 goes with the formatted 4,99
        // €.
        BillingStandIn store = Host.installStore(
                BillingStandIn.product("foe_100_crowns", "100 crowns", "4,99 €", 4990000, "EUR"),
                BillingStandIn.product("foe_500_crowns", "500 crowns", "19,99 €", 19990000, "EUR"));
        PaymentServerStandIn server = PaymentServerStandIn.start();
        // Set before the activity is built, so anything the game reads from ANDROID_ID while
        // starting sees this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The launch URI carries ADXID=campaign7, which DeepLinkLaunch reports later; as AdXTest
        // shows, without that parameter it reports nothing.
        Intent launch = new Intent(Intent.ACTION_MAIN, Uri.parse("game://open?ADXID=campaign7"));
        // setup() runs create, start and resume, so the game is in the foreground when the first
        // values print.
        ActivityController<foeandroid> game = Robolectric.buildActivity(foeandroid.class, launch).setup();
        foeandroid activity = game.get();

        System.out.println("== start");
        show("user agent", foeandroid.getUserAgent());
        show("http proxy", foeandroid.getHTTPProxy());
        show("billing controller", IGPurchaseController.getPurchaseController());
        show("push plugin", FoePushPlugin.getInstance());
        show("loading indicator", ShowLoadingIndicator.getInstance());

        System.out.println("== push registration answer");
        FoePushPlugin plugin = (FoePushPlugin) FoePushPlugin.getInstance();
        // Polling stops once the registration id is non-empty, or after about 10 s if it never
        // arrives.
        settle(() -> !plugin.getRegistrationID().isEmpty());
        show("stored ids", activity.getSharedPreferences(Consts.PREFS_NAME, Context.MODE_PRIVATE).getAll());
        show("plugin ids", plugin.getRegistrationID() + " / " + plugin.getDeviceID());

        System.out.println("== device facts");
        AndroidDisplayMetrics metrics = new AndroidDisplayMetrics();
        show("display", metrics.getScreenWidth() + "x" + metrics.getScreenHeight() + " px, " + metrics.getDisplayDensity()
                + " dpi, " + metrics.getDisplayWidth() + " x " + metrics.getDisplayHeight() + " in, diagonal "
                + metrics.getDisplaySize() + " in, class " + metrics.getResulutionClass());
        show("device", metrics.getName() + ", id " + metrics.getDeviceID() + ", OS " + metrics.getOSVersion());
        // Written out in full because the bare name System in this file means java.lang.System,
        // which is used for printing.
        show("region / language", com.soldelin.foeandroid.System.getRegion() + " / " + com.soldelin.foeandroid.System.getLanguage());
        // Grouping follows the default locale: 1.234.567 under German and 1,234,567 under US
        // English, as DeviceFactsTest asserts.
        show("1234567 formatted", NumberFormatter.formatWithLocale(1234567));
        show("in foreground", foeandroid.getAppIsInForeground());

        System.out.println("== open a URL");
        foeandroid.openUrl("https://forum.example/news");
        // Robolectric records the view intent that openUrl starts instead of launching it, and
        // this reads that record.
        show("started", shadowOf(activity).getNextStartedActivity());

        System.out.println("== network");
        // Gives the active network's type when it is connected and -1 otherwise, as NetworkTest
        // asserts.
        show("connection status", NetworkReachabilityAndroid.getConnectionStatusSyncronous());
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition is never true, so this drains the looper for the full 10 s and lets the
        // broadcast's work finish before the next step.
        settle(() -> false);

        System.out.println("== web view");
        ImplWebView webView = (ImplWebView) ImplWebView.getImplWebView();
        // Called in order: show, then place, then load the help page with the pair sid=abc123 and
        // the base address.
        webView.displayWebView();
        webView.updatePositioning(10, 20, 300, 400);
        webView.updateURL("https://game.example/help", "sid", "abc123", "https://game.example");
        ViewGroup content = activity.findViewById(android.R.id.content);
        LinearLayout layout = null;
        // Keeps the last LinearLayout among the content view's direct children. If there is none,
        // layout stays null and the next statement throws a NullPointerException.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LinearLayout) {
                layout = (LinearLayout) content.getChildAt(i);
            }
        }
        // Takes the web view to be the layout's first child.
        WebView view = (WebView) layout.getChildAt(0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // The margins show the position and the layout size shows the width and height that
        // updatePositioning(10, 20, 300, 400) produced. The shadow reports the last URL loaded and
        // the extra HTTP headers sent with it.
        show("web view", "at " + params.leftMargin + "," + params.topMargin + " size " + params.width + "x" + params.height
                + ", loaded " + shadowOf(view).getLastLoadedUrl() + " with " + shadowOf(view).getLastAdditionalHttpHeaders());
        webView.previousPage();
        webView.removeWebView();
        // Prints how many children are left in the layout once the web view is removed.
        show("after remove, views in its layout", layout.getChildCount());

        System.out.println("== loading indicator");
        ShowLoadingIndicator indicator = (ShowLoadingIndicator) ShowLoadingIndicator.getInstance();
        View spinner = null;
        // Keeps the last ProgressBar among the content view's direct children. It has to exist
        // before showLoadingIndicator runs, or spinner stays null and the visibility check throws.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ProgressBar) {
                spinner = content.getChildAt(i);
            }
        }
        indicator.showLoadingIndicator();
        show("shown, visible", spinner.getVisibility() == View.VISIBLE);
        indicator.hideLoadingIndicator();
        show("hidden, visible", spinner.getVisibility() == View.VISIBLE);

        System.out.println("== local storage");
        UserDefaults defaults = UserDefaults.Shared();
        defaults.AddUser("7");
        defaults.AddIntValue("7", "gold", 5);
        defaults.AddStringValue("7", "city", "Rome");
        // Account 8 is never added, so the read below shows what getIntValue gives for a value
        // written to an account that was not added.
        defaults.AddIntValue("8", "gold", 9);
        show("account 7 gold / city", defaults.getIntValue("7", "gold") + " / " + defaults.getStringValue("7", "city"));
        show("unknown account 8 gold", defaults.getIntValue("8", "gold"));
        defaults.RemoveUser("7");
        // getPreferences is the activity's own preferences file, so this shows what storage is
        // left after account 7 is removed.
        show("stored after removing 7", activity.getPreferences(Context.MODE_PRIVATE).getAll());

        System.out.println("== AD-X");
        // Each call that reaches the tracker appends an entry to AdXConnect.events; the entries
        // are printed below, after the key the game passed at startup.
        AdXImpl.ConnectEventInstance("Sale", "foe_100_crowns", "4.99", "EUR");
        AdXImpl.DeepLinkLaunch();
        AdXImpl.setFirstBuy(true);
        show("tracker key", AdXConnect.key);
        for (Object event : AdXConnect.events) {
            show("tracker event", event);
        }
        show("first buy / tutorial / retention", AdXImpl.isFirstBuy() + " / " + AdXImpl.isTutorialFinishedTracked()
                + " / " + AdXImpl.isRetentionTrackaed());

        System.out.println("== billing: connect and product list");
        IGPaymentWrapper wrapper = IGPaymentWrapper.getWrapper();
        wrapper.addTarget();
        wrapper.connect();
        settle(() -> !NativeGame.named("onConnectedToService").isEmpty());
        // The third id is not among the store's products, so the wait below ends on the
        // unknown-product callback.
        wrapper.reuestPurchaseableProductsForLocalProducts(
                new ArrayList<String>(Arrays.asList("foe_100_crowns", "foe_500_crowns", "foe_9000_crowns")));
        settle(() -> !NativeGame.named("onUnkownProductFound").isEmpty());

        System.out.println("== billing: a purchase, left unpaid as the store answers");
        // Set before purchasing, as BillingGame.readyToBuy also does; the player id is passed as
        // the string 42.
        wrapper.setPurchaseConfig("w1", "market1", "42");
        wrapper.purchaseProduct("foe_100_crowns");
        // The store's buy flow shows up as an intent sender request recorded on the activity.
        settle(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        show("payment server session", server.sessions().get(0));
        // Hands the store's answer to the activity's result handling; with the product unpaid, the
        // game reports a cancellation.
        Host.deliverBuyResult(activity, store);
        settle(() -> !NativeGame.named("onDidCancelled").isEmpty());

        System.out.println("== billing: pending purchases");
        // Asks for the purchases the store still owns; the native side receives them as
        // onPendingPurchasesUpdated.
        wrapper.requestPendingPurchases();
        settle(() -> !NativeGame.named("onPendingPurchasesUpdated").isEmpty());

        System.out.println("== lifecycle and a push message while paused");
        // Pausing clears the static foreground flag, which the next line reads back.
        game.pause();
        show("in foreground", foeandroid.getAppIsInForeground());
        // Setting the package keeps the broadcast to this app's receivers; the extras carry the
        // message text and its collapse key.
        activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
                .putExtra("alert", "Your city needs you").putExtra("collapse_key", "news"));
        settle(() -> false);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Prints the title and text of each notification posted while the game was paused.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            show("notification", shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        }
        game.resume();
        show("in foreground", foeandroid.getAppIsInForeground());
        // Stopped last, since the billing steps above talk to it.
        server.stop();
    }
}
