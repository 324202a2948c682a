/*
 * Turns the inherited song list into a picker with two slots. openSong, overridden here, toggles
 * the tapped song in picked and redraws the numbered list. Mix opens SaveDialog only when two
 * songs are picked. onActivityResult then passes the two picks, in pick order, to ffmpeg's amix
 * filter. Picks live only in this activity's memory.
 */
package landetix.mp3ringtonecutterandmaker.mix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import app.merge.Song;
import landetix.mp3ringtonecutterandmaker.Alert;
import landetix.mp3ringtonecutterandmaker.R;
import landetix.mp3ringtonecutterandmaker.SaveDialog;
import landetix.mp3ringtonecutterandmaker.split.SplitSongActivity;

/**
 * The device's songs; tapping one picks it (a third pick replaces the first, a second tap drops
 * it). Mix asks for a name and mixes the two picked songs, as long as the longer one, into
 * Music/Song Cutter/MixAudio/&lt;name&gt;.mp3.
 */
public class MixAudio extends SplitSongActivity {

    /**
     * Holds at most two songs. Index 0 is the older pick and becomes ffmpeg's first input.
     */
    private final ArrayList<Song> picked = new ArrayList<Song>();
    private TextView pickedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picked view belongs to the shared song-list layout and is made visible only on this
        // screen.
        pickedView = findViewById(R.id.picked);
        pickedView.setVisibility(View.VISIBLE);
        showPicked();
        showButton(this, "Mix", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With fewer than two picks the name dialog never opens, so onActivityResult can
                // always read index 1.
                if (picked.size() < 2) {
                    Toast.makeText(MixAudio.this, "Pick two songs", Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivityForResult(new Intent(MixAudio.this, SaveDialog.class), 1);
            }
        });
    }

    @Override
    public void openSong(Song song) {
        // remove returns true when an equal song was already picked, so tapping it again just
        // drops it. Otherwise the oldest pick makes room; for example, with A and B picked,
        // tapping C leaves B and C.
        if (!picked.remove(song)) {
            if (picked.size() == 2) {
                picked.remove(0);
            }
            picked.add(song);
        }
        showPicked();
    }

    private void showPicked() {
        // The heading is always shown, with one numbered line added for each pick.
        StringBuilder text = new StringBuilder("Pick two songs to mix");
        for (int i = 0; i < picked.size(); i++) {
            text.append("\n").append(i + 1).append(". ").append(picked.get(i).getTitleName());
        }
        pickedView.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            // ".mp3" is added to the entered name. With duration=longest, the output lasts as long
            // as the longer of the two inputs.
            Alert.runFfmpeg(this, "MixAudio", data.getStringExtra("filename") + ".mp3", "Mixing audio...",
                    "-i", picked.get(0).getFileName(), "-i", picked.get(1).getFileName(),
                    "-filter_complex", "amix=inputs=2:duration=longest");
        }
    }
}
