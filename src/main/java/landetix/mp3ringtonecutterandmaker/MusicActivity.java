package landetix.mp3ringtonecutterandmaker;

import landetix.mp3ringtonecutterandmaker.split.SplitSongActivity;

/**
 * The song list of the ringtone cutter: a tapped song opens SongCutterPreview.
 */
public class MusicActivity extends SplitSongActivity {

    @Override
    public String getFrom() {
        return "cutter";
    }
}
