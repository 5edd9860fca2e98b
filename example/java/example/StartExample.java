package example;

import com.soldelin.androidpayment.controller.IGPurchaseController;
import com.soldelin.foeandroid.extensions.PushNotification.FoePushPlugin;
import com.soldelin.foeandroid.extensions.ShowLoadingIndicator;
import com.soldelin.foeandroid.foeandroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches foeandroid under Robolectric, with the native game's shadows, and prints
 * what the start did. Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        foeandroid activity = Robolectric.buildActivity(foeandroid.class).setup().get();

        System.out.println("user agent: " + foeandroid.getUserAgent());
        System.out.println("http proxy: " + foeandroid.getHTTPProxy());
        System.out.println("billing controller: " + IGPurchaseController.getPurchaseController());
        System.out.println("push plugin: " + FoePushPlugin.getInstance());
        System.out.println("loading indicator: " + ShowLoadingIndicator.getInstance());
    }
}
