/*
 * Exercises the in-game web view through its ImplWebView instance. The tests cover showing it in a
 * LinearLayout inside the activity content, positioning it with margins and size, and loading a
 * URL with a player cookie. They also cover going back through history, removing it and showing it
 * again, and the loading indicator that blocks touches. Each test starts a new game activity and
 * takes the shared ImplWebView instance that start set up.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.soldelin.foeandroid.extensions.ImplWebView;
import com.soldelin.foeandroid.extensions.ShowLoadingIndicator;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private foeandroid activity;
    private ImplWebView webView;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(foeandroid.class).setup().get();
        webView = (ImplWebView) ImplWebView.getImplWebView();
    }

    /**
     * Finds the first LinearLayout among the content's children, which holds the web view, and
     * fails the test when there is none.
     */
    private LinearLayout webLayout() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LinearLayout) {
                return (LinearLayout) content.getChildAt(i);
            }
        }
        throw new AssertionError("no web view layout in the content");
    }

    /**
     * Expects the layout to hold exactly one child, the web view, so a leftover view from an
     * earlier display would fail here.
     */
    private WebView shownWebView() {
        LinearLayout layout = webLayout();
        assertEquals(1, layout.getChildCount());
        return (WebView) layout.getChildAt(0);
    }

    @Test
    public void displayPositionAndLoadWithThePlayerCookie() {
        webView.displayWebView();
        WebView view = shownWebView();
        assertEquals(Color.TRANSPARENT, shadowOf(view).getBackgroundColor());

        // The arguments map in order to left margin, top margin, width and height: 10, 20, 300,
        // 400.
        webView.updatePositioning(10, 20, 300, 400);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(400, params.height);

        // The second and third arguments form the cookie as name=value, here "sid=abc123". It is
        // sent as a Cookie header with the load and set for the domain given last.
        webView.updateURL("https://game.example/help", "sid", "abc123", "https://game.example");
        assertEquals("https://game.example/help", shadowOf(view).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("Cookie", "sid=abc123"), shadowOf(view).getLastAdditionalHttpHeaders());
        assertEquals("sid=abc123", CookieManager.getInstance().getCookie("https://game.example"));
    }

    @Test
    public void previousPageGoesBackOnlyWhenItCan() {
        webView.displayWebView();
        WebView view = shownWebView();
        webView.updateURL("https://game.example/a", "sid", "1", "https://game.example");
        // History is filled by hand; with a single entry, previousPage must not call goBack.
        shadowOf(view).pushEntryToHistory("https://game.example/a");

        webView.previousPage();
        assertEquals(0, shadowOf(view).getGoBackInvocations());

        shadowOf(view).pushEntryToHistory("https://game.example/b");
        webView.previousPage();
        // A second entry makes going back possible, so exactly one goBack call follows.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
    }

    @Test
    public void removeDestroysAndALaterDisplayMakesAFreshOneInTheSameLayout() {
        webView.displayWebView();
        LinearLayout layout = webLayout();
        WebView first = shownWebView();

        webView.removeWebView();
        // Removing empties the layout but keeps the layout itself, and destroys the old web view.
        assertEquals(0, layout.getChildCount());
        assertTrue(shadowOf(first).wasDestroyCalled());

        webView.displayWebView();
        assertSame(layout, webLayout());
        // The new display puts a different WebView into the same layout.
        assertNotSame(first, shownWebView());
    }

    @Test
    public void loadingIndicatorBlocksTouchesWhileShown() {
        ShowLoadingIndicator indicator = (ShowLoadingIndicator) ShowLoadingIndicator.getInstance();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The spinner is the last content child, the hidden progress bar that the start added.
        ProgressBar spinner = (ProgressBar) content.getChildAt(content.getChildCount() - 1);

        indicator.showLoadingIndicator();
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Showing sets FLAG_NOT_TOUCHABLE on the window, so touches do not reach the game while
        // loading.
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        indicator.hideLoadingIndicator();
        assertEquals(View.GONE, spinner.getVisibility());
        // Hiding clears the flag again.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
