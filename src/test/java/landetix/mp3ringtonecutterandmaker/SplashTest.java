/*
 * Robolectric tests of the start-up path: SplashActivity launched as the home screen would launch
 * it goes to PrivacyPolicy until the "verified" preference is set and to MenuPage after it, and
 * shows only a toast when no network is present. PrivacyPolicy's button records consent, an ad id
 * and the referrer's utm parts, and registers with the UploadServer once. The tests share the
 * app's default SharedPreferences with the activities and read the server's received list in
 * order. Where the activities work in the background, each test calls waitUntil on isFinishing
 * before asserting.
 */
package landetix.mp3ringtonecutterandmaker;

import static landetix.mp3ringtonecutterandmaker.AudioTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * JUnit builds a new instance for each test, so these fields are read again from that test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Its received list holds the request lines the app sent, in arrival order, for example
     * "/install adId=...&...".
     */
    private UploadServer server;

    @Before
    public void setUp() throws Exception {
        // granted at install, as Android grants a manifest's normal permissions
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The address comes from the upload_server string resource.
        server = new UploadServer(app.getString(R.string.upload_server));
    }

    @After
    public void tearDown() {
        // @After runs after a failing test as well, so the server is stopped whatever the outcome.
        server.stop();
    }

    /**
     * setup() drives create, start and resume, so any navigation the splash does in onCreate has
     * already been recorded by its shadow when this returns.
     */
    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** The Play Store's part: its referrer service answers the library's bind. */
    private void playStoreWithReferrer(String referrer) {
        // Three registrations make the bind resolvable: a package named com.android.vending, a
        // service in it with an intent filter for the referrer bind action, and the binder the
        // shadow application hands out for that exact intent with its component set.
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(vending);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ServiceInfo info = new ServiceInfo();
        info.packageName = service.getPackageName();
        info.name = service.getClassName();
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle answer = new Bundle();
                        answer.putString("install_referrer", referrer);
                        answer.putLong("referrer_click_timestamp_seconds", 1700000000L);
                        answer.putLong("install_begin_timestamp_seconds", 1700000100L);
                        return answer;
                    }
                });
    }

    @Test
    public void firstLaunchOpensThePrivacyScreen() {
        // No referrer service is registered here, so hasReferrer stays false, yet the splash still
        // opens PrivacyPolicy and finishes.
        SplashActivity splash = launch();
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(prefs.getBoolean("hasReferrer", false));
    }

    @Test
    public void firstLaunchStoresThePlayStoresReferrer() throws Exception {
        playStoreWithReferrer("utm_source=a&utm_medium=b");
        SplashActivity splash = launch();
        // The stored values are read only after the splash finishes.
        waitUntil(splash::isFinishing);

        // The referrer string is stored as received, under playreferrer; the two timestamps keep
        // their values in seconds.
        assertEquals("utm_source=a&utm_medium=b", prefs.getString("playreferrer", "NA"));
        assertEquals(1700000000L, prefs.getLong("playrefclicktime", 0));
        assertEquals(1700000100L, prefs.getLong("playrefinstalltime", 0));
        assertTrue(prefs.getBoolean("hasReferrer", false));
    }

    @Test
    public void withoutANetworkOnlyAToastShows() {
        // With no network known to ConnectivityManager, the splash must stop at the toast: it
        // starts nothing and stays open.
        shadowOf(app.getSystemService(ConnectivityManager.class)).clearAllNetworks();
        SplashActivity splash = launch();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void continueRecordsConsentTheIdAndTheReferrer() throws Exception {
        // Seeds the referrer as the splash would store it, so consent can split it into
        // utm_source=a and utm_medium=b.
        prefs.edit().putString("playreferrer", "utm_source=a&utm_medium=b").commit();
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        // The click starts the consent work; waitUntil blocks until PrivacyPolicy finishes before
        // anything is checked.
        policy.findViewById(R.id.savelist).performClick();
        waitUntil(policy::isFinishing);

        assertEquals(SplashActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getBoolean("verified", false));
        String adId = prefs.getString("adId", "NA");
        // 36 characters of lower-case hex digits and hyphens, the length of a UUID's text form;
        // the id is the failure message.
        assertTrue(adId, adId.matches("[0-9a-f-]{36}"));
        assertEquals("a", prefs.getString("utm_source", null));
        assertEquals("b", prefs.getString("utm_medium", null));
        // The first request must be /install with the stored adId as its first parameter, followed
        // by further parameters.
        assertTrue(server.received.get(0).startsWith("/install adId=" + adId + "&"));
        assertFalse(prefs.getString("objectId", "NA").equals("NA"));

        // A second consent must keep the first adId and must not send a second /install, which the
        // count of /install lines checks.
        PrivacyPolicy again = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        again.findViewById(R.id.savelist).performClick();
        waitUntil(again::isFinishing);
        assertEquals(adId, prefs.getString("adId", "NA"));
        assertEquals("registered once", 1, server.received.stream().filter(r -> r.startsWith("/install")).count());
    }

    @Test
    public void aLaunchAfterConsentReachesTheMenu() throws Exception {
        // Skips the privacy screen: with verified set, the splash must go straight to the menu.
        prefs.edit().putBoolean("verified", true).commit();
        SplashActivity splash = launch();
        waitUntil(splash::isFinishing);

        assertEquals(MenuPage.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Five test device ids must have been put into the Mobile Ads request configuration during
        // the launch.
        assertEquals(5, com.google.android.gms.ads.MobileAds.getRequestConfiguration().getTestDeviceIds().size());
        // The default here is true, so the assertion passes only if the launch wrote false.
        assertFalse(prefs.getBoolean("isPrivacyOptionsRequired", true));
        // No adId was stored before this launch, so /install must come first and /launch, carrying
        // the objectId stored since, second.
        assertTrue(server.received.get(0).startsWith("/install adId=" + prefs.getString("adId", "NA")));
        assertTrue(server.received.get(1).startsWith("/launch objectId=" + prefs.getString("objectId", "NA")));
    }
}
