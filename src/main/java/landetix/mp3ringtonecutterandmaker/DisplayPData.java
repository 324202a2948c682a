/*
 * Shows a privacy policy screen: the action bar title is drawn with a bundled font through a
 * FontType span, then an AsyncTask reads a text asset off the main thread while a non-cancelable
 * progress dialog is shown. When the text arrives it is split into sections that fill five
 * TextViews, then the policy layout is made visible and the dialog dismissed. The view fields must
 * be bound in onCreate before the task starts, because onPostExecute writes to them and to
 * progressDialog, which onPreExecute creates.
 */
package landetix.mp3ringtonecutterandmaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

public class DisplayPData extends AppCompatActivity{
    Typeface typeface;
    private ActionBar actionBar;
    ProgressDialog progressDialog;
    android.widget.TextView contentText,infoText,optOutText, securityText, contactText;
    /**
     * Decoding charset for the asset text in readAssetText.
     */
    Charset charset = Charset.forName("UTF-8");
    LinearLayout policyLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        actionBar = getSupportActionBar();
        // Font loaded from assets; the span below applies it across the whole title string.
        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");
        SpannableString sb = new SpannableString("Privacy Policy");
        sb.setSpan(new FontType("", typeface), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(sb);
        // Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        policyLayout = findViewById(R.id.policy1);
        contentText = findViewById(R.id.content);
        infoText = findViewById(R.id.info1);
        optOutText = findViewById(R.id.optout1);
        securityText = findViewById(R.id.security1);
        contactText = findViewById(R.id.contact1);
        try {
            new PolicyLoadTask().execute();
        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen; the event is still passed on to super afterwards.
            finish();

        }
        return super.onOptionsItemSelected(item);
    }
    class PolicyLoadTask extends AsyncTask<Void,Void,String>
    {

        @Override
        protected String doInBackground(Void... v) {
            // readAssetText handles its own IO errors and returns what it read, so null here comes
            // only from an exception it does not catch.
            String content = null;
            try {
                content = readAssetText(DisplayPData.this, "landetix.txt");
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            return content;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before reading
            // starts.
            super.onPreExecute();
            progressDialog = new ProgressDialog(DisplayPData.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result != null){
                // Sections are separated by "&&", lines within a section by "seperate"
                String[] data = result.split("&&");

                // Only sections 0, 2, 4, 6 and 8 are shown; the odd-numbered sections are skipped.
                // For example "a&&b&&c" splits into a, b, c.
                String content = data[0];
                String[] info = data[2].split("seperate");
                String optout = data[4];
                String security = data[6];
                String[] contact = data[8].split("seperate");

                contentText.setText(content);
                // Puts the first six info lines one per line, joined with the platform line
                // separator.
                infoText.setText(info[0]+System.getProperty("line.separator")+info[1]+System.getProperty("line.separator")+info[2]+System.getProperty("line.separator")+info[3]+System.getProperty("line.separator")+info[4]+System.getProperty("line.separator")+info[5]);
                optOutText.setText(optout);
                securityText.setText(security);
                contactText.setText(contact[0]+System.getProperty("line.separator")+contact[1]);
            }
            // The layout is shown even when result is null, leaving the views with whatever text
            // they already held.
            policyLayout.setVisibility(View.VISIBLE);
            try {
                // Dismissing can throw if the activity's window is already gone, so the failure is
                // only logged.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    public String readAssetText(Context ctx, String filename) {
        String content = "";

        try {
            InputStream is = ctx.getAssets().open(filename);
            // UTF-8 reader with an 8192-char buffer.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset), 8192);
            String mLine;

            // readLine strips line endings, so each line is re-terminated with "\n": a file
            // "a\r\nb" comes back as "a\nb\n".
            while ((mLine = reader.readLine()) != null) {
                content += mLine;
                content += "\n";
            }

            reader.close();
        }
        catch (MalformedURLException mue) {
            mue.printStackTrace();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // An empty string when the asset cannot be opened.
        return content;
    }
}
