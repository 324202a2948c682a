/*
 * Previews an audio file named in the launching intent and converts it with mobile-ffmpeg to a
 * format picked in a spinner. The intent's "path", "duration" (milliseconds as text), "titlename",
 * "artist" and "fileext" extras fill the screen and drive both playback and progress. Pressing
 * convert opens SaveConvertAudio for a result. onActivityResult turns the returned name and path
 * into an FFmpeg argument list and hands it to runFfmpeg, which shows a progress dialog fed by a
 * global statistics callback. One MediaPlayer is shared by the play button, the lifecycle methods
 * and a self-reposting Runnable, and the button's selected state stands for playing.
 */
package landetix.mp3ringtonecutterandmaker.convert;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

import java.io.File;

import landetix.mp3ringtonecutterandmaker.Alert;
import landetix.mp3ringtonecutterandmaker.FontType;
import landetix.mp3ringtonecutterandmaker.R;

import ads.FullScreenAd;

public class ConvertFinalActivity extends AppCompatActivity {
    /**
     * Set to true only after FFmpeg reports success.
     */
    boolean converted = false;
    Handler handler;

    /**
     * True between onPause and onResume.
     */
    boolean paused = false;
    /**
     * Shows the player's current position, then reposts itself after one second only while still
     * playing. The loop therefore ends on its own after a pause or completion, and the play button
     * starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (durationView != null) {
                    durationView.setText(formatTime(mediaPlayer.getCurrentPosition()));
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
    private FullScreenAd interstitialAd;
    private View mainView;
    private ImageView iconView;
    private TextView albumView;
    private TextView artistView;
    private ImageView playButton;
    private Button convertButton;
    private TextView durationView, durationEndView;
    SharedPreferences prefs;
    private ProgressDialog progressDialog;
    /**
     * Built in onActivityResult from the chosen format; stays null until a save result arrives.
     */
    String[] ffmpegArgs = null;
    private MediaPlayer mediaPlayer;
    /**
     * Absolute destination path and bare name (no extension) returned by SaveConvertAudio; the
     * path is also given to the media scanner after success.
     */
    String outputPath = null;
    String outputName = null;
    private TextView inputFormatView;
    private AppCompatSpinner formatSpinner;
    private ActionBar actionBar;
    private Typeface typeface;
    ProgressDialog waitDialog;

    /**
     * Asks the media scanner to index the new file so MediaStore-based music lists can see it; the
     * completion listener is empty, so the scan result is not checked.
     */
    void scanMediaFile(String path) {
        MediaScannerConnection.scanFile(ConvertFinalActivity.this, new String[] { path }, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Request code 1 matches the convert button's startActivityForResult, and result code 1 is
     * what SaveConvertAudio sets once a name is accepted. Backing out of that screen sets no
     * result, so nothing runs.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 1) {
                outputName = data.getStringExtra("filename");
                outputPath = data.getStringExtra("filepath");
                // The spinner text, compared case-insensitively, picks the encoder: mp3 uses
                // libmp3lame, m4a and aac both use aac, and wav uses 16-bit little-endian PCM. In
                // each case "-map a" keeps only audio streams, "-map_metadata -1" drops the source
                // tags and the title tag is set to the typed name.
                if (formatSpinner.getSelectedItem().toString().equalsIgnoreCase("mp3")) {
                    ffmpegArgs = new String[] { "-i", getIntent().getStringExtra("path"), "-c:a", "libmp3lame", "-map", "a", "-map_metadata", "-1", "-metadata", "title=" + outputName, outputPath };
                } else if (formatSpinner.getSelectedItem().toString().equalsIgnoreCase("m4a")) {
                    ffmpegArgs = new String[] { "-i", getIntent().getStringExtra("path"), "-c:a", "aac", "-map", "a", "-map_metadata", "-1", "-metadata", "title=" + outputName, outputPath };
                } else if (formatSpinner.getSelectedItem().toString().equalsIgnoreCase("aac")) {
                    ffmpegArgs = new String[] { "-i", getIntent().getStringExtra("path"), "-c:a", "aac", "-map", "a", "-map_metadata", "-1", "-metadata", "title=" + outputName, outputPath };
                } else if (formatSpinner.getSelectedItem().toString().equalsIgnoreCase("wav")) {
                    ffmpegArgs = new String[] { "-i", getIntent().getStringExtra("path"), "-c:a", "pcm_s16le", "-map", "a", "-map_metadata", "-1", "-metadata", "title=" + outputName, outputPath };
                }
                runFfmpeg(ffmpegArgs);
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("adfree", false)) {
            setContentView(R.layout.activity_convert_final_adfree);
        } else {
            setContentView(R.layout.activity_convert_final_adfree);
        }
        // Asset font shared by the action bar title and the convert button.
        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");
        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString actionBarTitle = new SpannableString("Convert");

        // The span covers the whole title so the action bar text uses the asset font.
        actionBarTitle.setSpan(new FontType("",typeface), 0, actionBarTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setTitle(actionBarTitle);
        mainView = findViewById(R.id.mainview);
        iconView = mainView.findViewById(R.id.icon);
        albumView = mainView.findViewById(R.id.albumname);
        artistView = mainView.findViewById(R.id.artistname);
        playButton = mainView.findViewById(R.id.playimg);
        durationView = mainView.findViewById(R.id.duration);
        durationEndView = mainView.findViewById(R.id.durationend);
        inputFormatView = findViewById(R.id.inputformat);
        formatSpinner = findViewById(R.id.formats);
        convertButton = findViewById(R.id.audioconvert);
        convertButton.setTypeface(typeface);
        handler = new Handler();
        // The player is prepared synchronously from the "path" file. Any failure is only logged,
        // so later calls may run on a player that never reached the prepared state.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(getIntent().getStringExtra("path"))));
            mediaPlayer.prepare();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // When playback ends, the button returns to its unselected (play) state, so the next
            // tap starts playback again from the beginning.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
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
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Progress dialog with a 0–100 bar. It cannot be cancelled, so it stays up until the
        // FFmpeg callback dismisses it.
        progressDialog = new ProgressDialog(ConvertFinalActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        albumView.setText(getIntent().getStringExtra("titlename"));
        artistView.setText(getIntent().getStringExtra("artist"));
        // Restores state only when the bundle carries "playtime", which onSaveInstanceState writes
        // together with the player position and spinner index; otherwise the clock shows 00:00.
        if (savedInstanceState != null && savedInstanceState.getString("playtime") != null) {
            durationView.setText(savedInstanceState.getString("playtime"));
            mediaPlayer.seekTo(savedInstanceState.getInt("mediaPlayer"));
            formatSpinner.setSelection(savedInstanceState.getInt("spinner"));
        } else {
            durationView.setText(formatTime(0));
        }
        // The "duration" extra is parsed as whole milliseconds; e.g. "185000" shows as 03:05.
        durationEndView.setText(formatTime(Integer.parseInt(getIntent().getStringExtra("duration"))));
        durationEndView.setVisibility(View.VISIBLE);
        inputFormatView.setText(getIntent().getStringExtra("fileext"));
        prefs.getBoolean("adfree", false);
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // onDestroy nulls the player, so a tap that finds it null first rebuilds and
                // prepares it from the same path.
                if (mediaPlayer == null) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(getIntent().getStringExtra("path"))));
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Unselected starts playback and the updater, and selected pauses. After start,
                // the button's state follows isPlaying, so a player that fails to start leaves the
                // button unselected.
                if (!playButton.isSelected()) {
                    mediaPlayer.start();
                    handler.postDelayed(progressUpdater, 1000);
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
        convertButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While an interstitial is held, a tap only shows the ad and does not open the
                // save screen.
                if (ConvertFinalActivity.this.interstitialAd != null) {
                    interstitialAd.show(ConvertFinalActivity.this);
                } else {
                    final Intent intent = new Intent(ConvertFinalActivity.this, SaveConvertAudio.class);
                    // The spinner text becomes the extension handed to SaveConvertAudio, e.g.
                    // "mp3" becomes ".mp3".
                    intent.putExtra("fileext", "." + formatSpinner.getSelectedItem().toString());
                    startActivityForResult(intent, 1);
                }
            }
        });
        waitDialog = new ProgressDialog(this);
        waitDialog.setCancelable(false);
        waitDialog.setMessage("Please wait...");
    }

    protected void onDestroy() {
        try {
            // Reset (allowed in every state, unlike stop) comes before release; clearing the field
            // lets the play button rebuild the player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        // The progress callback is global; it goes with the screen that set it.
        Config.enableStatisticsCallback(null);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem ite) {
        int id = ite.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(ite);
    }

    /**
     * Leaving the screen pauses the preview and clears the button so it shows play on return; the
     * updater stops at its next run because the player is no longer playing.
     */
    protected void onPause() {
        super.onPause();
        paused = true;
        try {
            playButton.setSelected(false);
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Saves the position, clock text and spinner index under the keys onCreate reads back;
     * failures are only logged.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("mediaPlayer", mediaPlayer.getCurrentPosition());
            outState.putString("playtime", durationView.getText().toString());
            outState.putInt("spinner", formatSpinner.getSelectedItemPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog, registers the statistics callback and starts FFmpeg in the
     * background; the execute callback later closes the dialog and reports the outcome.
     */
    void runFfmpeg(String[] ffmpegArgs2) {
        try {
            progressDialog.setTitle("Converting audio...");
            progressDialog.setProgress(0);
            progressDialog.show();
        } catch (Exception e7) {

            e7.printStackTrace();
        }
        // This callback is global to the FFmpeg config and stays registered until onDestroy.
        Config.enableStatisticsCallback(new StatisticsCallback() {

            @Override
            public void apply(Statistics Statistics) {
                try {
                    // Percentage of the input duration processed so far, e.g. 30000 ms of a 120000
                    // ms file gives 25. Errors such as a missing or zero duration are swallowed,
                    // and the bar stays where it was.
                    float frac = (Statistics.getTime() * 100 / Long.valueOf(getIntent().getStringExtra("duration")));
                    progressDialog.setProgress(Math.round(frac));
                } catch (Exception e) {

                }

            }
        });
        FFmpeg.executeAsync(ffmpegArgs2, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // On success the new file is indexed, the activity is marked converted and the
                // Alert screen opens with a "Success" extra.
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e6) {

                        e6.printStackTrace();
                    }
                    try {

                        scanMediaFile(outputPath);
                    } catch (Exception e4) {

                        e4.printStackTrace();
                    }
                    converted = true;
                    Intent alrt = new Intent(ConvertFinalActivity.this, Alert.class);
                    alrt.putExtra("alert", "Success");
                    startActivity(alrt);
                } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e5) {

                        e5.printStackTrace();
                    }
                    try {
                        Toast.makeText(ConvertFinalActivity.this, "Error occured", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } else {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e3) {

                        e3.printStackTrace();
                    }
                    try {
                        Toast.makeText(ConvertFinalActivity.this, "Error occured", Toast.LENGTH_SHORT).show();
                    } catch (Exception e2) {

                        e2.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * Splits milliseconds into hours, minutes and seconds, and drops the hour field when it is
     * zero; e.g. 3725000 gives 01:02:05 and 65000 gives 01:05.
     */
    String formatTime(int millis) {
        int hours = millis / (1000 * 60 * 60);
        int minutes = (millis % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = ((millis % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }

    }

}
