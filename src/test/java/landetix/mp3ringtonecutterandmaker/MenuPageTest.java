/*
 * Robolectric tests of MenuPage. They check which tool each tile opens and with what from extra,
 * and how a missing media or storage permission is asked under a tile-specific request code whose
 * grant opens that tile's tool. They also cover the two privacy items in the options menu and the
 * usage record a tap sends to a local upload server. One test changes ConsentInformation's static
 * status, so it is reset after each test.
 */
package landetix.mp3ringtonecutterandmaker;

import static landetix.mp3ringtonecutterandmaker.AudioTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.view.menu.MenuBuilder;
import com.google.android.ump.ConsentInformation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import landetix.mp3ringtonecutterandmaker.mix.MixAudio;
import landetix.mp3ringtonecutterandmaker.mp3merger.Mp3Merger;
import landetix.mp3ringtonecutterandmaker.split.SplitSongActivity;
import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class MenuPageTest {

    @After
    public void tearDown() {
        // Puts the static consent status back so a REQUIRED value set in one test cannot show the
        // privacy settings item in another.
        ConsentInformation.privacyOptionsStatus = ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    private static MenuPage menu(boolean granted) {
        // false grants nothing, but it does not revoke earlier grants, which the Android 10 case
        // below depends on.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        }
        return Robolectric.buildActivity(MenuPage.class).setup().get();
    }

    private static Intent tap(MenuPage menu, int tile) {
        menu.findViewById(tile).performClick();
        // The next started intent is either the tool or, when a permission is missing,
        // Robolectric's record of the permission request.
        return shadowOf(menu).getNextStartedActivity();
    }

    private static void assertOpens(Intent opened, Class<?> screen, String from) {
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        assertEquals(from, opened.getStringExtra("from"));
    }

    @Test
    public void eachTileOpensItsTool() {
        MenuPage menu = menu(true);
        assertEquals("Omit Audio", ((android.widget.TextView) menu.findViewById(R.id.mp3omit).findViewById(R.id.txtmp3)).getText().toString());
        assertOpens(tap(menu, R.id.cutter), MusicActivity.class, null);
        assertOpens(tap(menu, R.id.mp3merger), Mp3Merger.class, null);
        // Split, reverse, omit and convert all open SplitSongActivity and differ only in the from
        // extra. The other tiles send none, so from is null.
        assertOpens(tap(menu, R.id.mp3split), SplitSongActivity.class, "split");
        assertOpens(tap(menu, R.id.mp3reverse), SplitSongActivity.class, "reverse");
        assertOpens(tap(menu, R.id.mp3mix), MixAudio.class, null);
        assertOpens(tap(menu, R.id.mp3omit), SplitSongActivity.class, "omit");
        assertOpens(tap(menu, R.id.audioconvert), SplitSongActivity.class, "convert");
        assertOpens(tap(menu, R.id.savedfiles), SavedFiles.class, null);
    }

    @Test
    public void aMissingPermissionIsAskedWithTheTilesCodeAndTheGrantOpensTheTool() {
        // Each row is a tile id, its expected request code, its tool class and its from value;
        // split asks with 4 and the cutter with 1.
        Object[][] tiles = {{R.id.mp3split, 4, SplitSongActivity.class, "split"}, {R.id.cutter, 1, MusicActivity.class, null}};
        for (Object[] tile : tiles) {
            MenuPage menu = menu(false);
            menu.findViewById((int) tile[0]).performClick();
            assertEquals(tile[1], shadowOf(menu).getLastRequestedPermission().requestCode);
            // The permission request is recorded as a started activity, so it has to be taken off
            // before the tool's intent can be read.
            assertEquals("the request, not the tool", "android.content.pm.action.REQUEST_PERMISSIONS",
                    shadowOf(menu).getNextStartedActivity().getAction());
            // The grant is fed back under the tile's code, and the tool that opens must be that
            // tile's tool.
            menu.onRequestPermissionsResult((int) tile[1], new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertOpens(shadowOf(menu).getNextStartedActivity(), (Class<?>) tile[2], (String) tile[3]);
        }
    }

    @Test
    public void belowAndroid13ATileAsksForTheStoragePermissionOfItsLevel() {
        // SDK_INT is a static field changed here by reflection, so its value is saved and restored
        // in finally for the other tests.
        int sdk = Build.VERSION.SDK_INT;
        try {
            // Android 10: the write permission alone opens the tool
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only WRITE_EXTERNAL_STORAGE is granted, and at Q the tap opens the tool at once with
            // no request.
            assertOpens(tap(menu(false), R.id.cutter), MusicActivity.class, null);

            // Android 12L: the read permission is asked, and its grant opens the tool
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
            MenuPage menu = menu(false);
            menu.findViewById(R.id.mp3split).performClick();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
            // Drops the recorded permission request so that the next started intent is the tool.
            shadowOf(menu).getNextStartedActivity();
            menu.onRequestPermissionsResult(4, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertOpens(shadowOf(menu).getNextStartedActivity(), SplitSongActivity.class, "split");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void privacyPolicyOpensThePolicyText() {
        MenuPage menu = menu(true);
        // A MenuBuilder filled by onCreateOptionsMenu lets the items be run and inspected without
        // an action bar.
        MenuBuilder options = new MenuBuilder(menu);
        menu.onCreateOptionsMenu(options);
        options.performIdentifierAction(R.id.privacy, 0);
        assertEquals(DisplayPData.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertFalse(options.findItem(R.id.privacysettings).isVisible());
    }

    @Test
    public void privacySettingsShowOnlyWhenRequired() {
        // The stored preference alone leaves the item hidden. It shows only once the consent
        // status is also REQUIRED and a fresh menu is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isPrivacyOptionsRequired", true).commit();
        MenuPage menu = menu(true);
        MenuBuilder options = new MenuBuilder(menu);
        menu.onCreateOptionsMenu(options);
        assertFalse(options.findItem(R.id.privacysettings).isVisible());

        ConsentInformation.privacyOptionsStatus = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        options = new MenuBuilder(menu);
        menu.onCreateOptionsMenu(options);
        assertTrue(options.findItem(R.id.privacysettings).isVisible());
    }

    @Test
    public void aTapSendsAUsageRecord() throws Exception {
        // The server listens at the address in the upload_server string resource and collects what
        // it receives. stop in finally shuts it down even when an assertion fails.
        UploadServer server = new UploadServer(RuntimeEnvironment.getApplication().getString(R.string.upload_server));
        try {
            tap(menu(true), R.id.mp3split);
            waitUntil(() -> !server.received.isEmpty());
            // The expected record is the usage path with adId NA, referrer MenuPage, source Split
            // and a numeric time; on failure the message shows the line that actually arrived.
            assertTrue(server.received.get(0), server.received.get(0).matches("/usage adId=NA&referrer=MenuPage&source=Split&time=\\d+"));
        } finally {
            server.stop();
        }
    }
}
