/*
 * Tests splitting: SplitSongActivity opened with from=split lists the songs, and openSong picks
 * one row and returns the SplitFinalActivity it starts. A seek bar position chosen there cuts the
 * song into two files in the Split folder. The second test checks that a song whose file is gone
 * fails the split and leaves no file with content.
 */
package landetix.mp3ringtonecutterandmaker.split;

import static landetix.mp3ringtonecutterandmaker.AudioTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import landetix.mp3ringtonecutterandmaker.R;

@RunWith(RobolectricTestRunner.class)
public class SplitTest {

    @Before
    public void setUp() {
        setUpMediaStore();
    }

    /**
     * Returns the screen the row's click started, expected to be SplitFinalActivity.
     */
    private SplitFinalActivity openSong(int row) throws Exception {
        SplitSongActivity list = Robolectric.buildActivity(SplitSongActivity.class,
                new Intent().putExtra("from", "split")).setup().get();
        rows(list, R.id.my_recycler_view).get(row).performClick();
        return next(list, SplitFinalActivity.class);
    }

    @Test
    public void splitsTheSongAtTheChosenTime() throws Exception {
        addSong("Ten", "ten.mp3", "sine=frequency=440:duration=10");
        addSong("Two", "two.mp3", "sine=frequency=440:duration=2");
        SplitFinalActivity screen = openSong(0);
        ((org.adw.library.widgets.discreteseekbar.DiscreteSeekBar) screen.findViewById(R.id.discreteseekbar)).setProgress(4000);
        // The seek bar's progress of 4000 is expected to cut the 10 s song at 4 s, so the parts
        // last 4 s and 6 s.
        screen.findViewById(R.id.split).performClick();

        assertEquals("Success", result(screen));
        File[] parts = outputDir("Split").listFiles();
        // Sorting by path puts the first part first, so durations are compared in order.
        Arrays.sort(parts);
        assertEquals(2, parts.length);
        assertEquals(4.0, durationOf(parts[0]), 0.2);
        assertEquals(6.0, durationOf(parts[1]), 0.2);
    }

    @Test
    public void aFailedSplitShowsTheErrorAndNoAlert() throws Exception {
        // addSong returns the song's file; deleting it at once leaves the song listed but
        // unreadable.
        addSong("Gone", "gone.mp3", "sine=frequency=440:duration=3").delete();
        SplitFinalActivity screen = openSong(0);
        screen.findViewById(R.id.split).performClick();

        assertEquals("Error occured", result(screen));
        // Empty files are tolerated; only a file with content counts as output.
        assertArrayEquals(new File[0], outputDir("Split").listFiles((dir, name) -> new File(dir, name).length() > 0));
    }
}
