/*
 * Starts the game activity once and checks what its start leaves in place: the static activity
 * reference, the default WebView user agent, the screen kept on, a hidden progress bar as the last
 * content child, a registered purchase controller, and the game's push plugin as the shared
 * instance.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.soldelin.androidpayment.controller.IGPurchaseController;
import com.soldelin.foeandroid.extensions.PushNotification.FoePushPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startSetsUpTheGame() {
        foeandroid activity = Robolectric.buildActivity(foeandroid.class).setup().get();

        assertSame(activity, foeandroid.getActivity());
        assertEquals(new WebView(activity).getSettings().getUserAgentString(), foeandroid.getUserAgent());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The progress bar is the last child of the content view, and WebViewTest finds the
        // loading spinner at the same place.
        View last = content.getChildAt(content.getChildCount() - 1);
        assertEquals(ProgressBar.class, last.getClass());
        assertEquals(View.GONE, last.getVisibility());
        assertNotNull(IGPurchaseController.getPurchaseController());
        assertEquals(FoePushPlugin.class, FoePushPlugin.getInstance().getClass());
    }
}
