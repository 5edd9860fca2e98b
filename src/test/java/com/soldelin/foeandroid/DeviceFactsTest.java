/*
 * Checks what the game reports about the device. This covers the AndroidDisplayMetrics values for
 * a configured screen and build, and System's region and language under different default locales.
 * It also covers number grouping, the HTTP proxy setting and URL opening. The Build fields are set
 * through the shadows before the activity starts.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.soldelin.foeandroid.extensions.NumberFormatter;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    private static foeandroid start() {
        return Robolectric.buildActivity(foeandroid.class).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void displayMetricsDescribeTheScreenAndDevice() {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G900F");
        ShadowBuild.setId("MMB29M");
        ShadowBuild.setVersionRelease("15");
        start();

        AndroidDisplayMetrics metrics = new AndroidDisplayMetrics();
        // xxhdpi is 480 dpi. 360 by 640 dp times 480/160 gives 1080 by 1920 px, and 1080/480 by
        // 1920/480 gives 2.25 by 4.0 in.
        assertEquals(480, metrics.getDisplayDensity());
        assertEquals(1080, metrics.getScreenWidth());
        assertEquals(1920, metrics.getScreenHeight());
        assertEquals(2.25, metrics.getDisplayWidth(), 1e-9);
        assertEquals(4.0, metrics.getDisplayHeight(), 1e-9);
        // The diagonal is the square root of 2.25² + 4², about 4.59 in.
        assertEquals(Math.sqrt(2.25 * 2.25 + 16), metrics.getDisplaySize(), 1e-9);
        // 3.0 equals 480 / 160.
        assertEquals(3.0, metrics.getResulutionClass(), 1e-6);
        // The maker is capitalized and put before the model.
        assertEquals("Samsung SM-G900F", metrics.getName());
        assertEquals("MMB29M", metrics.getDeviceID());
        assertEquals("15", metrics.getOSVersion());
    }

    @Test
    public void nameDoesNotRepeatAMakerThatStartsTheModel() {
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Google Pixel 9");
        start();

        // The model already begins with the maker, so the maker is not added again.
        assertEquals("Google Pixel 9", new AndroidDisplayMetrics().getName());
    }

    @Test
    public void regionLanguageAndNumbersFollowTheLocale() {
        Locale.setDefault(Locale.GERMANY);
        // Here System means com.soldelin.foeandroid.System, since a class in the same package
        // takes precedence over java.lang.System. The region is the locale's country in lower
        // case.
        assertEquals("de", System.getRegion());
        assertEquals("de", System.getLanguage());
        assertEquals("1.234.567", NumberFormatter.formatWithLocale(1234567));

        Locale.setDefault(Locale.US);
        assertEquals("1,234,567", NumberFormatter.formatWithLocale(1234567));
    }

    @Test
    public void regionAndLanguageFallBackToEnglish() {
        // Without a country the region falls back to en, and without a language the language falls
        // back to en.
        Locale.setDefault(new Locale("fr"));
        assertEquals("en", System.getRegion());
        assertEquals("fr", System.getLanguage());

        Locale.setDefault(new Locale("", "CH"));
        assertEquals("ch", System.getRegion());
        assertEquals("en", System.getLanguage());
    }

    @Test
    public void proxyIsNullWhenNoneIsSet() {
        start();
        // With nothing set, the proxy is null.
        assertNull(foeandroid.getHTTPProxy());
    }

    @Test
    public void proxyIsTheSystemSetting() {
        // Written before the activity starts.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.HTTP_PROXY, "proxy.example:8080");
        start();
        assertEquals("proxy.example:8080", foeandroid.getHTTPProxy());
    }

    @Test
    public void openUrlViewsItInTheBrowser() {
        foeandroid activity = start();

        foeandroid.openUrl("https://forum.example/news");

        // Robolectric records the started intent instead of launching it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://forum.example/news"), started.getData());
    }
}
