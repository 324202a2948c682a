/*
 * Shows a rate prompt with two choices. Rate opens the app's store listing and closes the prompt
 * shortly after, while Not now closes it at once.
 */
package landetix.mp3ringtonecutterandmaker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RateActivity extends AppCompatActivity {

    TextView rateButton, notNowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_rate);

        rateButton = findViewById(R.id.rate);
        notNowButton = findViewById(R.id.notnow);

        // A touch outside does not close the prompt; only the two buttons do.
        setFinishOnTouchOutside(false);

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a store app nothing handles the link; the screen still closes.
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=landetix.mp3ringtonecutterandmaker")));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                // The 300 ms delay lets the store screen start before this one finishes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        finish();

                    }
                }, 300);

            }
        });

        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

    }
}
