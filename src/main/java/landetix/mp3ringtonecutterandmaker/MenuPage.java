/*
 * Main menu screen with eight tiles. A tap first checks the storage or audio permission that fits
 * the running Android level. When the permission is held, the tap records itself through
 * InstallDataTask and opens the matching activity. When it is missing, the tap only asks for it,
 * and onRequestPermissionsResult replays that same launch once the answer for that request code
 * comes back granted. The static clickCount alternates the "show" extra handed to the tools, and
 * the options menu adds a privacy page plus a consent form driven by ConsentManager.
 */
package landetix.mp3ringtonecutterandmaker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import ads.FullScreenAd;
import landetix.mp3ringtonecutterandmaker.mix.MixAudio;
import landetix.mp3ringtonecutterandmaker.mp3merger.Mp3Merger;
import landetix.mp3ringtonecutterandmaker.split.SplitSongActivity;

/**
 * Activity whose fields hold the tile labels, the preference handle and the ad and consent helpers
 * that the tap handlers and the permission callback share.
 */
public class MenuPage extends AppCompatActivity {
    /**
     * Each label is a field because its text is set in onCreate and later read back as the second
     * argument to InstallDataTask, both on a tap and when a permission result replays that tap.
     */
    AppCompatTextView cutterLabel;
    AppCompatTextView mergerLabel;
    AppCompatTextView splitLabel;
    AppCompatTextView reverseLabel;
    AppCompatTextView mixLabel;
    AppCompatTextView omitLabel;
    AppCompatTextView convertLabel;
    AppCompatTextView savedFilesLabel;
    /**
     * Read only by the cutter and saved-files paths; when it is non-null those paths call
     * adManager.show and start no activity themselves.
     */
    FullScreenAd adManager;
    /**
     * Built and configured at the end of onCreate as a non-cancelable "Please wait..." dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Default shared preferences, loaded first in onCreate; onCreateOptionsMenu checks it for null
     * before reading the privacy flag from it.
     */
    SharedPreferences prefs;
    /**
     * True from onPause until onResume, so it tells whether the screen is in the background.
     */
    boolean paused = false;
    /**
     * Set by each tap to the tile's position, from 1 for the cutter to 8 for saved files.
     */
    int selectedItem = 0;
    View pendingView = null;
    /**
     * Counts the requests sent by requestPermissionSafely; every tap sets it back to 0 before
     * asking.
     */
    int permissionRetries = 0;
    String pendingTitle = null;

    /**
     * Action bar whose title is replaced in onCreate with the styled "Song Cutter" text.
     */
    private ActionBar actionBar;
    /**
     * Loaded from assets in onCreate and applied to the action bar title through the FontType
     * span.
     */
    private Typeface typeface;

    /**
     * Consent helper used by the options menu to decide whether the privacy settings item is shown
     * and to open the privacy options form.
     */
    private ConsentManager consentManager;

    /**
     * Static, so the value outlives a recreated activity and is shared by every instance in the
     * process. Its parity sets the "show" extra: at 0 the next launch passes true, at 1 false, at
     * 2 true again.
     */
    static int clickCount = 0;
    private String adFreeKey = "ads_free";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call comes first so the AppCompat setup is done before the content view
        // and the action bar are used.
        super.onCreate(savedInstanceState);
        // Preferences are loaded before any other step reads them, including the "adfree" lookup
        // just below.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Passing the application context rather than the activity means the helper is not handed
        // a reference to this screen.
        consentManager = ConsentManager.getInstance(getApplicationContext());
        boolean isAdFree = prefs.getBoolean("adfree", false);
        if (isAdFree) {
            setContentView(R.layout.activity_menu_page_adfree);
        } else {
            setContentView(R.layout.activity_menu_page_adfree);
        }

        // The font is read from the app's assets; if the file cannot be found, createFromAsset
        // throws here and the screen does not open.
        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");

        // The span covers the whole title, from index 0 to its length, with exclusive bounds so
        // text inserted at either edge would not take the font.
        SpannableString s = new SpannableString("Song Cutter");
        s.setSpan(new FontType("", typeface), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Show the styled text in the action bar
        actionBar = getSupportActionBar();
        // The result of getSupportActionBar is used without a null check, so the activity's theme
        // must provide an action bar.
        actionBar.setTitle(s);

        isAdFree = prefs.getBoolean("adfree", false);

        // Every tile is the same included layout, so its image and label are looked up inside the
        // tile view. A lookup on the activity itself would find the first tile's imgmp3 and txtmp3
        // each time.
        View cutter = findViewById(R.id.cutter);
        ImageView cutterImg = cutter.findViewById(R.id.imgmp3);
        cutterLabel = cutter.findViewById(R.id.txtmp3);
        // This text is also what InstallDataTask receives whenever this tile launches.
        cutterLabel.setText("Song Cutter");
        cutterImg.setImageResource(R.drawable.cutter);

        // Merger tile; its tap differs from the cutter's only in opening Mp3Merger and in never
        // handing off to adManager.
        View merger = findViewById(R.id.mp3merger);
        ImageView mergerImg = merger.findViewById(R.id.imgmp3);
        mergerLabel = merger.findViewById(R.id.txtmp3);
        mergerLabel.setText("MP3 Merger");
        mergerImg.setImageResource(R.drawable.ic_merge);
        // Turns the merge icon a quarter turn, 90 degrees clockwise, when it is drawn.
        mergerImg.setRotation(90);

        // The split, reverse, omit and convert tiles all open SplitSongActivity, and only the
        // "from" extra set in their handlers tells them apart.
        View split = findViewById(R.id.mp3split);
        ImageView splitImg = split.findViewById(R.id.imgmp3);
        splitLabel = split.findViewById(R.id.txtmp3);
        splitLabel.setText("Split");
        splitImg.setImageResource(R.drawable.ic_split);

        // Reverse tile, which opens SplitSongActivity with "reverse" as the from value.
        View reverse = findViewById(R.id.mp3reverse);
        ImageView reverseImg = reverse.findViewById(R.id.imgmp3);
        reverseLabel = reverse.findViewById(R.id.txtmp3);
        reverseLabel.setText("Reverse");
        reverseImg.setImageResource(R.drawable.ic_reverse);

        // Mix tile, the only tool besides the merger with an activity of its own.
        View mix = findViewById(R.id.mp3mix);
        ImageView mixImg = mix.findViewById(R.id.imgmp3);
        mixLabel = mix.findViewById(R.id.txtmp3);
        mixLabel.setText("Mix Audio");
        mixImg.setImageResource(R.drawable.ic_mix);

        // Omit tile, which opens SplitSongActivity with "omit".
        View omit = findViewById(R.id.mp3omit);
        ImageView omitImg = omit.findViewById(R.id.imgmp3);
        omitLabel = omit.findViewById(R.id.txtmp3);
        omitLabel.setText("Omit Audio");
        omitImg.setImageResource(R.drawable.ic_omit);

        // Convert tile, which opens SplitSongActivity with "convert".
        View convert = findViewById(R.id.audioconvert);
        ImageView convertImg = convert.findViewById(R.id.imgmp3);
        convertLabel = convert.findViewById(R.id.txtmp3);
        convertLabel.setText("Convert Audio");
        convertImg.setImageResource(R.drawable.ic_convert);

        // The saved-files tile is held in the local named news; its launch sends no show extra and
        // does not change clickCount.
        View news = findViewById(R.id.savedfiles);
        ImageView newsImg = news.findViewById(R.id.imgmp3);
        savedFilesLabel = news.findViewById(R.id.txtmp3);
        savedFilesLabel.setText("Saved Files");
        newsImg.setImageResource(R.drawable.save);

        try {
            isAdFree = prefs.getBoolean("adfree", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every tile handler follows one shape. It records the selection, asks for the permission
        // suited to the Android level and stops if that permission is missing, and otherwise
        // records the tap and opens the tool. The request code it passes is what lets
        // onRequestPermissionsResult replay the same launch.
        cutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tile position is set before the permission check, so it is already updated
                // even when the tap stops to ask for permission.
                selectedItem = 1;
                // Up to Android 10 (Q, API 29) the write permission gates the tool. On API 30 and
                // above this block is skipped and the audio read check below decides.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(MenuPage.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Resetting the counter gives this tap a fresh count in
                        // requestPermissionSafely.
                        permissionRetries = 0;
                        // Request code 1 routes the answer to the cutter branch of
                        // onRequestPermissionsResult, and the return below leaves the launch to
                        // that callback.
                        requestPermissionSafely(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return;
                    }
                }
                // Above Android 10 the audio read permission is checked instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                        && ContextCompat.checkSelfPermission(MenuPage.this, audioPermission())
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    requestPermissionSafely(1, audioPermission());
                    return;
                }
                // Read before clickCount is increased, so this launch uses the parity from before
                // the tap; for example, clickCount 4 gives show true and leaves the count at 5.
                boolean show = clickCount % 2 == 0;
                // With adManager set, the ad is shown instead, and no task, activity or count
                // change happens on this tap.
                if (adManager != null) {
                    adManager.show(MenuPage.this);
                } else {
                    try {
                        // The three strings are this class's simple name, the tile's label text
                        // and the current time in milliseconds as a decimal string. The task runs
                        // on AsyncTask's shared thread pool rather than the serial default queue,
                        // so it does not wait behind other tasks. Any exception thrown while
                        // starting it is printed and the launch goes ahead.
                        new InstallDataTask(MenuPage.this).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                MenuPage.class.getSimpleName(),
                                cutterLabel.getText().toString(),
                                System.currentTimeMillis() + ""
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent myIntent = new Intent(MenuPage.this, MusicActivity.class);
                    // The flag computed from clickCount before this launch travels to the tool as
                    // the "show" extra.
                    myIntent.putExtra("show", show);
                    MenuPage.this.startActivity(myIntent);

                    // Only a launch that starts an activity advances the counter; the adManager
                    // path leaves it as it was.
                    clickCount++;
                }
            }
        });

        // Same flow as the cutter but without the adManager hand-off, so once the permission is in
        // place the merger always opens.
        merger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From here on the tile position is one lower than the request code, for example 2
                // and 3 for the merger; only the cutter uses 1 for both.
                selectedItem = 2;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(MenuPage.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionRetries = 0;
                        // Request code 3, not 2, belongs to the merger and must match the
                        // requestCode == 3 branch of the permission callback.
                        requestPermissionSafely(3, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return;
                    }
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                        && ContextCompat.checkSelfPermission(MenuPage.this, audioPermission())
                        != PackageManager.PERMISSION_GRANTED) {
                    // Same reset as the write-permission path, since only one of the two checks
                    // runs on a given device.
                    permissionRetries = 0;
                    requestPermissionSafely(3, audioPermission());
                    return;
                }
                boolean show = clickCount % 2 == 0;
                // The tap is recorded before the activity starts, and a failure to start the task
                // does not block the launch.
                try {
                    new InstallDataTask(MenuPage.this).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            MenuPage.class.getSimpleName(),
                            mergerLabel.getText().toString(),
                            System.currentTimeMillis() + ""
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Mp3Merger receives only the show extra.
                Intent myIntent = new Intent(MenuPage.this, Mp3Merger.class);
                myIntent.putExtra("show", show);
                MenuPage.this.startActivity(myIntent);

                // Advancing after startActivity means the next tool opened gets the opposite show
                // value.
                clickCount++;
            }
        });

        split.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Split is tile 3 and uses request code 4.
                selectedItem = 3;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(MenuPage.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionRetries = 0;
                        // Request code 4 pairs with the split branch of
                        // onRequestPermissionsResult.
                        requestPermissionSafely(4, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return;
                    }
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                        && ContextCompat.checkSelfPermission(MenuPage.this, audioPermission())
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    // On API 30 and above the split tile asks for audioPermission() under the same
                    // code 4.
                    requestPermissionSafely(4, audioPermission());
                    return;
                }

                // Same parity rule as the other tools: this value is read before the counter
                // moves.
                boolean show = clickCount % 2 == 0;
                try {
                    new InstallDataTask(MenuPage.this).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            MenuPage.class.getSimpleName(),
                            splitLabel.getText().toString(),
                            System.currentTimeMillis() + ""
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // SplitSongActivity serves four tiles, so the extra on the next lines is what
                // selects its operation.
                Intent myIntent = new Intent(MenuPage.this, SplitSongActivity.class);
                myIntent.putExtra("show", show);
                // "split" is the value that marks this launch as a split; the replay in the
                // permission callback sends the same string.
                myIntent.putExtra("from", "split");
                MenuPage.this.startActivity(myIntent);

                clickCount++;
            }
        });

        // Reverse handler, same shape as split but with request code 5 and from "reverse".
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem = 4;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(MenuPage.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionRetries = 0;
                        // Request code 5 pairs with the reverse branch, which also sends
                        // "reverse".
                        requestPermissionSafely(5, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return;
                    }
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                        && ContextCompat.checkSelfPermission(MenuPage.this, audioPermission())
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    requestPermissionSafely(5, audioPermission());
                    return;
                }

                // The show value alternates across all counted tools, not per tile, so opening
                // split and then reverse gives true and then false.
                boolean show = clickCount % 2 == 0;
                try {
                    new InstallDataTask(MenuPage.this).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            MenuPage.class.getSimpleName(),
                            reverseLabel.getText().toString(),
                            System.currentTimeMillis() + ""
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent myIntent = new Intent(MenuPage.this, SplitSongActivity.class);
                myIntent.putExtra("show", show);
                // Replaying this tap in the permission callback must send the identical from
                // value, or SplitSongActivity would receive a different operation.
                myIntent.putExtra("from", "reverse");
                MenuPage.this.startActivity(myIntent);

                clickCount++;
            }
        });

        mix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mix is tile 5 and uses request code 6.
                selectedItem = 5;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(MenuPage.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionRetries = 0;
                        // Request code 6 pairs with the mix branch of the permission callback.
                        requestPermissionSafely(6, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return;
                    }
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                        && ContextCompat.checkSelfPermission(MenuPage.this, audioPermission())
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    requestPermissionSafely(6, audioPermission());
                    return;
                }

                boolean show = clickCount % 2 == 0;
                try {
                    new InstallDataTask(MenuPage.this).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            MenuPage.class.getSimpleName(),
                            mixLabel.getText().toString(),
                            System.currentTimeMillis() + ""
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // MixAudio receives only the show extra, with no from value.
                Intent myIntent = new Intent(MenuPage.this, MixAudio.class);
                myIntent.putExtra("show", show);
                MenuPage.this.startActivity(myIntent);

                clickCount++;
            }
        });

        omit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Omit is tile 6 and uses request code 7.
                selectedItem = 6;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(MenuPage.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionRetries = 0;
                        // Request code 7 pairs with the omit branch.
                        requestPermissionSafely(7, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return;
                    }
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                        && ContextCompat.checkSelfPermission(MenuPage.this, audioPermission())
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    requestPermissionSafely(7, audioPermission());
                    return;
                }

                boolean show = clickCount % 2 == 0;
                try {
                    new InstallDataTask(MenuPage.this).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            MenuPage.class.getSimpleName(),
                            omitLabel.getText().toString(),
                            System.currentTimeMillis() + ""
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent myIntent = new Intent(MenuPage.this, SplitSongActivity.class);
                myIntent.putExtra("show", show);
                // "omit" sends SplitSongActivity into its omit operation.
                myIntent.putExtra("from", "omit");
                MenuPage.this.startActivity(myIntent);

                clickCount++;
            }
        });

        convert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Convert is tile 7 and uses request code 8.
                selectedItem = 7;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(MenuPage.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionRetries = 0;
                        // Request code 8 pairs with the convert branch.
                        requestPermissionSafely(8, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return;
                    }
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                        && ContextCompat.checkSelfPermission(MenuPage.this, audioPermission())
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    requestPermissionSafely(8, audioPermission());
                    return;
                }

                boolean show = clickCount % 2 == 0;
                try {
                    new InstallDataTask(MenuPage.this).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            MenuPage.class.getSimpleName(),
                            convertLabel.getText().toString(),
                            System.currentTimeMillis() + ""
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent myIntent = new Intent(MenuPage.this, SplitSongActivity.class);
                myIntent.putExtra("show", show);
                // "convert" sends SplitSongActivity into its convert operation.
                myIntent.putExtra("from", "convert");
                MenuPage.this.startActivity(myIntent);

                clickCount++;
            }
        });

        // Saved files differs from the tools: it sends no show extra and never advances
        // clickCount, so opening it does not shift the alternation seen by the other tiles.
        news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saved files is tile 8 and uses request code 9, the highest code the tiles issue.
                selectedItem = 8;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(MenuPage.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        permissionRetries = 0;
                        // Request code 9 pairs with the saved-files branch of the permission
                        // callback.
                        requestPermissionSafely(9, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return;
                    }
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                        && ContextCompat.checkSelfPermission(MenuPage.this, audioPermission())
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    requestPermissionSafely(9, audioPermission());
                    return;
                }

                // This is the same hand-off as the cutter: with adManager set, SavedFiles is
                // not started from here.
                if (adManager != null) {
                    adManager.show(MenuPage.this);
                } else {
                    try {
                        // Recorded with the saved-files label text, like the other tiles.
                        new InstallDataTask(MenuPage.this).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR,
                                MenuPage.class.getSimpleName(),
                                savedFilesLabel.getText().toString(),
                                System.currentTimeMillis() + ""
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // SavedFiles is started without extras.
                    Intent myIntent = new Intent(MenuPage.this, SavedFiles.class);
                    MenuPage.this.startActivity(myIntent);
                }
            }
        });

        // The dialog is only created and set up here; setCancelable(false) stops the back key and
        // outside taps from dismissing it once it is shown.
        progressDialog = new ProgressDialog(MenuPage.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        isAdFree = prefs.getBoolean("adfree", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Both findItem lookups are used without null checks, so R.menu.main must contain the
        // privacy and privacysettings items.
        menu.findItem(R.id.privacy).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent myIntent = new Intent(MenuPage.this, DisplayPData.class);
                MenuPage.this.startActivity(myIntent);
                // Returning false leaves the click unconsumed, so after DisplayPData is started
                // the framework still passes it to onOptionsItemSelected.
                return false;
            }
        });
        if (prefs != null) {
            // The stored flag decides whether the privacy settings item is touched at all; when it
            // is false, the item stays exactly as the menu resource defines it.
            boolean isPrivacyOptionsRequired = prefs.getBoolean("isPrivacyOptionsRequired", false);
            if (isPrivacyOptionsRequired) {
                MenuItem privacyItem = menu.findItem(R.id.privacysettings);

                // Visibility needs both the stored flag and ConsentManager's current answer. With
                // only the stored flag true, the listener is still attached but this code does not
                // make the item visible.
                if (consentManager.isPrivacyOptionsRequired()) {
                    privacyItem.setVisible(true);
                }
                // Add a click listener for the menu item
                privacyItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Open the privacy options form
                        consentManager.showPrivacyOptions(MenuPage.this, new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                // Nothing to do when the form is dismissed.
                            }
                        });
                        // As with the privacy item, false lets the click go on to
                        // onOptionsItemSelected. The form opens over this activity, and its
                        // dismissal, with or without a FormError, leads to no further action.
                        return false;
                    }
                });
            }
        }

        // Returns the superclass result, which decides whether the menu is displayed.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set after the superclass call and cleared again in onResume.
        paused = true;
    }

    /**
     * Receives the answer to each ActivityCompat.requestPermissions call made through
     * requestPermissionSafely. For codes 1 and 3 to 9 it replays the launch of the tile that
     * asked. A denial, or any other code, does nothing and sends no new request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All accepted codes share one case block, and the if chain inside picks the tile. Code 2
        // is never sent by the tiles and, like any unknown code, matches no case.
        switch (requestCode) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9: {
                // Code 1 is the cutter, which like its tap handler hands off to adManager when it
                // is set.
                if (requestCode == 1) {
                    // The permission inspected must match the one the tap requested for this SDK
                    // level. That is WRITE_EXTERNAL_STORAGE up to Android 10 (Q) and
                    // audioPermission() above it. Inspecting the other one would find it absent
                    // from the result and launch nothing.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Same parity rule as the tap: the flag is read before clickCount is
                            // increased.
                            boolean show = clickCount % 2 == 0;
                            if (adManager != null) {
                                adManager.show(MenuPage.this);
                            } else {
                                try {
                                    new InstallDataTask(MenuPage.this).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            MenuPage.class.getSimpleName(),
                                            cutterLabel.getText().toString(),
                                            System.currentTimeMillis() + ""
                                    );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // On a grant the cutter opens exactly as it would have from an
                                // uninterrupted tap.
                                Intent myIntent = new Intent(MenuPage.this, MusicActivity.class);
                                myIntent.putExtra("show", show);
                                MenuPage.this.startActivity(myIntent);

                                clickCount++;
                            }
                        }
                    } else {
                        // On API 30 and above the answer is matched against audioPermission(),
                        // which gives READ_MEDIA_AUDIO on API 33 and later and
                        // READ_EXTERNAL_STORAGE on API 30 to 32.
                        if (isPermissionGranted(permissions, grantResults, audioPermission())) {
                            boolean show = clickCount % 2 == 0;
                            if (adManager != null) {
                                adManager.show(MenuPage.this);
                            } else {
                                try {
                                    new InstallDataTask(MenuPage.this).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            MenuPage.class.getSimpleName(),
                                            cutterLabel.getText().toString(),
                                            System.currentTimeMillis() + ""
                                    );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Intent myIntent = new Intent(MenuPage.this, MusicActivity.class);
                                myIntent.putExtra("show", show);
                                MenuPage.this.startActivity(myIntent);

                                clickCount++;
                            }
                        }
                    }
                } else if (requestCode == 3) {
                    // Merger replay; like the merger tap it has no adManager branch.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            boolean show = clickCount % 2 == 0;
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        mergerLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, Mp3Merger.class);
                            myIntent.putExtra("show", show);
                            MenuPage.this.startActivity(myIntent);

                            // The counter advances exactly as it would have on a direct tap.
                            clickCount++;
                        }
                    } else {
                        if (isPermissionGranted(permissions, grantResults, audioPermission())) {
                            boolean show = clickCount % 2 == 0;
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        mergerLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, Mp3Merger.class);
                            myIntent.putExtra("show", show);
                            MenuPage.this.startActivity(myIntent);

                            clickCount++;
                        }
                    }
                } else if (requestCode == 4) {
                    // Split replay, which opens SplitSongActivity with from "split".
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            boolean show = clickCount % 2 == 0;
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        splitLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, SplitSongActivity.class);
                            myIntent.putExtra("show", show);
                            myIntent.putExtra("from", "split");
                            MenuPage.this.startActivity(myIntent);

                            clickCount++;
                        }
                    } else {
                        if (isPermissionGranted(permissions, grantResults, audioPermission())) {
                            boolean show = clickCount % 2 == 0;
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        splitLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, SplitSongActivity.class);
                            myIntent.putExtra("show", show);
                            myIntent.putExtra("from", "split");
                            MenuPage.this.startActivity(myIntent);

                            clickCount++;
                        }
                    }
                } else if (requestCode == 5) {
                    // Reverse replay, which sends from "reverse".
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            boolean show = clickCount % 2 == 0;
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        reverseLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, SplitSongActivity.class);
                            myIntent.putExtra("show", show);
                            myIntent.putExtra("from", "reverse");
                            MenuPage.this.startActivity(myIntent);

                            clickCount++;
                        }
                    } else {
                        if (isPermissionGranted(permissions, grantResults, audioPermission())) {
                            boolean show = clickCount % 2 == 0;
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        reverseLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, SplitSongActivity.class);
                            myIntent.putExtra("show", show);
                            myIntent.putExtra("from", "reverse");
                            MenuPage.this.startActivity(myIntent);

                            clickCount++;
                        }
                    }
                } else if (requestCode == 6) {
                    // Mix replay, which opens MixAudio with only the show extra.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            boolean show = clickCount % 2 == 0;
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        mixLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, MixAudio.class);
                            myIntent.putExtra("show", show);
                            MenuPage.this.startActivity(myIntent);

                            clickCount++;
                        }
                    } else {
                        if (isPermissionGranted(permissions, grantResults, audioPermission())) {
                            boolean show = clickCount % 2 == 0;
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        mixLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, MixAudio.class);
                            myIntent.putExtra("show", show);
                            MenuPage.this.startActivity(myIntent);

                            clickCount++;
                        }
                    }
                } else if (requestCode == 7) {
                    // Omit replay, which sends from "omit".
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            boolean show = clickCount % 2 == 0;
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        omitLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, SplitSongActivity.class);
                            myIntent.putExtra("show", show);
                            myIntent.putExtra("from", "omit");
                            MenuPage.this.startActivity(myIntent);

                            clickCount++;
                        }
                    } else {
                        if (isPermissionGranted(permissions, grantResults, audioPermission())) {
                            boolean show = clickCount % 2 == 0;
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        omitLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, SplitSongActivity.class);
                            myIntent.putExtra("show", show);
                            myIntent.putExtra("from", "omit");
                            MenuPage.this.startActivity(myIntent);

                            clickCount++;
                        }
                    }
                } else if (requestCode == 8) {
                    // Convert replay, which sends from "convert".
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            boolean show = clickCount % 2 == 0;
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        convertLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, SplitSongActivity.class);
                            myIntent.putExtra("show", show);
                            myIntent.putExtra("from", "convert");
                            MenuPage.this.startActivity(myIntent);

                            clickCount++;
                        }
                    } else {
                        if (isPermissionGranted(permissions, grantResults, audioPermission())) {
                            boolean show = clickCount % 2 == 0;
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        convertLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, SplitSongActivity.class);
                            myIntent.putExtra("show", show);
                            myIntent.putExtra("from", "convert");
                            MenuPage.this.startActivity(myIntent);

                            clickCount++;
                        }
                    }
                } else if (requestCode == 9) {
                    // Saved-files replay: no show extra and no change to clickCount, and
                    // SavedFiles is started directly with no adManager check.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        if (isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        savedFilesLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, SavedFiles.class);
                            MenuPage.this.startActivity(myIntent);
                        }
                    } else {
                        if (isPermissionGranted(permissions, grantResults, audioPermission())) {
                            try {
                                new InstallDataTask(MenuPage.this).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        MenuPage.class.getSimpleName(),
                                        savedFilesLabel.getText().toString(),
                                        System.currentTimeMillis() + ""
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Intent myIntent = new Intent(MenuPage.this, SavedFiles.class);
                            MenuPage.this.startActivity(myIntent);
                        }
                    }
                }

                // Ends the shared case block after whichever tile branch ran.
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here after being set in onPause.
        paused = false;
    }

    /**
     * The permission that reads audio above Android 10: READ_MEDIA_AUDIO from Android 13 (the
     * level that brought it), READ_EXTERNAL_STORAGE before it.
     */
    static String audioPermission() {
        // For example, this returns READ_MEDIA_AUDIO on API 33 and READ_EXTERNAL_STORAGE on API
        // 30. The callers use it only above Q, after their write-permission check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Looks up one permission name in the parallel arrays passed to onRequestPermissionsResult and
     * reports whether its result is PERMISSION_GRANTED. It returns false when the name is absent,
     * including when both arrays are empty, as they are after a cancelled request.
     */
    public boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        // Stays false unless a matching entry is found.
        boolean allowed = false;

        // Check if the permission exists in the permissions array
        for (int i = 0; i < permissions.length; i++) {
            // The first entry with this name decides. grantResults is read at the same index, so
            // it must be at least as long as permissions up to that point, as the framework
            // delivers them.
            if (permission.equals(permissions[i])) {
                // Check if the permission grant result is granted
                allowed = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                // Stops at the first match, so a later duplicate entry is never consulted.
                break;
            }
        }

        // For example, permissions holding only READ_MEDIA_AUDIO with grantResults
        // [PERMISSION_DENIED] give false, and with [PERMISSION_GRANTED] give true.
        return allowed;
    }

    /**
     * Asks for a single permission under the given request code, with the answer arriving in
     * onRequestPermissionsResult. shouldShowRequestPermissionRationale is true when the user has
     * denied the permission before without blocking further prompts. In that case a request goes
     * out only while permissionRetries is below 2; otherwise the request is always sent and the
     * count still grows.
     */
    public void requestPermissionSafely(int requestCode, String permission) {
        // Once the user has denied the permission before, ask at most twice
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // Since each tap resets permissionRetries to 0 first, the first call after a tap
            // always passes this check; calls made at counts 0 and 1 send a request, and a call at
            // count 2 sends nothing.
            if (permissionRetries < 2) {
                // Increment the permission retry count
                permissionRetries++;
                // Request the permission
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {
            // Increment the permission retry count
            permissionRetries++;
            // Request the permission
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
