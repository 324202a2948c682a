/*
 * Tests mixing: a 3 s 440 Hz song and a 5 s 880 Hz song are picked in MixAudio and mixed, then
 * saved through SaveDialog into the MixAudio folder. The first test checks that the result lasts
 * as long as the longer song and holds both tones. The second checks that a source deleted after
 * picking fails the mix and writes no file.
 */
package landetix.mp3ringtonecutterandmaker.mix;

import static landetix.mp3ringtonecutterandmaker.AudioTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import landetix.mp3ringtonecutterandmaker.R;
import landetix.mp3ringtonecutterandmaker.SaveDialog;

@RunWith(RobolectricTestRunner.class)
public class MixTest {

    /**
     * Kept so that a test can delete a source file after it has been picked.
     */
    private File low, high;

    @Before
    public void setUp() throws Exception {
        setUpMediaStore();
        low = addSong("Low", "low.mp3", "sine=frequency=440:duration=3");
        high = addSong("High", "high.mp3", "sine=frequency=880:duration=5");
    }

    private MixAudio pickBoth() throws Exception {
        MixAudio mix = Robolectric.buildActivity(MixAudio.class).setup().get();
        List<View> rows = rows(mix, R.id.my_recycler_view);
        rows.get(0).performClick();
        rows.get(1).performClick();
        // The picked list numbers the songs in click order.
        assertEquals("Pick two songs to mix\n1. Low\n2. High",
                ((android.widget.TextView) mix.findViewById(R.id.picked)).getText().toString());
        return mix;
    }

    @Test
    public void mixesTwoSongsForTheLengthOfTheLonger() throws Exception {
        MixAudio mix = pickBoth();
        mix.findViewById(R.id.next).performClick();
        forResult(mix, SaveDialog.class, save -> saveAs(save, "both"));

        assertEquals("Success", result(mix));
        File mixed = new File(outputDir("MixAudio"), "both.mp3");
        assertEquals(5.0, durationOf(mixed), 0.2);
        // A narrow band-pass at each tone's frequency must read above -40, while one at 3000 Hz,
        // where neither tone lies, stays below -60.
        assertTrue(meanVolume(mixed, 0.5, 2, "bandpass=f=440:width_type=q:w=20") > -40);
        assertTrue(meanVolume(mixed, 0.5, 2, "bandpass=f=880:width_type=q:w=20") > -40);
        assertTrue(meanVolume(mixed, 0.5, 2, "bandpass=f=3000:width_type=q:w=20") < -60);
    }

    @Test
    public void aMissingSongShowsTheError() throws Exception {
        MixAudio mix = pickBoth();
        // The row stays picked but its file is gone, so only the mixing itself can fail.
        low.delete();
        mix.findViewById(R.id.next).performClick();
        forResult(mix, SaveDialog.class, save -> saveAs(save, "broken"));

        assertEquals("Error occured", result(mix));
        // The failed mix must leave no output file behind.
        assertFalse(new File(outputDir("MixAudio"), "broken.mp3").exists());
    }
}
