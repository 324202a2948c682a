/*
 * Shows the consent screen and, once the user taps continue, records consent and some device
 * details in default SharedPreferences before moving on to SplashActivity. The click stores
 * "verified" and the network country code when one is known, then starts AdIdTask on the thread
 * pool behind a blocking progress dialog. AdIdTask stores the advertising id, or a random id made
 * once, and copies utm_source and utm_medium out of a stored referrer string. It calls
 * AdIdUploader when ReferrerChecker.check returns true. Its onPostExecute closes the dialog, opens
 * SplashActivity and finishes this screen.
 */
package landetix.mp3ringtonecutterandmaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

public class PrivacyPolicy extends AppCompatActivity {

    TextView policyText;

    Button continueButton;

    SharedPreferences prefs;

    ProgressDialog progressDialog;

    private ActionBar actionBar;

    Typeface typeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicy);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The action bar is hidden right after setup, though its styled title is still set below.
        actionBar.hide();

        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");

        SpannableString s = new SpannableString("Privacy Policy");
        s.setSpan(new FontType("", typeface), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        // The dialog cannot be cancelled, so the user waits for AdIdTask, whose onPostExecute
        // dismisses it.
        progressDialog.setCancelable(false);

        continueButton = findViewById(R.id.savelist);
        policyText = findViewById(R.id.policytxt);
        policyText.setClickable(true);
        // LinkMovementMethod makes the anchor in the HTML text tappable; its href uses a custom
        // scheme named after the package, so a tap goes to whatever handles that scheme.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "<font>By clicking continue, you agree to our </font><a href=\"landetix.mp3ringtonecutterandmaker://\">Privacy Policy</a>";
        policyText.setText(Html.fromHtml(text));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        continueButton.setTypeface(typeface);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Consent is saved first, so it stays recorded even if the lookups below fail.
                prefs.edit().putBoolean("verified", true).commit();

                progressDialog.show();

                try {

                    TelephonyManager manager = (TelephonyManager) PrivacyPolicy.this.getSystemService(Context.TELEPHONY_SERVICE);

                    // Only null is filtered out, so an empty code from a device with no registered
                    // network is still stored.
                    String countryCode = manager.getNetworkCountryIso();

                    if (countryCode != null)
                        prefs.edit().putString("countrycode", countryCode).commit();


                } catch (Exception e) {

                    e.printStackTrace();

                }

                // Runs on the thread pool because the advertising id lookup blocks and must not
                // run on the UI thread.
                new PrivacyPolicy.AdIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            finish();

        }

        return super.onOptionsItemSelected(item);

    }

    // Stores the advertising id (or a random fallback id) and the install referrer's utm values
    private class AdIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            try{

                // The real advertising id is tried only when Play services report SUCCESS; any
                // other status goes straight to the random fallback.
                if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(PrivacyPolicy.this)==ConnectionResult.SUCCESS) {

                    try {

                        // getAdvertisingIdInfo is called twice, once for the id and once for the
                        // limit-tracking flag, and each call blocks.
                        String adId = AdvertisingIdClient.getAdvertisingIdInfo(PrivacyPolicy.this).getId();
                        boolean isLAT = AdvertisingIdClient.getAdvertisingIdInfo(PrivacyPolicy.this).isLimitAdTrackingEnabled();

                        if(adId!=null){

                            // A real id replaces whatever is stored, a random one included, and
                            // isRandom is set true here as well.
                            prefs.edit().putString("adId", adId).commit();
                            prefs.edit().putBoolean("isLimitAdTrack", isLAT).commit();
                            prefs.edit().putBoolean("isRandom", true).commit();

                        }

                        else{

                            // A new UUID is written only when isRandom is false and no adId is
                            // stored, so the random id is made once and kept; once any branch has
                            // set isRandom, this never runs again.
                            if(!prefs.getBoolean("isRandom", false)){

                                if(prefs.getString("adId", "NA").equalsIgnoreCase("NA")) {

                                    prefs.edit().putBoolean("isRandom", true).commit();
                                    String id = UUID.randomUUID().toString();
                                    prefs.edit().putString("adId", id).commit();
                                    prefs.edit().putBoolean("isLimitAdTrack", false).commit();

                                }

                            }

                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                        // A failed lookup falls back the same way as a null id.
                        if(!prefs.getBoolean("isRandom", false)){

                            if(prefs.getString("adId", "NA").equalsIgnoreCase("NA")) {

                                prefs.edit().putBoolean("isRandom", true).commit();
                                String id = UUID.randomUUID().toString();
                                prefs.edit().putString("adId", id).commit();
                                prefs.edit().putBoolean("isLimitAdTrack", false).commit();

                            }

                        }

                    }

                }

                else{

                    if(!prefs.getBoolean("isRandom", false)){

                        if(prefs.getString("adId", "NA").equalsIgnoreCase("NA")) {

                            prefs.edit().putBoolean("isRandom", true).commit();
                            String id = UUID.randomUUID().toString();
                            prefs.edit().putString("adId", id).commit();
                            prefs.edit().putBoolean("isLimitAdTrack", false).commit();

                        }

                    }

                }

                try {

                    ReferrerChecker checker = new ReferrerChecker(PrivacyPolicy.this);

                    try {

                        // "NA" means no referrer was saved. For example
                        // "utm_source=store&utm_medium=banner" splits on & into two parts and
                        // stores "store" and "banner".
                        String referrer = prefs.getString("playreferrer", "NA");

                        if(referrer != null &&!referrer.equalsIgnoreCase("NA") && referrer.contains("utm_source")){

                            String[] referrers = referrer.split("&");

                            if(referrers!=null && referrers.length>0){

                                for(int i = 0; i<referrers.length; i++){

                                    if(referrers[i].startsWith("utm_source")){

                                        // A part with no value, such as "utm_source" alone, has no
                                        // pair[1]; the exception ends the loop and is only logged,
                                        // and the upload check below still runs.
                                        String[] pair = referrers[i].split("=");
                                        prefs.edit().putString("utm_source", pair[1]).commit();

                                    }

                                    if(referrers[i].startsWith("utm_medium")){

                                        String[] pair = referrers[i].split("=");
                                        prefs.edit().putString("utm_medium", pair[1]).commit();

                                    }

                                }

                            }

                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                    // The stored adId, real or random, is uploaded only when the checker returns
                    // true for this package name.
                    if(checker.check(PrivacyPolicy.this.getPackageName(), null)){

                        final AdIdUploader uploader = new AdIdUploader(PrivacyPolicy.this);
                        uploader.upload(prefs.getString("adId", "NA"));

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }catch (Exception e1){

                // If anything above threw outside its own catches, the fallback id and the
                // referrer and upload steps are repeated here so they still happen.
                try{

                    e1.printStackTrace();

                    if(!prefs.getBoolean("isRandom", false)){

                        if(prefs.getString("adId", "NA").equalsIgnoreCase("NA")) {

                            prefs.edit().putBoolean("isRandom", true).commit();
                            String id = UUID.randomUUID().toString();
                            prefs.edit().putString("adId", id).commit();
                            prefs.edit().putBoolean("isLimitAdTrack", false).commit();

                        }

                    }

                    try {

                        ReferrerChecker checker = new ReferrerChecker(PrivacyPolicy.this);

                        try {

                            String referrer = prefs.getString("playreferrer", "NA");

                            if(referrer != null &&!referrer.equalsIgnoreCase("NA") && referrer.contains("utm_source")){

                                String[] referrers = referrer.split("&");

                                if(referrers!=null && referrers.length>0){

                                    for(int i = 0; i<referrers.length; i++){

                                        if(referrers[i].startsWith("utm_source")){

                                            String[] pair = referrers[i].split("=");
                                            prefs.edit().putString("utm_source", pair[1]).commit();

                                        }

                                        if(referrers[i].startsWith("utm_medium")){

                                            String[] pair = referrers[i].split("=");
                                            prefs.edit().putString("utm_medium", pair[1]).commit();

                                        }

                                    }

                                }

                            }

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                        if(checker.check(PrivacyPolicy.this.getPackageName(), null)){

                            final AdIdUploader uploader = new AdIdUploader(PrivacyPolicy.this);
                            uploader.upload(prefs.getString("adId", "NA"));

                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }catch (Exception e2){

                    e2.printStackTrace();

                }


            }
            // The task produces no value, and onPostExecute ignores its argument.
            return null;
        }

        /**
         * The body catches every Exception, so this runs after each attempt whether it succeeded
         * or not; finish() removes the consent screen from the back stack.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {

                if(progressDialog!=null)
                    progressDialog.dismiss();

            } catch (Exception e) {

                e.printStackTrace();

            }

            Intent intent = new Intent(PrivacyPolicy.this, SplashActivity.class);
            startActivity(intent);
            finish();

        }

    }

}
