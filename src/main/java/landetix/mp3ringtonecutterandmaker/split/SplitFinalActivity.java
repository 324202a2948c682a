/*
 * Previews a chosen audio file and cuts it in two at a point picked on the seek bar. onCreate
 * reads the song's path, duration and labels from the launching intent, prepares a MediaPlayer for
 * preview, and wires up the play, seek and split controls. The split button builds two output
 * paths in the music folder and passes an FFmpeg command to runFfmpeg. runFfmpeg reports progress
 * through a global statistics callback and, on success, starts the media scanner on both files and
 * opens the alert screen. Dragging the seek bar only sets the split time text and never changes
 * the playback position.
 */
package landetix.mp3ringtonecutterandmaker.split;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import landetix.mp3ringtonecutterandmaker.Alert;
import landetix.mp3ringtonecutterandmaker.FontType;
import landetix.mp3ringtonecutterandmaker.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SplitFinalActivity extends AppCompatActivity {

    private View mainView;
    private ImageView iconView, playButton;
    private TextView albumNameText, artistNameText, durationText, startTimeText;
    private ActionBar actionBar;
    private Typeface typeface;
    private DiscreteSeekBar seekBar;
    private Button splitButton;
    /**
     * The preview player. onDestroy releases it and sets it to null, and the play button builds a
     * new one when it finds null.
     */
    private MediaPlayer mediaPlayer;
    private Handler handler;
    boolean isSeeking = false, splitDone = false;
    /**
     * Paths of the two split results. The split button sets them just before runFfmpeg, and they
     * are read again after FFmpeg succeeds to scan them, so they always hold the most recent split
     * request.
     */
    File outputFile1 = null, outputFile2 = null;
    SharedPreferences sp;
    private ProgressDialog progressDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_split_final_adfree);

        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpannableString s = new SpannableString("Split");
        s.setSpan(new FontType("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        mainView = findViewById(R.id.mainview);
        iconView = mainView.findViewById(R.id.icon);
        albumNameText = mainView.findViewById(R.id.albumname);
        artistNameText = mainView.findViewById(R.id.artistname);
        playButton = mainView.findViewById(R.id.playimg);

        durationText = mainView.findViewById(R.id.duration);
        startTimeText = findViewById(R.id.starttime);
        seekBar = findViewById(R.id.discreteseekbar);
        seekBar.setMin(0);
        // The seek bar runs from 0 to the "duration" extra, read as an integer number of
        // milliseconds, the same unit formatTime expects. A missing or non-numeric extra makes
        // Integer.valueOf throw, so onCreate fails.
        seekBar.setMax(Integer.valueOf(getIntent().getStringExtra("duration")));
        splitButton = findViewById(R.id.split);
        splitButton.setTypeface(typeface);
        handler = new Handler();

        // Player setup failures are only logged, so mediaPlayer can be left as an unprepared
        // instance.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(getIntent().getStringExtra("path"))));
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // When playback reaches the end, the button drops back to its play state so the next
            // tap starts playback instead of trying to pause.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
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
            Glide.with(this).load(getIntent().getStringExtra("albumuri")).apply(new RequestOptions().centerCrop()).into(iconView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);


        albumNameText.setText(getIntent().getStringExtra("titlename"));
        artistNameText.setText(getIntent().getStringExtra("artist"));

        // State is restored only when an earlier instance saved "playtime" in onSaveInstanceState.
        // Otherwise both time labels start at formatTime(0), which is "00:00".
        if (savedInstanceState == null || savedInstanceState.getString("playtime") == null) {

            durationText.setText(formatTime(0));
            startTimeText.setText(formatTime(0));
        } else {
            durationText.setText(savedInstanceState.getString("playtime"));
            startTimeText.setText(savedInstanceState.getString("starttime"));
            // The progress listener is attached only further down, so restoring the bar here does
            // not rewrite startTimeText, and the saved label text set just above stays in place.
            seekBar.setProgress(savedInstanceState.getInt("discreteSeekBar"));
            // Playback resumes from the saved player position, not from the seek bar's value.
            mediaPlayer.seekTo(savedInstanceState.getInt("mediaPlayer"));
        }
        if (!sp.getBoolean("adfree", false)) {

        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mediaPlayer becomes null only in onDestroy, so in that case a fresh player is
                // built from the same "path" extra.
                if (mediaPlayer == null) {
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(getIntent().getStringExtra("path"))));
                        mediaPlayer.prepare();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The button's selected state decides the toggle, not the player. Unselected means
                // start playback and begin the one-second label updates; selected means pause.
                if (!playButton.isSelected()) {
                    mediaPlayer.start();
                    handler.postDelayed(progressUpdater, 1000);
                    // Selected is taken from isPlaying, so a player that failed to start leaves
                    // the button in its play state.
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
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekbar, int value, boolean fromuser) {
                // The label shows the split point, which is in milliseconds, cut down to whole
                // seconds: for example, value 95400 shows 01:35. This text later becomes the
                // FFmpeg time.
                startTimeText.setText(formatTime(value));

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekbar) {
                isSeeking = false;
                startTimeText.setText(formatTime(seekbar.getProgress()));

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekbar) {
                isSeeking = true;
                startTimeText.setText(formatTime(seekbar.getProgress()));

            }
        });
        splitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Output goes to <external storage>/Music/Song Cutter/Split/, and mkdirs creates
                // any missing folders on the way.
                String musicDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC;

                if (!musicDir.endsWith("/")) {
                    musicDir += "/";
                }
                try {
                    String path = musicDir + "Song Cutter/Split/";
                    File dir = new File(path);
                    dir.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String fileName1 = "", fileName2 = "";
                String displayName = getIntent().getStringExtra("displayname");
                // Each name is the display name without its last extension, then _1_ or _2_, a
                // millisecond timestamp and the "fileext" extra. For example, "song.mp3" becomes
                // "song_1_<millis>.mp3". A name without a dot is used whole.
                if (displayName.contains(".")) {
                    try {
                        displayName = displayName.substring(0, displayName.lastIndexOf("."));
                        fileName1 = displayName + "_1_" + System.currentTimeMillis() + "." + getIntent().getStringExtra("fileext");
                        fileName2 = displayName + "_2_" + System.currentTimeMillis() + "." + getIntent().getStringExtra("fileext");
                    } catch (Exception e) {
                        e.printStackTrace();
                        fileName1 = displayName + "_1_" + System.currentTimeMillis() + "." + getIntent().getStringExtra("fileext");
                        fileName2 = displayName + "_2_" + System.currentTimeMillis() + "." + getIntent().getStringExtra("fileext");
                    }
                } else {
                    fileName1 = displayName + "_1_" + System.currentTimeMillis() + "." + getIntent().getStringExtra("fileext");
                    fileName2 = displayName + "_2_" + System.currentTimeMillis() + "." + getIntent().getStringExtra("fileext");
                }
                outputFile1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC + "/Song Cutter/Split/" + fileName1);
                outputFile2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MUSIC + "/Song Cutter/Split/" + fileName2);
                // First output gets everything before the split point, second output everything after it
                String[] command = {"-i", getIntent().getStringExtra("path"), "-t", startTimeText.getText().toString(), "-c", "copy", outputFile1.getAbsolutePath(), "-ss", startTimeText.getText().toString(), "-c", "copy", outputFile2.getAbsolutePath()};

                // The split time is the label text (mm:ss or hh:mm:ss), so the cut always falls on
                // a whole second. "-c copy" copies the audio stream without re-encoding, and both
                // outputs come from a single FFmpeg run over the same input.
                runFfmpeg(command);

            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            // reset and release share one try, so if mediaPlayer is already null the exception is
            // logged and destruction carries on.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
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

    boolean paused = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Playback and the button state are stopped together, so returning to the screen shows the
        // play icon.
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

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // onCreate reads back these four keys. An exception here, for example from
            // getCurrentPosition on a released player, skips the remaining puts, and onCreate then
            // falls back to 00:00.
            outState.putInt("mediaPlayer", mediaPlayer.getCurrentPosition());
            outState.putString("playtime", durationText.getText().toString());
            outState.putInt("discreteSeekBar", seekBar.getProgress());
            outState.putString("starttime", startTimeText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the current playback position into durationText once a second. It reposts itself only
     * while the player is playing, so pausing or completion ends the chain after at most one more
     * run.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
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

    /**
     * Shows the progress dialog, registers the global statistics callback and starts FFmpeg
     * asynchronously. The result callback then closes the dialog and chooses success or error
     * handling.
     */
    void runFfmpeg(String[] command) {
        try {
            progressDialog.setTitle("Splitting audio...");
            progressDialog.setProgress(0);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                try {
                    // The percentage is processed time over the "duration" extra, both in
                    // milliseconds: 45000 of 180000 gives 4500000 / 180000 = 25. The division is
                    // integral, so the fraction is dropped before the float is made. Errors are
                    // swallowed and leave the bar unchanged.
                    float progressPercent = ((statistics.getTime() * 100) / Long.valueOf(getIntent().getStringExtra("duration")));
                    progressDialog.setProgress(Math.round(progressPercent));
                } catch (Exception e) {
                }
            }
        });
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long l, int rc) {
                // Success scans the outputs, sets splitDone and opens Alert with "Success" under
                // request code 2. Cancellation and every other return code just close the dialog
                // and show an error toast.
                if (rc == Config.RETURN_CODE_SUCCESS) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Only the first path is passed here; scanOutputFile chains the scan of
                        // the second.
                        scanOutputFile(outputFile1.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    splitDone = true;
                    Intent intent = new Intent(SplitFinalActivity.this, Alert.class);
                    intent.putExtra("alert", "Success");

                    startActivityForResult(intent, 2);
                } else if (rc == Config.RETURN_CODE_CANCEL) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Toast.makeText(SplitFinalActivity.this, "Error occured", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Toast.makeText(SplitFinalActivity.this, "Error occured", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Turns milliseconds into mm:ss, or hh:mm:ss once an hour is reached, dropping leftover
     * milliseconds. For example, 3725000 gives 1 h with 125000 left, then 2 min with 5000 left,
     * then 5 s, so "01:02:05". 65000 gives "01:05".
     */
    String formatTime(int remaining_time) {
        int hours = (remaining_time / (3600000));
        remaining_time -= (hours * 3600000);
        int mins = (remaining_time / (60000));
        remaining_time -= (mins * 60000);
        int secs = remaining_time / 1000;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, mins, secs);
        } else {
            return String.format("%02d:%02d", mins, secs);
        }
    }

    // Scans the first output, then chains a scan of the second one once the first completes
    void scanOutputFile(String path) {
        MediaScannerConnection.scanFile(this, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The chain stops after the second file, because its path no longer
                        // matches outputFile1.
                        if (path.equals(outputFile1.getAbsolutePath())) {
                            scanOutputFile(outputFile2.getAbsolutePath());
                        }
                    }
                });
    }

}
