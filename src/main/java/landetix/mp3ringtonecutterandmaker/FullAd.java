/*
 * Full-screen offer whose content comes from the launching Intent: image URL, texts, colors and
 * tracking URL are all read from extras. Download, close and back each report the "page" extra to
 * a static OfferCallback shared by all instances, then end the activity; download first opens the
 * tracking URL. Whenever the activity pauses it schedules its own finish 100 ms later, so the
 * offer closes once it leaves the foreground.
 */
package landetix.mp3ringtonecutterandmaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import ads.OfferCallback;
import com.squareup.picasso.Picasso;

public class FullAd extends AppCompatActivity {
    ImageView appIconView;
    ImageView closeButton;
    Button downloadButton;
    android.widget.TextView appNameText, descriptionText;
    SharedPreferences prefs;
    RelativeLayout mainLayout;
    public String pageName = null;
    /**
     * Static, so one callback is shared by every instance and outlives each activity; while it is
     * null, no reports are sent.
     */
    static OfferCallback listener;


    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onOfferClosed(getIntent().getStringExtra("page"));
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial);
        // Action bar hidden so the offer fills the screen.
        getSupportActionBar().hide();
        prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        mainLayout = findViewById(R.id.mainlayout);
        downloadButton = findViewById(R.id.download);
        appIconView = findViewById(R.id.appicon);
        appNameText = findViewById(R.id.appname);
        descriptionText = findViewById(R.id.appdescription);
        closeButton = findViewById(R.id.close);
        try {
            // Styling runs only when offerName is present; otherwise the layout's defaults stay,
            // and the buttons are still wired below.
            if (getIntent().hasExtra("offerName")) {
                try {
                    // Picasso loads the image asynchronously; an exception here is caught locally
                    // so the rest of the styling still runs.
                    Picasso.with(FullAd.this)
                            .load(getIntent().getStringExtra("imageurl"))
                            .into(appIconView);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Color.parseColor expects strings like "#RRGGBB" or "#AARRGGBB"; a malformed or
                // absent value throws, and the outer catch skips the remaining styling.
                mainLayout.setBackgroundColor(Color.parseColor(getIntent()
                        .getStringExtra("mainbackground")));
                appNameText.setText(getIntent().getStringExtra("offerName"));
                appNameText.setTextColor(Color.parseColor(getIntent()
                        .getStringExtra("titlebackground")));
                descriptionText.setText(getIntent()
                        .getStringExtra("offerDesc"));
                descriptionText.setTextColor(Color.parseColor(getIntent()
                        .getStringExtra("descbackground")));
                downloadButton.setBackgroundColor(Color.parseColor(getIntent()
                        .getStringExtra("buttbackground")));
                downloadButton.setTextColor(Color.parseColor(getIntent()
                        .getStringExtra("butttextbackground")));
                downloadButton.setText(getIntent().getStringExtra("butttext"));

            }
        } catch (Exception e) {
            pageName = null;
            e.printStackTrace();
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (listener != null) {
                        // The click is reported before the viewer starts, so the callback sees it
                        // even if the launch throws.
                        listener.onOfferClicked(getIntent().getStringExtra("page"));
                    }
                    // ACTION_VIEW hands the tracking URL to whatever app handles it; if none does,
                    // startActivity throws and the catch leaves this screen open.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("trackingUrl"))));
                    // Finishes 100 ms later; onPause also schedules a finish once the viewer
                    // covers this screen.
                    new Handler()
                            .postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    try {
                                        finish();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 100);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Close reports the same "page" value as back does, then ends the activity at
                    // once.
                    listener.onOfferClosed(getIntent().getStringExtra("page"));
                }
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Any pause, not only leaving through the buttons, ends the activity 100 ms later via a
        // Handler on the main thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

}
