/*
 * Plays a preview of one song chosen on an earlier screen and lets the user go on to editing it.
 * The song path, title, artist, album art URI and duration in milliseconds all arrive as intent
 * extras. A single MediaPlayer is shared by the play button, the completion listener, the
 * once-a-second progress updater and the lifecycle methods. The play button's selected state
 * stands for "playing", and each path that stops playback clears it. "Proceed" opens
 * RingtoneEditActivity on the same path.
 */
package landetix.mp3ringtonecutterandmaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class SongCutterPreview extends AppCompatActivity {

    private android.widget.TextView artistName, albumName, durationText, durationEndText;
    private ImageView icon, playButton;

    private Button reverseButton;

    private Handler handler;

    private ActionBar actionBar;
    private Typeface typeface;

    private View mainView;

    private MediaPlayer mediaPlayer;

    private ProgressDialog progressDialog;

    SharedPreferences prefs;

    /**
     * Set in onPause and cleared in onResume.
     */
    boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("adfree", false)) {
            setContentView(R.layout.activity_reverse_final_adfree);
        } else {
            setContentView(R.layout.activity_reverse_final_adfree);
        }

        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Song Preview");
        // The span runs over the whole title, index 0 to its length, so the entire title is drawn
        // in the loaded typeface.
        s.setSpan(new FontType("", typeface), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        mainView = findViewById(R.id.mainview);

        icon = mainView.findViewById(R.id.icon);
        albumName = mainView.findViewById(R.id.albumname);
        artistName = mainView.findViewById(R.id.artistname);
        playButton = mainView.findViewById(R.id.playimg);
        durationText = mainView.findViewById(R.id.duration);
        durationEndText = mainView.findViewById(R.id.durationend);
        reverseButton = findViewById(R.id.reverseaudio);
        reverseButton.setTypeface(typeface);
        reverseButton.setText("Proceed");

        handler = new Handler();

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The "path" extra must name a local file, because Uri.fromFile builds a file URI from
            // it.
            mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(getIntent().getStringExtra("path"))));
            // prepare() blocks until the file is ready, so seeking and playback can start right
            // after. A failure here is only logged, and the play button then stays unselected.
            mediaPlayer.prepare();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // When the track ends, the button goes back to the unselected state, so the next tap
            // starts playback again.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        playButton.setSelected(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Glide loads the album art asynchronously and center-crops it into the icon view.
            Glide.with(this).load(getIntent().getStringExtra("albumuri")).apply(new RequestOptions().centerCrop()).into((icon));
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        albumName.setText(getIntent().getStringExtra("titlename"));
        artistName.setText(getIntent().getStringExtra("artist"));
        // A saved "playtime" means the activity is being recreated; the saved text and player
        // position are restored together, so the label matches where playback resumes.
        if (savedInstanceState != null && savedInstanceState.getString("playtime") != null) {
            durationText.setText(savedInstanceState.getString("playtime"));
            mediaPlayer.seekTo(savedInstanceState.getInt("mediaPlayer"));
        } else {
            durationText.setText(formatTime(0));
        }
        // The "duration" extra is a string of milliseconds; for example "185000" shows as "03:05".
        durationEndText.setText(formatTime(Integer.parseInt(getIntent().getStringExtra("duration"))));
        durationEndText.setVisibility(View.VISIBLE);

        prefs.getBoolean("adfree", false);

        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The player is null only after onDestroy has released it, so it is rebuilt from
                // the same path before use.
                if (mediaPlayer == null) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(getIntent().getStringExtra("path"))));
                        mediaPlayer.prepare();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
                if (!playButton.isSelected()) {
                    mediaPlayer.start();
                    // Starts the progress loop one second after playback begins; progressUpdater
                    // keeps reposting itself only while the player is playing.
                    handler.postDelayed(progressUpdater, 1000);
                    // The selected state follows isPlaying rather than being forced to true, so if
                    // start did not take effect the button stays unselected.
                    playButton.setSelected(mediaPlayer.isPlaying());
                } else {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playButton.setSelected(false);
                }
            }
        });

        reverseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The file path is sent as the intent data, and setClassName below pins the target
                // to the editor activity in this package.
                Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(
                        getIntent().getStringExtra("path")));

                intent.setClassName(
                        "landetix.mp3ringtonecutterandmaker", "landetix.mp3ringtonecutterandmaker.RingtoneEditActivity");
                startActivity(intent);
            }
        });

        progressDialog = new ProgressDialog(SongCutterPreview.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
    }

    @Override
    protected void onDestroy() {
        try {
            // reset() and release() free the player; reset, unlike stop, is allowed on a player
            // that never prepared. Clearing the field lets the play button rebuild it.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Refreshes the elapsed-time label and schedules itself again one second later, but only while
     * playing, so pausing or completion ends the loop by itself.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            try {
                if (durationText != null) {
                    durationText.setText(formatTime(mediaPlayer.getCurrentPosition()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(progressUpdater, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the screen pauses playback and clears the button, so returning shows a stopped state
     * that matches the player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        try {
            playButton.setSelected(false);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Saves both the player position and the displayed time; onCreate restores the
            // position only when "playtime" is present.
            outState.putInt("mediaPlayer", mediaPlayer.getCurrentPosition());
            outState.putString("playtime", durationText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the milliseconds and shows hours only when there is at least one hour; for example,
     * 3725000 ms gives s=3725, hours=1, remainder=125, minutes=2 and seconds=5, which is
     * "01:02:05", while 65000 ms gives "01:05".
     */
    String formatTime(int millis) {
        int s = millis / 1000;
        String timeStr;
        int hours = s / 3600;
        int remainder = s - hours * 3600;
        int minutes = remainder / 60;
        int seconds = remainder - minutes * 60;
        if (hours > 0)
            timeStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            timeStr = String.format("%02d:%02d", minutes, seconds);
        return timeStr;
    }
}
