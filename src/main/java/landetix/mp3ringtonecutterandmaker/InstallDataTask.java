/*
 * Background task that passes install data to AdIdUploader.uploadUsage. It takes three strings:
 * referrer, install source and install time, with the time parsed as a long.
 */
package landetix.mp3ringtonecutterandmaker;

import android.content.Context;
import android.os.AsyncTask;

public class InstallDataTask extends AsyncTask<String, Void, Void> {
    Context context;
    public InstallDataTask(Context context) {
        this.context = context;
    }
    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
        // Any other argument count does nothing and uploads nothing.
        if (strings != null && strings.length == 3) {
            String referrerValue = strings[0];
            String installSource = strings[1];
            // A time that is not a whole number, such as "12a", throws NumberFormatException here,
            // and the upload is skipped.
            Long installTime = Long.valueOf(strings[2]);

                AdIdUploader uploader = new AdIdUploader(context);
                uploader.uploadUsage(referrerValue, installSource, installTime);

        }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
    }
}
