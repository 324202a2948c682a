/*
 * Tests reversing: a song of 3 s of tone followed by 3 s of silence is picked from
 * SplitSongActivity opened with from=reverse, reversed by ReverseFinalActivity and saved through
 * SaveReverseAudio into the Reverse folder. The loudness of each end shows the order was flipped.
 * A second test checks that an empty name is refused.
 */
package landetix.mp3ringtonecutterandmaker.reverse;

import static landetix.mp3ringtonecutterandmaker.AudioTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import landetix.mp3ringtonecutterandmaker.R;
import landetix.mp3ringtonecutterandmaker.split.SplitSongActivity;

@RunWith(RobolectricTestRunner.class)
public class ReverseTest {

    @Before
    public void setUp() {
        setUpMediaStore();
    }

    @Test
    public void reversesTheSongIntoTheReverseFolder() throws Exception {
        // apad adds 3 s of silence after the 3 s tone, for 6 s in all.
        addSong("Tone then silence", "tone.mp3", "sine=frequency=440:duration=3,apad=pad_dur=3");
        SplitSongActivity list = Robolectric.buildActivity(SplitSongActivity.class,
                new Intent().putExtra("from", "reverse")).setup().get();
        rows(list, R.id.my_recycler_view).get(0).performClick();
        ReverseFinalActivity screen = next(list, ReverseFinalActivity.class);
        screen.findViewById(R.id.reverseaudio).performClick();
        forResult(screen, SaveReverseAudio.class, save -> saveAs(save, "backwards"));

        assertEquals("Success", result(screen));
        File reversed = new File(outputDir("Reverse"), "backwards.mp3");
        assertEquals(6.0, durationOf(reversed), 0.2);
        // Reversed, the silence comes first: from 0 s the first 2.5 s must be quiet and the
        // stretch starting at 3.5 s loud, leaving 0.5 s either side of the switch at 3 s.
        assertTrue(meanVolume(reversed, 0, 2.5, null) < -60);
        assertTrue(meanVolume(reversed, 3.5, 2.5, null) > -30);
    }

    @Test
    public void anEmptyNameIsRefused() {
        SaveReverseAudio save = Robolectric.buildActivity(SaveReverseAudio.class,
                new Intent().putExtra("fileext", ".mp3")).setup().get();
        // An empty name must be caught before anything is written.
        saveAs(save, "");

        assertEquals("Enter file name", ShadowToast.getTextOfLatestToast());
        assertFalse(save.isFinishing());
        // File.list returns null for a folder that does not exist, so even the Reverse folder must
        // not have been created.
        assertNull(outputDir("Reverse").list());
    }
}
