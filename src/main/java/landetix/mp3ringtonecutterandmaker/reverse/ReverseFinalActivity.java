/*
 * Lets the user play an audio file passed in through the launching intent and save a reversed copy
 * of it. Intent extras drive everything: "path" is both the playback source and the ffmpeg input,
 * "duration" (milliseconds) sets the end label and scales conversion progress, and "fileext" is
 * passed on to the naming screen. The reverse button opens SaveReverseAudio with request code 1,
 * and its result arrives in onActivityResult, which records the chosen path and starts runFfmpeg.
 * The play icon's selected state acts as the playing flag shared by the click handler, the
 * completion listener and onPause. A Handler loop refreshes the elapsed-time label once a second.
 */
package landetix.mp3ringtonecutterandmaker.reverse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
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

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.RequestOptions;

public class ReverseFinalActivity extends AppCompatActivity {

    private Button reverseButton;
    private ImageView iconView;
    private ImageView playImageView;
    private View mainView;
    private Typeface typeface;
    private TextView albumNameView;
    private TextView artistNameView;
    private TextView durationView;
    private TextView durationEndView;
    FullScreenAd adManager;
    private MediaPlayer mediaPlayer;
    private ActionBar actionBar;
    SharedPreferences preferences;
    /**
     * Set to true only after ffmpeg reports success for a reverse run.
     */
    boolean completed = false;
    boolean paused = false;
    /**
     * Target file path and bare name chosen in SaveReverseAudio; onActivityResult fills them in
     * before runFfmpeg writes to outputPath.
     */
    String outputPath = null;
    String outputName = null;
    /**
     * Horizontal 0–100 bar shown during conversion; it cannot be cancelled, so it stays up until
     * the ffmpeg callback dismisses it.
     */
    private ProgressDialog reverseProgressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: request code 1 is the one passed to startActivityForResult below,
        // and result code 1 is what SaveReverseAudio sets on save. Cancelling that screen returns
        // no result code 1, so nothing runs.
        if (requestCode == 1 && resultCode == 1) {
            outputName = data.getStringExtra("filename");
            outputPath = data.getStringExtra("filepath");
            // Reverse the selected audio with ffmpeg's areverse filter
            String[] command = new String[]{
                    "-i", getIntent().getStringExtra("path"), "-af", "areverse", outputPath};
            runFfmpeg(command);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(ReverseFinalActivity.this);
        if (preferences.getBoolean("adfree", false)) {
            setContentView(R.layout.activity_reverse_final_adfree);
        } else {
            setContentView(R.layout.activity_reverse_final_adfree);
        }
        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Reverse");
        s.setSpan(new FontType("", typeface), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        mainView = findViewById(R.id.mainview);
        iconView = mainView.findViewById(R.id.icon);
        albumNameView = mainView.findViewById(R.id.albumname);
        artistNameView = mainView.findViewById(R.id.artistname);
        playImageView = mainView.findViewById(R.id.playimg);
        durationView = mainView.findViewById(R.id.duration);
        durationEndView = mainView.findViewById(R.id.durationend);
        reverseButton = findViewById(R.id.reverseaudio);
        reverseButton.setTypeface(typeface);
        handler = new Handler();
        try {
            // Prepares synchronously from the "path" extra; any failure is only logged, which can
            // leave a player that is not prepared, so later calls on it depend on their own try
            // blocks.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(
                    new File(getIntent().getStringExtra("path"))));
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // When playback ends, the icon is reset to unselected so the next tap restarts
            // playback instead of trying to pause.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer _mPlayer) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        playImageView.setSelected(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Glide.with(this).load(getIntent().getStringExtra("albumuri")).apply(new RequestOptions().centerCrop()).into(iconView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reverseProgressDialog = new ProgressDialog(ReverseFinalActivity.this);
        reverseProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        reverseProgressDialog.setCancelable(false);
        reverseProgressDialog.setMax(100);
        reverseProgressDialog.setProgress(0);
        albumNameView.setText(getIntent().getStringExtra("titlename"));
        artistNameView.setText(getIntent().getStringExtra("artist"));
        // After recreation, restores the label text and seek position that onSaveInstanceState
        // wrote under the keys "playtime" and "mediaPlayer".
        if (savedInstanceState != null && savedInstanceState.getString("playtime") != null) {
            durationView.setText(savedInstanceState.getString("playtime"));
            mediaPlayer.seekTo(savedInstanceState.getInt("mediaPlayer"));
        } else {
            durationView.setText(formatTime(0));
        }
        // The "duration" extra is a millisecond string; for example "185000" shows as 03:05.
        durationEndView.setText(formatTime(Integer.parseInt(getIntent().getStringExtra("duration"))));
        durationEndView.setVisibility(View.VISIBLE);
        preferences.getBoolean("adfree", false);
        playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the player the same way onCreate does when none exists, for example
                // after onDestroy has released it and set it to null.
                if (mediaPlayer == null) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(
                                new File(getIntent().getStringExtra("path"))));
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An unselected icon means not playing, so a tap starts playback and schedules the
                // first label refresh one second later.
                if (!playImageView.isSelected()) {
                    mediaPlayer.start();
                    handler.postDelayed(progressUpdater, 1000);
                    // The icon is selected only if start actually left the player playing, so a
                    // failed start keeps the play state.
                    playImageView.setSelected(mediaPlayer.isPlaying());
                } else {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    playImageView.setSelected(false);
                }
            }
        });
        reverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When an ad manager is present, the tap shows the ad and does not open the save
                // screen.
                if (adManager != null) {
                    adManager.show(ReverseFinalActivity.this);
                } else {
                    Intent i = new Intent(ReverseFinalActivity.this, SaveReverseAudio.class);
                    // The dot is added here, so SaveReverseAudio can append this extra directly to
                    // the typed name.
                    i.putExtra("fileext", "."+getIntent().getStringExtra("fileext"));
                    startActivityForResult(i, 1);
                }
            }
        });
        waitDialog = new ProgressDialog(ReverseFinalActivity.this);
        waitDialog.setCancelable(false);
        waitDialog.setMessage("Please wait...");
    }

    private Handler handler;

    /**
     * Writes the current position to the elapsed label, then reposts itself only while the player
     * is still playing. Pausing or reaching the end therefore stops the loop without any callbacks
     * being removed.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (durationView != null)
                    durationView.setText(formatTime(mediaPlayer.getCurrentPosition()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (mediaPlayer.isPlaying())
                    handler.postDelayed(progressUpdater, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        try {
            // Reset comes before release; unlike stop, it is allowed on a player that never
            // prepared. Any exception is only logged.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The progress callback is global; it goes with the screen that set it.
        Config.enableStatisticsCallback(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        try {
            // Clears the icon before touching the player so the play/pause state stays consistent
            // even when the player is null or pausing throws.
            playImageView.setSelected(false);
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        paused = false;

    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping any leftover, and shows
     * the hours field only when it is nonzero. For example, 3725000 gives 1 h with 125000 left,
     * then 2 min with 5000 left, then 5 s, so "01:02:05"; 65000 gives "01:05".
     */
    String formatTime(int time) {
        int hours = time / 3600000;
        int remaining = time - hours * 3600000;
        int minutes = remaining / 60000;
        remaining = remaining - minutes * 60000;
        int seconds = remaining / 1000;
        String result;
        if (hours > 0) {
            result = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            result = String.format("%02d:%02d", minutes, seconds);
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Position and label are saved together so onCreate can restore both; any failure is
            // only logged.
            outState.putInt("mediaPlayer", mediaPlayer.getCurrentPosition());
            outState.putString("playtime", durationView.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ProgressDialog waitDialog;

    void runFfmpeg(String[] command) {
        try {
            // Resets the bar to zero before each run, since the same dialog instance is reused.
            reverseProgressDialog.setTitle("Reversing audio...");
            reverseProgressDialog.setProgress(0);
            reverseProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ffmpeg reports statistics through a global callback; this one turns the processed media
        // time into a percentage of the "duration" extra.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                try {
                    // Percentage of the track processed so far
                    float progress = statistics.getTime() * 100
                            / Long.valueOf(getIntent().getStringExtra("duration"));
                    // Multiplying by 100 before dividing keeps precision; for example, 30000 ms
                    // processed of a 120000 ms track gives 25. Any exception, such as from a
                    // missing or unparsable duration, is ignored and leaves the bar where it was.
                    reverseProgressDialog.setProgress(Math.round(progress));
                } catch (Exception ex) {
                }
            }
        });
        // Runs ffmpeg in the background; this callback fires once when the run ends, and the
        // return code chooses between the success path and the two error paths.
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    try {
                        reverseProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Registering the new file with the media scanner lets media queries find
                        // it; a failure here does not block the success alert.
                        scanMedia(outputPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    completed = true;
                    Intent i = new Intent(ReverseFinalActivity.this, Alert.class);
                    i.putExtra("alert", "Success");
                    startActivity(i);
                } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                    try {
                        reverseProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Toast.makeText(ReverseFinalActivity.this, "Error occured", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        reverseProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Toast.makeText(ReverseFinalActivity.this, "Error occured", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    void scanMedia(String path) {
        // Null MIME types leave the scanner to infer the type from the file, and the completion
        // listener does nothing, so the caller does not wait for the scan.
        MediaScannerConnection.scanFile(ReverseFinalActivity.this, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

}
