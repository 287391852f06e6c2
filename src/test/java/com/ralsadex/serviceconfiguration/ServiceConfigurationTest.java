/*
 * Checks how configuration replies become ServiceConfiguration values. startSettings opens the
 * settings screen against the stub server and waits for the update version code. valueRules
 * instead feeds raw strings straight into ConfigurationAnalysis to show how each key parses them.
 */
package com.ralsadex.serviceconfiguration;

import android.net.ConnectivityManager;

import com.ralsadex.settings.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceConfigurationTest {
    ServiceConfiguration sc = ServiceConfiguration.getInstance();

    // Offline-flagged, so only a good configuration reply checks for updates.
    void startSettings() throws Exception {
        stubserver.StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LauncherSettingActivity.class).setup();
        // until never fails, so in badReplyChangesNothing the wait simply runs out after about
        // five seconds and the test checks the code stays 0.
        LauncherSettingActivityTest.until(() -> Preferences.getUpdateVersionCode() > 0);
    }

    @Test
    public void fetchAndKeep() throws Exception {
        startSettings();
        assertEquals(200, Preferences.getUpdateVersionCode());
        assertEquals(true, ((OpenAds) sc.getValue(OpenAds.getKey())).getValue());
        assertEquals(3, (int) sc.getValue(UpdateCycle.class).getValue());
        assertEquals("https://plus.example/launcher", sc.getValue(GooglePlusUrl.class).getValue());
        // Running SettingsInit again acts as the next app start, and the FacebookLinkUrl value
        // from the earlier reply must be available then.
        SettingsInit.init(RuntimeEnvironment.getApplication()); // the next start
        assertEquals("https://facebook.example/launcher", sc.getValue(FacebookLinkUrl.class).getValue());
    }

    @Test
    public void badReplyChangesNothing() throws Exception {
        ShadowBuild.setModel(""); // the server refuses a request without the device model
        startSettings();
        assertEquals(0, Preferences.getUpdateVersionCode());
        assertEquals(false, sc.getValue(OpenAds.class).getValue());
        assertNull(ServiceConfigurationProvider.getValue(FacebookLinkUrl.getKey()));
    }

    @Test
    public void valueRules() {
        // Update-cycle inputs from 1 to 30 are kept, while 0, 45, a non-number and null fall back
        // to 7. OpenAds is true only for "1", at i == 1.
        String[] in = {"14", "1", "30", "0", "45", "x", null};
        int[] days = {14, 1, 30, 7, 7, 7, 7};
        for (int i = 0; i < in.length; i++) {
            ConfigurationAnalysis.addServicesConfiguration(ConfigurationUpdateCycle.getKey(), in[i]);
            ConfigurationAnalysis.addServicesConfiguration(OpenAds.getKey(), in[i]);
            assertEquals(days[i], (int) sc.getValue(ConfigurationUpdateCycle.class).getValue());
            assertEquals(i == 1, sc.getValue(OpenAds.class).getValue());
        }
    }
}
