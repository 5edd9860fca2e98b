// Stand-in for the native game's listener: a Robolectric shadow of ListenerTargetCPP's native
// methods that records and prints each call (see NativeGame).
package standin;

import com.soldelin.androidpayment.IGPayment;
import com.soldelin.androidpayment.IGRemoteProduct;
import com.soldelin.androidpayment.IGRestorablePayment;
import com.soldelin.foeandroid.extensions.payment.ListenerTargetCPP;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method here only records its call in NativeGame and returns, so ListenerTargetCPP's own
 * method bodies never run and nothing the game would do in answer happens.
 */
@Implements(ListenerTargetCPP.class)
public class ShadowListenerTargetCPP {

    @Implementation
    protected void onProductList(ArrayList<IGRemoteProduct> remoteProducts) {
        NativeGame.record("onProductList", remoteProducts);
    }

    @Implementation
    protected void onProductListUnavailable() {
        NativeGame.record("onProductListUnavailable");
    }

    @Implementation
    protected void onDidPurchased(IGPayment payment) {
        NativeGame.record("onDidPurchased", payment);
    }

    @Implementation
    protected void onDidFailedAsRestoreable(IGPayment payment) {
        NativeGame.record("onDidFailedAsRestoreable", payment);
    }

    @Implementation
    protected void onDidCompleted(IGPayment payment) {
        NativeGame.record("onDidCompleted", payment);
    }

    @Implementation
    protected void onDidCancelled() {
        NativeGame.record("onDidCancelled");
    }

    @Implementation
    protected void onPaymentDidFail(IGPayment payment, String errorKey) {
        NativeGame.record("onPaymentDidFail", payment, errorKey);
    }

    @Implementation
    protected void onPaymentDidFinish(IGPayment payment) {
        NativeGame.record("onPaymentDidFinish", payment);
    }

    @Implementation
    protected void onUnkownProductFound(ArrayList<IGRemoteProduct> remoteProducts) {
        NativeGame.record("onUnkownProductFound", remoteProducts);
    }

    @Implementation
    protected void onUnkownEvent() {
        NativeGame.record("onUnkownEvent");
    }

    @Implementation
    protected void onConnectedToService() {
        NativeGame.record("onConnectedToService");
    }

    @Implementation
    protected void onFailedToConnectToService(String errorMessage) {
        NativeGame.record("onFailedToConnectToService", errorMessage);
    }

    @Implementation
    protected void onPendingPurchasesUpdated(ArrayList<IGRestorablePayment> pendingPayments, ArrayList<IGPayment> failed) {
        NativeGame.record("onPendingPurchasesUpdated", pendingPayments, failed);
    }
}
