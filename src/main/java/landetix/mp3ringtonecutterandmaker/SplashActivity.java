/*
 * Entry screen that, when a network is present, chooses between two startup paths based on the
 * "verified" preference. A verified user goes through consent gathering, then initAds, then
 * InitializationTask on a background thread, which ends by opening MenuPage and closing the
 * splash. An unverified user is sent to PrivacyPolicy, and the splash then fetches the install
 * referrer once or simply closes. Most state passes between steps through the default
 * SharedPreferences: the referrer, ad ID, country code, UTM values and consent flags written here
 * are read back later in the same flow or by other screens. With no network, only a toast is shown
 * and the splash stays open.
 */
package landetix.mp3ringtonecutterandmaker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.ump.FormError;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SplashActivity extends AppCompatActivity {
    /**
     * Created and connected in initReferrer; the listener callbacks use it to read the referrer
     * and to end the connection.
     */
    InstallReferrerClient referrerClient;

    SharedPreferences prefs;
    boolean paused = false;
    /**
     * Assigned only on the verified path, just before gatherConsent, so the consent callback can
     * rely on it.
     */
    private ConsentManager consentManager;

    /**
     * Connects referrerClient and stores referrer data from response OK only. Every callback
     * path calls referrerClient.endConnection() and then finish(), so the splash always closes.
     */
    private void initReferrer() {

        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        ReferrerDetails response = null;
                        try {
                            response = referrerClient.getInstallReferrer();

                            String referrerUrl = response.getInstallReferrer();
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            long appInstallTime = response.getInstallBeginTimestampSeconds();

                            // "hasReferrer" is written last; once it is true, onCreate skips
                            // initReferrer on later unverified launches.
                            prefs.edit().putString("playreferrer", referrerUrl).commit();
                            prefs.edit().putLong("playrefclicktime", referrerClickTime).commit();
                            prefs.edit().putLong("playrefinstalltime", appInstallTime).commit();
                            prefs.edit().putBoolean("hasReferrer", true).commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            referrerClient.endConnection();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            finish();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        try {
                            referrerClient.endConnection();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            finish();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        try {
                            referrerClient.endConnection();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            finish();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            referrerClient.endConnection();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            finish();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                try {
                    referrerClient.endConnection();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    finish();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when the app lacks
     * the network-state permission, when there is no connectivity service, or when no network is
     * connected.
     */
    public static boolean isNetworkAvailable(final Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_DENIED) {
            return false;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        final Network[] networks = connectivityManager.getAllNetworks();
        if (networks != null) {
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The splash is drawn with no action bar.
        getSupportActionBar().hide();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Without a network nothing else runs: no consent, no ads, no referrer, and the splash is
        // not finished.
        if (!isNetworkAvailable(SplashActivity.this)) {
            Toast.makeText(SplashActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        } else {
            if (prefs.getBoolean("verified", false)) {
                // Uses the application context, because the singleton outlives this activity.
                consentManager = ConsentManager.getInstance(getApplicationContext());
                consentManager.gatherConsent(SplashActivity.this, new ConsentManager.ConsentCallback() {
                    @Override
                    public void onConsentResult(FormError formError) {
                        // Consent that allows ad requests selects the personalized path in
                        // initAds; otherwise the non-personalized path runs, which still starts
                        // InitializationTask.
                        if (consentManager.canRequestAds()) {
                            initAds(true);
                        } else {
                            initAds(false);
                        }
                        if (consentManager.isPrivacyOptionsRequired()) {
                            // Stored so other screens can decide whether to offer the privacy
                            // options form without a ConsentManager status check of their own.
                            prefs.edit().putBoolean("isPrivacyOptionsRequired", true).commit();
                        } else {
                            prefs.edit().putBoolean("isPrivacyOptionsRequired", false).commit();
                        }
                    }
                });
            } else {
                // PrivacyPolicy is started first, and then the splash closes, either right away or
                // after the referrer callback.
                startActivity(new Intent(SplashActivity.this, PrivacyPolicy.class));
                if (!prefs.getBoolean("hasReferrer", false)) {
                    initReferrer();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    /**
     * MobileAds.initialize and the test-device setup run only when personalized is true. The rate
     * flag, the country code and the background task run in both cases.
     */
    void initAds(boolean personalized) {

        if (personalized) {
            MobileAds.initialize(SplashActivity.this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    configureTestDevices();
                }
            });
        }

        // Runs on both consent paths, before the country lookup and the background task.
        prefs.edit().putBoolean("ratedisplay", true).commit();
        try {
            getApplicationContext();
            // Uses the network's country ISO code. A missing service or any other failure is only
            // logged, and any earlier "countrycode" value is kept.
            final String simCountry = ((TelephonyManager) SplashActivity.this.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
            if (simCountry != null) {
                prefs.edit().putString("countrycode", simCountry).commit();

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        new InitializationTask().execute();
    }

    /**
     * Runs the ad ID, referrer and launch reporting off the main thread, then switches to MenuPage
     * in onPostExecute.
     */
    private class InitializationTask extends AsyncTask<Void, Void, Boolean> {

        AdIdUploader uploader = null;

        protected Boolean doInBackground(Void... voids) {
            try {
                int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SplashActivity.this);
                if (resultCode == ConnectionResult.SUCCESS) {
                    // getAdvertisingIdInfo is called twice, once for the ID and once for the
                    // tracking flag; both calls block, which is why this runs in the background.
                    String advertId = AdvertisingIdClient.getAdvertisingIdInfo(SplashActivity.this).getId();
                    boolean limitAdTracking = AdvertisingIdClient.getAdvertisingIdInfo(SplashActivity.this).isLimitAdTrackingEnabled();
                    // A real ad ID always overwrites the stored one and also sets "isRandom" to
                    // true.
                    if (advertId != null) {
                        prefs.edit().putString("adId", advertId).commit();
                        prefs.edit().putBoolean("isLimitAdTrack", limitAdTracking).commit();
                        prefs.edit().putBoolean("isRandom", true).commit();
                    } else {
                        // A random UUID is stored only when "isRandom" is false and "adId" is
                        // still the "NA" default. For example, on a first launch with no ad ID, a
                        // UUID is stored and "isRandom" becomes true, so later launches keep that
                        // same UUID.
                        if ((!prefs.getBoolean("isRandom", false)) && (prefs.getString("adId", "NA").equalsIgnoreCase("NA"))) {
                            prefs.edit().putBoolean("isRandom", true).commit();
                            UUID uuid = UUID.randomUUID();
                            prefs.edit().putString("adId", uuid.toString()).commit();
                            prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                        }
                    }
                } else {
                    if ((!prefs.getBoolean("isRandom", false)) && (prefs.getString("adId", "NA").equalsIgnoreCase("NA"))) {
                        prefs.edit().putBoolean("isRandom", true).commit();
                        UUID uuid = UUID.randomUUID();
                        prefs.edit().putString("adId", uuid.toString()).commit();
                        prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if ((!prefs.getBoolean("isRandom", false)) && (prefs.getString("adId", "NA").equalsIgnoreCase("NA"))) {
                    prefs.edit().putBoolean("isRandom", true).commit();
                    UUID uuid = UUID.randomUUID();
                    prefs.edit().putString("adId", uuid.toString()).commit();
                    prefs.edit().putBoolean("isLimitAdTrack", false).commit();
                }
            }

            try {
                ReferrerChecker mReferrerChecker = new ReferrerChecker(SplashActivity.this);
                try {
                    String storedReferrer =
                            prefs.getString("playreferrer", "NA");
                    // Pulls UTM values out of the stored referrer. For example,
                    // "utm_source=a&utm_medium=b" splits on "&" and stores "a" as utm_source and
                    // "b" as utm_medium. A matching part with no "=" throws, and the inner catch
                    // ends the parsing there.
                    if (storedReferrer != null && !storedReferrer.equalsIgnoreCase("NA")) {
                        if (storedReferrer.contains("utm_source")) {
                            String[] splitUrl = storedReferrer.split("&");
                            if (splitUrl != null && splitUrl.length > 0) {

                                for (int i = 0; i < splitUrl.length; i++) {
                                    if (splitUrl[i].startsWith("utm_source")) {
                                        prefs.edit().putString("utm_source", splitUrl[i].split("=")[1]).commit();
                                    }
                                    if (splitUrl[i].startsWith("utm_medium")) {
                                        prefs.edit().putString("utm_medium", splitUrl[i].split("=")[1]).commit();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // If the check passes, the ad ID is uploaded. Otherwise the referrer is uploaded
                // only when a Play referrer is stored and "objreferrer" is still "NA".
                if (mReferrerChecker.check(getPackageName(), null)) {
                    uploader = new AdIdUploader(SplashActivity.this);
                    uploader.upload(prefs.getString("adId", "NA"));
                } else {
                    String referrer =
                            prefs.getString("playreferrer", "NA");
                    String sentToServer =
                            prefs.getString("objreferrer", "NA");

                    if ((!referrer.equalsIgnoreCase("NA")) && (sentToServer.equalsIgnoreCase("NA"))) {
                        uploader = new AdIdUploader(SplashActivity.this);
                        uploader.uploadReferrer(prefs.getString("objectId", "NA"));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // reportLaunch() runs exactly once per launch. It uses a fresh uploader if neither branch
            // above created one.
            try {
                if (uploader != null) {
                    uploader.reportLaunch();
                } else {
                    uploader = new AdIdUploader(SplashActivity.this);
                    uploader.reportLaunch();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adfree value returned here is passed to onPostExecute, which opens MenuPage
            // whatever its value.
            return prefs.getBoolean("adfree", false);
        }

        protected void onPostExecute(Boolean adfree) {
            super.onPostExecute(adfree);
            // Starts MenuPage with "isLoaded" set to false and then closes the splash, so back
            // navigation does not return here.
            Intent intent = new Intent(SplashActivity.this, MenuPage.class);
            intent.putExtra("isLoaded", false);
            startActivity(intent);
            SplashActivity.this.finish();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Called only from the personalized path of initAds, after MobileAds.initialize reports back.
     * The fixed list goes into a RequestConfiguration for MobileAds.setRequestConfiguration.
     */
    private void configureTestDevices() {
        final List<String> testDeviceIds = Arrays.asList("9B0BB6412E89B1536468E25A352EF13F","F696803CD8D04DFB0D533EE275661CF3","8E78DA7CEE848EEEBD94F3FC6AE1971E","1EB8F997CF9A819FA99D54BFA9355549","F1581249A4F51290B47B216949E1CBBB");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }
}
