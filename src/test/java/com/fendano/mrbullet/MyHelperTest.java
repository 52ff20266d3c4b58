/*
 * Checks MyHelper's getters and setters against the raw mySharedInfo preferences: first the
 * defaults with nothing stored, then each value read back after it is saved. Reading the file
 * directly exposes the key names that some setters use, and shows that saveSharedInfo writes no
 * rewarded key.
 */
package com.fendano.mrbullet;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyHelperTest {

    @Test
    public void valuesAreStoredUnderTheirKeysWithDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("mySharedInfo", Context.MODE_PRIVATE);
        // Defaults: an empty banner id, the maker link as developer link, and zero for both the
        // last time and the ad count.
        assertEquals("", MyHelper.getBannerId(context));
        assertEquals("http://www.maker.example", MyHelper.getDeveloperLink(context));
        assertEquals(0, MyHelper.getLastTime(context));
        assertEquals(0, MyHelper.getAdCount(context));

        MyHelper.saveSharedInfo(context, "b", "i", "a", "d");
        assertEquals("b", MyHelper.getBannerId(context));
        assertEquals("i", MyHelper.getInterstitialId(context));
        assertEquals("a", MyHelper.getAppLink(context));
        assertEquals("d", MyHelper.getDeveloperLink(context));
        assertFalse(prefs.contains("rewarded"));

        MyHelper.saveLastTime(context, 5);
        assertEquals(5, MyHelper.getLastTime(context));
        MyHelper.updateAdCount(context, 3);
        assertEquals(3, MyHelper.getAdCount(context));
        MyHelper.updateAppUseTime(context, 9);
        assertEquals(9, MyHelper.getAppUseTime(context));
        MyHelper.saveMenuLink(context, "menu", "http://m.example");
        assertEquals("http://m.example", prefs.getString("menulinkurl", null));
        // The number is stored as an int under mybanner and the text under mybannerlinktext.
        MyHelper.saveMyBannerLink(context, 1, "mine", "http://b.example");
        assertEquals(1, prefs.getInt("mybanner", 0));
        assertEquals("mine", prefs.getString("mybannerlinktext", null));
    }
}
