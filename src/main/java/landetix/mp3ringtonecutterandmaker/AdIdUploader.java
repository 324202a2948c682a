package landetix.mp3ringtonecutterandmaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends this install's ad id, referrer and usage to the upload server named by
 * R.string.upload_server, as form POSTs. Callers run it off the main thread. A failed request is
 * logged and dropped.
 */
public class AdIdUploader {

    private final Context context;
    private final SharedPreferences prefs;

    public AdIdUploader(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Registers this install and stores the "objectId" the server answers.
     */
    public void upload(String adId) {
        String answer = post("install", "adId", adId, "package", context.getPackageName(),
                "countrycode", prefs.getString("countrycode", "NA"),
                "isLimitAdTrack", String.valueOf(prefs.getBoolean("isLimitAdTrack", false)));
        try {
            if (answer != null) {
                prefs.edit().putString("objectId", new JSONObject(answer).getString("objectId")).commit();
            }
        } catch (JSONException e) {
            Log.e("AdIdUploader", "no objectId in " + answer, e);
        }
    }

    /**
     * Sends the stored referrer and utm values for objectId, then stores "objreferrer".
     */
    public void uploadReferrer(String objectId) {
        String referrer = prefs.getString("playreferrer", "NA");
        if (post("referrer", "objectId", objectId, "referrer", referrer,
                "utm_source", prefs.getString("utm_source", "NA"),
                "utm_medium", prefs.getString("utm_medium", "NA")) != null) {
            prefs.edit().putString("objreferrer", referrer).commit();
        }
    }

    /**
     * Sends one usage record: what was used, where, and when (ms).
     */
    public void uploadUsage(String referrer, String source, long time) {
        post("usage", "adId", prefs.getString("adId", "NA"), "referrer", referrer, "source", source,
                "time", String.valueOf(time));
    }

    /**
     * Reports this launch.
     */
    public void reportLaunch() {
        post("launch", "objectId", prefs.getString("objectId", "NA"), "adId", prefs.getString("adId", "NA"));
    }

    /**
     * Posts the name/value pairs to the server path and returns its answer, or null on failure.
     */
    private String post(String path, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    context.getString(R.string.upload_server) + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder answer = new StringBuilder();
                for (String line; (line = in.readLine()) != null; ) {
                    answer.append(line);
                }
                return answer.toString();
            }
        } catch (IOException e) {
            Log.e("AdIdUploader", "request " + path + " failed", e);
            return null;
        }
    }
}
