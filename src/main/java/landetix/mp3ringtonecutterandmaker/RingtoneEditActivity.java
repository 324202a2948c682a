/*
 * Stores the selection as two fractions of the song, startPos and endPos. These are converted to
 * pixels to place the markers and to milliseconds for playback and cutting. Both drags and
 * arrow-key moves go through moveMarker, which clamps the positions and redraws. Playback seeks to
 * the start and schedules stopAtEnd after the selection's length, and stopPlaying cancels that
 * pending stop. Saving stops playback, asks SaveDialog for a name, and hands the start and length
 * in seconds to ffmpeg with stream copy.
 */
package landetix.mp3ringtonecutterandmaker;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Locale;

/**
 * Cuts a ringtone out of the song whose path is the intent's data. The start and end markers
 * (ArrowViews) slide over the track, whose width stands for the whole song; play plays the
 * selection, and Save cuts it into Music/Song Cutter/Ringtones/ under a name asked by SaveDialog.
 */
public class RingtoneEditActivity extends AppCompatActivity implements ArrowView.ArrowListener {

    /**
     * The string form of the intent data, used as a file path. It also supplies the extension for
     * the saved ringtone.
     */
    private String path;
    /**
     * Song length in milliseconds. It stays 0 if preparing the player fails, and then every
     * toMillis result is 0.
     */
    private int duration;
    private View track;
    private ArrowView startMarker, endMarker;
    private android.widget.TextView startText, endText;
    private ImageView playButton;
    private MediaPlayer mediaPlayer;
    private final Handler handler = new Handler();
    // marker positions as fractions of the track, from its left edge
    private float startPos = 0, endPos = 1;
    /**
     * A drag is measured from where the touch began, not from the last move event, so the marker
     * follows the finger without small errors building up.
     */
    private float touchStartX, markerStartPos;

    /**
     * Posted once on each play, after a delay equal to the selection's length.
     */
    private final Runnable stopAtEnd = new Runnable() {
        @Override
        public void run() {
            stopPlaying();
        }
    };

    /**
     * The MIME type for the file's extension, or null for one it does not know.
     */
    public static String getMimeType(String path) {
        // Takes everything after the last dot, in lower case; for example, "Song.MP3" gives "mp3".
        // A path with no dot uses the whole string.
        String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "mp3":
                return "audio/mpeg";
            case "m4a":
                return "audio/mp4a-latm";
            case "wav":
                return "audio/wav";
            case "aac":
                return "audio/aac";
            default:
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_edit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Edit Ringtone");
        // A plain file path passes through Uri.toString unchanged. The same string is later passed
        // to ffmpeg.
        path = getIntent().getData().toString();
        ((android.widget.TextView) findViewById(R.id.songname)).setText(new File(path).getName());
        track = findViewById(R.id.track);
        startMarker = findViewById(R.id.startmarker);
        endMarker = findViewById(R.id.endmarker);
        startText = findViewById(R.id.starttext);
        endText = findViewById(R.id.endtext);
        playButton = findViewById(R.id.playimg);
        startMarker.setListener(this);
        endMarker.setListener(this);
        // If preparing fails, the exception is only printed and duration stays 0.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(path)));
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The track's width isn't known until layout, so the marker pixels are recomputed from the
        // stored fractions on every layout or resize.
        track.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                updateMarkers();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlaying();
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(new Intent(RingtoneEditActivity.this, SaveDialog.class), 1);
            }
        });
        // Before the first layout the track width is 0, so trackWidth returns 1 and the markers
        // sit at 0 until the layout listener runs.
        updateMarkers();
    }

    /**
     * The distance a marker can travel, in pixels.
     */
    private int trackWidth() {
        // The marker's own width is subtracted so that a marker at position 1 ends flush with the
        // track's right edge. For example, a 500 px track and a 40 px marker give 460 px. The
        // floor of 1 keeps moveMarker from dividing by zero before layout.
        return Math.max(1, track.getWidth() - startMarker.getWidth());
    }

    private int toMillis(float pos) {
        // For example, 0.25 of a 200000 ms song gives 50000 ms.
        return Math.round(pos * duration);
    }

    private void updateMarkers() {
        startMarker.setTranslationX(startPos * trackWidth());
        endMarker.setTranslationX(endPos * trackWidth());
        // Shown in seconds with two decimals; for example, 50000 ms shows "50.00".
        startText.setText(String.format(Locale.US, "%.2f", toMillis(startPos) / 1000f));
        endText.setText(String.format(Locale.US, "%.2f", toMillis(endPos) / 1000f));
    }

    /**
     * Moves a marker by a distance in pixels, kept on the track and the start never past the end.
     */
    private void moveMarker(ArrowView marker, float startingAt, float byPixels) {
        // Pixels are turned into a fraction of the travel; for example, 46 px on 460 px of travel
        // adds 0.1.
        float pos = startingAt + byPixels / trackWidth();
        if (marker == startMarker) {
            // The start is held within 0 and endPos, and the end within startPos and 1, so the
            // markers can meet but never cross.
            startPos = Math.max(0, Math.min(pos, endPos));
        } else {
            endPos = Math.max(startPos, Math.min(pos, 1));
        }
        updateMarkers();
    }

    private float positionOf(ArrowView marker) {
        return marker == startMarker ? startPos : endPos;
    }

    private void play() {
        // The button's selected state doubles as the playing flag, so a second press stops
        // playback.
        if (playButton.isSelected()) {
            stopPlaying();
            return;
        }
        try {
            mediaPlayer.seekTo(toMillis(startPos));
            mediaPlayer.start();
            // The stop fires after the selection's length; for example, a selection from 50000 ms
            // to 80000 ms plays for 30000 ms.
            handler.postDelayed(stopAtEnd, toMillis(endPos) - toMillis(startPos));
            playButton.setSelected(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlaying() {
        // Removing the pending stop keeps it from firing later, after a manual stop.
        handler.removeCallbacks(stopAtEnd);
        try {
            // The player is paused, not stopped, so it stays prepared and later seekTo and start
            // calls keep working.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        playButton.setSelected(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cut is made only when request 1 comes back with result code 1.
        if (requestCode == 1 && resultCode == 1) {
            int start = toMillis(startPos);
            // The saved name is the entered name plus the source's extension with its dot, for
            // example "ring" + ".mp3". That fits "-c copy", which copies the streams without
            // re-encoding. "-ss" placed before "-i" seeks in the input; for example, 50000 ms
            // becomes "50.0" for -ss and a 30000 ms span becomes "30.0" for -t.
            Alert.runFfmpeg(this, "Ringtones", data.getStringExtra("filename") + path.substring(path.lastIndexOf(".")),
                    "Saving ringtone...", "-ss", String.valueOf(start / 1000f), "-i", path,
                    "-t", String.valueOf((toMillis(endPos) - start) / 1000f), "-c", "copy");
        }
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
        // Stops playback when the screen leaves the foreground and cancels any pending stopAtEnd.
        stopPlaying();
    }

    @Override
    protected void onDestroy() {
        try {
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * onRedraw, onFocusGained, onKeyReleased and onTouchUp are required by ArrowListener and have
     * nothing to do here.
     */
    @Override
    public void onRedraw() {
    }

    @Override
    public void onFocusGained(ArrowView whoCalled) {
    }

    @Override
    public void onKeyReleased() {
    }

    @Override
    public void onCenterPressed(ArrowView whoCalled) {
        play();
    }

    @Override
    public void onMoveLeft(ArrowView whoCalled, int count) {
        // count is used directly as a pixel distance, so each key step moves the marker by count
        // pixels.
        moveMarker(whoCalled, positionOf(whoCalled), -count);
    }

    @Override
    public void onMoveRight(ArrowView whoCalled, int count) {
        moveMarker(whoCalled, positionOf(whoCalled), count);
    }

    @Override
    public void onTouchDown(ArrowView whoCalled, float x) {
        touchStartX = x;
        markerStartPos = positionOf(whoCalled);
    }

    @Override
    public void onTouchMove(ArrowView whoCalled, float x) {
        // The total finger travel since touch-down is applied to the marker's position at
        // touch-down.
        moveMarker(whoCalled, markerStartPos, x - touchStartX);
    }

    @Override
    public void onTouchUp(ArrowView whoCalled) {
    }
}
