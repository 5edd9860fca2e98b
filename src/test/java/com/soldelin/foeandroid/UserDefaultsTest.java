/*
 * Checks per-account values stored in the activity's private preferences. Values of an added
 * account survive a restart, values for an unknown or null account are not written, and missing
 * values read as 0, "" or false. Removing an account removes its values. Each stored key is the
 * account id, a dash and the value's name, so account 7's gold is "7-gold".
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.soldelin.foeandroid.extensions.UserDefaults;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDefaultsTest {

    private foeandroid activity;

    @Before
    public void start() throws Exception {
        // The activity is built first, so the storage has preferences to read; restart() then
        // clears any instance made before this test.
        activity = Robolectric.buildActivity(foeandroid.class).setup().get();
        restart();
    }

    /** A new start of the game: the storage is read afresh from the activity's preferences. */
    private static UserDefaults restart() throws Exception {
        // Setting the private static field to null by reflection forces Shared() to build a new
        // instance on its next call.
        Field instance = UserDefaults.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return UserDefaults.Shared();
    }

    @Test
    public void valuesOfARegisteredAccountComeBackAtTheNextStart() throws Exception {
        UserDefaults defaults = UserDefaults.Shared();
        defaults.AddUser("7");
        defaults.AddIntValue("7", "gold", 5);
        defaults.AddStringValue("7", "city", "Rome");
        defaults.AddBoolValue("7", UserDefaults.AD_X_FIRST_BOUGHT, true);
        assertEquals(5, activity.getPreferences(Context.MODE_PRIVATE).getInt("7-gold", 0));

        UserDefaults reloaded = restart();
        assertTrue(reloaded.ContainsUser("7"));
        assertEquals(5, reloaded.getIntValue("7", "gold"));
        assertEquals("Rome", reloaded.getStringValue("7", "city"));
        assertTrue(reloaded.getBoolValue("7", UserDefaults.AD_X_FIRST_BOUGHT));
    }

    @Test
    public void valuesOfUnknownOrNullAccountsAreDroppedAndMissingValuesReadEmpty() throws Exception {
        UserDefaults defaults = UserDefaults.Shared();
        // Account 8 is not added yet, so this value is dropped rather than stored.
        defaults.AddIntValue("8", "gold", 5);
        defaults.AddStringValue(null, "city", "Rome");
        defaults.AddBoolValue(null, "flag", true);

        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(defaults.ContainsUser("8"));
        assertEquals(0, defaults.getIntValue("8", "gold"));
        defaults.AddUser("8");
        // Adding the account later does not bring back the value dropped before it.
        assertEquals(0, defaults.getIntValue("8", "gold"));
        assertEquals("", defaults.getStringValue("8", "city"));
        assertFalse(defaults.getBoolValue("8", "flag"));
    }

    @Test
    public void removedUserAndItsValuesStayGoneAtTheNextStart() throws Exception {
        UserDefaults defaults = UserDefaults.Shared();
        defaults.AddUser("7");
        defaults.AddIntValue("7", "gold", 5);
        defaults.AddUser("9");
        defaults.AddIntValue("9", "gold", 6);

        defaults.RemoveUser("7");

        UserDefaults reloaded = restart();
        assertFalse(reloaded.ContainsUser("7"));
        // Removing one account leaves the other account's values stored.
        assertEquals(0, reloaded.getIntValue("7", "gold"));
        assertEquals(6, reloaded.getIntValue("9", "gold"));
    }
}
