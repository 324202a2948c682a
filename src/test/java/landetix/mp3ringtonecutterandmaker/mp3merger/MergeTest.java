/*
 * Tests merging: only mp3 rows can be checked in Mp3Merger, at most five of them, and the checked
 * songs are shown in Mp3MergerPreview and joined into one file through SaveDialog. The check
 * helper clicks a row's checkbox and returns it, so a test can see whether the click was accepted.
 */
package landetix.mp3ringtonecutterandmaker.mp3merger;

import static landetix.mp3ringtonecutterandmaker.AudioTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import landetix.mp3ringtonecutterandmaker.R;
import landetix.mp3ringtonecutterandmaker.SaveDialog;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    @Before
    public void setUp() {
        setUpMediaStore();
    }

    /**
     * Returns the box after the click, so isChecked tells whether the list accepted it.
     */
    private static CheckBox check(View row) {
        CheckBox box = row.findViewById(R.id.checkbox);
        box.performClick();
        return box;
    }

    @Test
    public void mergesTheCheckedMp3s() throws Exception {
        addSong("Two", "two.mp3", "sine=frequency=440:duration=2");
        addSong("Three", "three.mp3", "sine=frequency=660:duration=3");
        addSong("Four", "four.mp3", "sine=frequency=880:duration=4");
        addSong("Wave", "wave.wav", "sine=frequency=440:duration=2");
        Mp3Merger merger = Robolectric.buildActivity(Mp3Merger.class).setup().get();
        List<View> rows = rows(merger, R.id.my_recycler_view);
        check(rows.get(2));
        check(rows.get(0));
        // Row 3 is expected to be the WAV song: the click is refused, the box stays unchecked and
        // a toast explains why.
        assertFalse(check(rows.get(3)).isChecked());
        assertEquals("File format not supported", ShadowToast.getTextOfLatestToast());
        merger.findViewById(R.id.next).performClick();

        Mp3MergerPreview preview = next(merger, Mp3MergerPreview.class);
        RecyclerView shown = preview.findViewById(R.id.my_recycler_view);
        // Only the two accepted rows reach the preview; the refused WAV is left out.
        assertEquals(2, shown.getAdapter().getItemCount());
        preview.findViewById(R.id.next).performClick();
        forResult(preview, SaveDialog.class, save -> saveAs(save, "joined"));

        assertEquals("Success", result(preview));
        // The two merged songs are expected to be the 2 s and 4 s ones, so the joined file lasts 2
        // + 4 = 6 s.
        assertEquals(6.0, durationOf(new File(outputDir("MP3Merger"), "joined.mp3")), 0.2);
    }

    @Test
    public void aSixthSongIsRefused() throws Exception {
        for (int i = 1; i <= 6; i++) addSong("Song " + i, "song" + i + ".mp3", "sine=frequency=440:duration=1");
        Mp3Merger merger = Robolectric.buildActivity(Mp3Merger.class).setup().get();
        List<View> rows = rows(merger, R.id.my_recycler_view);
        // Five songs fill the limit exactly.
        for (int i = 0; i < 5; i++) check(rows.get(i));

        assertFalse(check(rows.get(5)).isChecked());
        assertEquals("Maximum limit is 5", ShadowToast.getTextOfLatestToast());
        // The refused sixth song must not have been added to the selection either.
        assertEquals(5, merger.getSelected().size());
    }
}
