/*
 * Main Cocos2d-x activity for the game. The native library loads with the class, and onCreate sets
 * up crash reporting, stores the WebView user agent and the system HTTP proxy in statics, makes
 * itself the static activity, keeps the screen on, registers push, and configures in-app billing
 * and the AdX SDK. Lifecycle callbacks forward to the payment wrapper and keep appIsInForeground
 * current. Static getters expose this state to other classes, and activity results go to the
 * payment wrapper before super.
 */
package com.soldelin.foeandroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;

import com.AdX.tag.AdXConnect;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.soldelin.androidpayment.IGPaymentConfig;
import com.soldelin.foeandroid.extensions.ImplWebView;
import com.soldelin.foeandroid.extensions.PushNotification.FoePushPlugin;
import com.soldelin.foeandroid.extensions.ShowLoadingIndicator;
import com.soldelin.foeandroid.extensions.payment.IGPaymentWrapper;
import com.soldelin.foeandroid.receiver.NetworkStateReceiver;

import io.fabric.sdk.android.Fabric;

import org.cocos2dx.lib.Cocos2dxActivity;

public class foeandroid extends Cocos2dxActivity{

    static {
        // Runs once when the class loads, before any instance exists, so native code is available
        // by the time onCreate runs.
        java.lang.System.loadLibrary("game");
    }
    private ImplWebView mainWebView;
    private FoePushPlugin pushPlugin;
    /**
     * Static handle read by getActivity; it stays null until onCreate assigns it.
     */
    private static foeandroid activity;
    private String SENDER_ID = "YOUR_SENDER_ID"; // The googleproject ID
    private static String userAgent;
    private static String httpProxy;
    /**
     * Set in onCreate, onResume and onResumeOnThread, and cleared only in onPause.
     */
    private static boolean appIsInForeground;

    // Public key for in-app billing
    private static final String BILLING_TOKEN = "YOUR_BILLING_PUBLIC_KEY";
    private static final boolean ENABLE_PUSH_NOTIFICATIONS = true;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

		// A throwaway WebView is created only to read the default user agent string, then
		// destroyed to free it.
		WebView webview = new WebView(getContext());
		userAgent = webview.getSettings().getUserAgentString();
		webview.destroy();
		// Settings.System.getString gives null when no proxy is set, which getHTTPProxy passes on.
		httpProxy = Settings.System.getString(getContentResolver(),
				Settings.System.HTTP_PROXY);

        mainWebView=new ImplWebView(this);

        // Must come before ShowLoadingIndicator below, which reads getActivity(); assigning it
        // later would hand that call null.
        activity = this;

        // Prevents the device from falling into sleep mode
        this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //set up push notification plugin
        this.pushPlugin = new FoePushPlugin();
        // The plugin object is always created, but it is registered only when the constant is
        // true.
        if (ENABLE_PUSH_NOTIFICATIONS) this.pushPlugin.register();

        new ShowLoadingIndicator(foeandroid.getActivity());

        /* Configure in-app billing */
        IGPaymentConfig.ConfigPaymentProvider paymentProvider = IGPaymentConfig.ConfigPaymentProvider.GooglePlay;
        IGPaymentConfig.ConfigPaymentBackend paymentBackend = IGPaymentConfig.ConfigPaymentBackend.production;
        // Billing uses Google Play with the production backend and the public key constant.
        IGPaymentConfig paymentConfig = new IGPaymentConfig(paymentProvider, BILLING_TOKEN,
                paymentBackend, false);
        IGPaymentWrapper.getWrapper().init(this, paymentConfig);

        AdXConnect.setKey("YOUR_ADX_KEY");
        AdXConnect.getAdXConnectInstance(getActivity().getApplicationContext(), false, 0);
        
        appIsInForeground=true;

    }

    /**
     * Passes activity results to the in-app billing wrapper; results it does not handle go to super.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the billing flow consumed the result, so those
        // results never reach super.
        if (!IGPaymentWrapper.getWrapper().handleActivityResult(requestCode, resultCode, data)) {
            // If handleActivityResult returns false, this activity result was not for in app billing api, dispatch to super
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The payment wrapper is resumed after the framework's own onResume has run.
        IGPaymentWrapper.getWrapper().onResume(this);
        appIsInForeground=true;

        // Connection state is checked again on each resume, because the network may have changed
        // while the app was paused.
        NetworkStateReceiver.checkAndUpdateConnectionState(getContext());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The wrapper is paused and the foreground flag cleared on every pause, matching what
        // onResume restores.
        IGPaymentWrapper.getWrapper().onPause();
        appIsInForeground=false;
    }

    /**
     * Called by ResumeOnThreadRunnable; it repeats the resume steps but, unlike onResume, skips
     * the network state check.
     */
    public void onResumeOnThread() {
        super.onResume();
        IGPaymentWrapper.getWrapper().onResume(this);
        appIsInForeground=true;
    }

    public static boolean getAppIsInForeground() {
    	return appIsInForeground;
    }
    
    public static foeandroid getActivity() {
        return activity;
    }

    /** return @link{String} User agent for webview */
    public static String getUserAgent() {
    	return userAgent;
    }

    /** return @link{String} http proxy or null on failure */
    public static String getHTTPProxy() {
    	return httpProxy;
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for that URI, started from the static
     * Cocos2d-x context.
     */
    public static void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(i);
    }
}
