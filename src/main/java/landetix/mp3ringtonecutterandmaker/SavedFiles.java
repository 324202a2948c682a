/*
 * Shows seven buttons that each open MyMusic with a "from" extra from "s1" to "s7", but only once
 * write-external-storage permission is held. When the permission is missing, a click records its
 * option in selectedOption, resets the retry counter and asks for the permission.
 * onRequestPermissionsResult then maps the request code, and for code 3 also selectedOption, back
 * to the same launch. A shared clickCount alternates the "show" extra across every launch,
 * whichever path starts it. The action bar title uses a custom font, and its up arrow closes the
 * screen.
 */
package landetix.mp3ringtonecutterandmaker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SavedFiles extends AppCompatActivity {

    private Button songCutterButton;
    private Button mp3MergerButton;
    private Button splitButton;
    private Button reverseAudioButton;
    private Button mixAudioButton;
    private Button omitAudioButton;
    private Button convertAudioButton;

    private ActionBar actionBar;
    private Typeface typeface;

    /**
     * Starts at 1, so the first launch sends show=false and the next sends true. It only grows
     * after startActivity runs, on either the click path or the permission-result path.
     */
    int clickCount = 1;
    ProgressDialog progressDialog;

    SharedPreferences preferences;

    /**
     * Set to 1..7 by the last clicked button before any permission request. The result handler
     * reads it only to tell split (3) from reverse audio (4), because both buttons ask with
     * request code 3.
     */
    int selectedOption;
    /**
     * Counts requests made through requestPermission. Every button click resets it to 0 before
     * asking.
     */
    int permissionRetries = 0;

    /**
     * Asks for one permission under the given request code. When Android says a rationale should
     * be shown, the user has already denied once, so the request goes out only while fewer than
     * two retries have been counted. Otherwise it always asks. The answer arrives in
     * onRequestPermissionsResult with the same requestCode.
     */
    public void requestPermission(int requestCode, String permissionName) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                permissionName)) {
            // With the counter reset to 0 by the click, a single click passes this check. The cap
            // of 2 only matters if requestPermission is called again without a reset.
            if (permissionRetries < 2) {
                permissionRetries++;
                ActivityCompat.requestPermissions(this, new String[]{permissionName}, requestCode);
            }
        } else {
            // This branch counts the request as well but has no cap. It covers the first ask and
            // also the case where the system itself suppresses the dialog.
            permissionRetries++;
            ActivityCompat.requestPermissions(this, new String[]{permissionName}, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default preferences are read for the "adfree" boolean, which defaults to false when
        // absent.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (preferences.getBoolean("adfree", false)) {
            setContentView(R.layout.activity_saved_files_adfree);
        } else {
            setContentView(R.layout.activity_saved_files_adfree);
        }
        // One typeface loaded from assets is shared by the action bar title and all seven buttons.
        typeface = Typeface.createFromAsset(getAssets(), "Muli-SemiBold.ttf");

        SpannableString s = new SpannableString("Saved Files");
        // The span covers the whole title, from 0 to its length. EXCLUSIVE_EXCLUSIVE means text
        // inserted at either edge would not take the font.
        s.setSpan(new FontType("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar = getSupportActionBar();
        actionBar.setTitle(s);
        // Enables the up arrow. A tap on it reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        songCutterButton = findViewById(R.id.songcutter);
        mp3MergerButton = findViewById(R.id.mp3merger);
        splitButton = findViewById(R.id.split);
        reverseAudioButton = findViewById(R.id.reverseaudio);
        mixAudioButton = findViewById(R.id.mixaudio);
        omitAudioButton = findViewById(R.id.omitaudio);
        convertAudioButton = findViewById(R.id.convertaudio);

        songCutterButton.setTypeface(typeface);
        mp3MergerButton.setTypeface(typeface);
        splitButton.setTypeface(typeface);
        reverseAudioButton.setTypeface(typeface);
        mixAudioButton.setTypeface(typeface);
        omitAudioButton.setTypeface(typeface);
        convertAudioButton.setTypeface(typeface);

        if (!preferences.getBoolean("adfree", false)) {
        }

        // A non-cancelable wait dialog is prepared here but not shown in this method.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");

        // All seven listeners follow this pattern: set selectedOption, then either request
        // permission or launch MyMusic directly. Each launch duplicates the branch in
        // onRequestPermissionsResult for its code.
        songCutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 1;
                if (ContextCompat.checkSelfPermission(SavedFiles.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    requestPermission(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // Example: with clickCount 1 the check 1 % 2 == 0 is false, so show=false and
                    // the count becomes 2; the next launch from any button sends show=true.
                    boolean show = clickCount % 2 == 0;
                    Intent i = new Intent(SavedFiles.this, MyMusic.class);
                    i.putExtra("from", "s1");
                    i.putExtra("show", show);
                    startActivity(i);
                    // The increment comes after startActivity, so show alternates per launch
                    // rather than per click; clicks that only trigger a permission request leave
                    // it unchanged.
                    clickCount += 1;
                }
            }
        });

        mp3MergerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 2;
                if (ContextCompat.checkSelfPermission(SavedFiles.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    requestPermission(2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    boolean show = clickCount % 2 == 0;
                    Intent i = new Intent(SavedFiles.this, MyMusic.class);
                    i.putExtra("from", "s2");
                    i.putExtra("show", show);
                    startActivity(i);
                    clickCount += 1;
                }
            }
        });

        splitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 3;
                if (ContextCompat.checkSelfPermission(SavedFiles.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    requestPermission(3, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    boolean show = clickCount % 2 == 0;
                    Intent i = new Intent(SavedFiles.this, MyMusic.class);
                    i.putExtra("from", "s3");
                    i.putExtra("show", show);
                    startActivity(i);
                    clickCount += 1;
                }
            }
        });

        reverseAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 4;
                if (ContextCompat.checkSelfPermission(SavedFiles.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    // Reverse audio uses request code 3, the same as split. The result handler
                    // relies on selectedOption being 4 to send "s4" instead of "s3".
                    requestPermission(3, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    boolean show = clickCount % 2 == 0;
                    Intent i = new Intent(SavedFiles.this, MyMusic.class);
                    i.putExtra("from", "s4");
                    i.putExtra("show", show);
                    startActivity(i);
                    clickCount += 1;
                }
            }
        });

        mixAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 5;
                if (ContextCompat.checkSelfPermission(SavedFiles.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    // Mix audio (option 5) asks with code 4, and the result handler maps code 4 to
                    // "s5".
                    requestPermission(4, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    boolean show = clickCount % 2 == 0;
                    Intent i = new Intent(SavedFiles.this, MyMusic.class);
                    i.putExtra("from", "s5");
                    i.putExtra("show", show);
                    startActivity(i);
                    clickCount += 1;
                }
            }
        });

        omitAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 6;
                if (ContextCompat.checkSelfPermission(SavedFiles.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    // Omit audio (option 6) asks with code 5, which the result handler maps to
                    // "s6".
                    requestPermission(5, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    boolean show = clickCount % 2 == 0;
                    Intent i = new Intent(SavedFiles.this, MyMusic.class);
                    i.putExtra("from", "s6");
                    i.putExtra("show", show);
                    startActivity(i);
                    clickCount += 1;
                }
            }
        });

        convertAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedOption = 7;
                if (ContextCompat.checkSelfPermission(SavedFiles.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionRetries = 0;
                    // Convert audio (option 7) asks with code 6, which the result handler maps to
                    // "s7".
                    requestPermission(6, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    boolean show = clickCount % 2 == 0;
                    Intent i = new Intent(SavedFiles.this, MyMusic.class);
                    i.putExtra("from", "s7");
                    i.putExtra("show", show);
                    startActivity(i);
                    clickCount += 1;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the action bar's up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {

            // close this activity

            this.finish();

        }
        // Super is still called after finish, so the base class also sees the home press.
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any code outside 1 to 6 returns here without launching anything.
        if (requestCode != 1 && requestCode != 2 && requestCode != 3 && requestCode != 3 && requestCode != 4 && requestCode != 5 && requestCode != 6) {
            return;
        }
        // Each branch launches MyMusic only if write-external-storage was granted. A denial does
        // nothing and leaves clickCount unchanged.
        if (requestCode == 1) {
            if (isPermissionGranted(permissions, grantResults,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                boolean show = clickCount % 2 == 0;
                Intent i = new Intent(SavedFiles.this, MyMusic.class);
                i.putExtra("from", "s1");
                i.putExtra("show", show);
                startActivity(i);
                clickCount += 1;
            }
        } else if (requestCode == 2) {
            if (isPermissionGranted(permissions, grantResults,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                boolean show = clickCount % 2 == 0;
                Intent i = new Intent(SavedFiles.this, MyMusic.class);
                i.putExtra("from", "s2");
                i.putExtra("show", show);
                startActivity(i);
                clickCount += 1;
            }
        } else if (requestCode == 3 && selectedOption != 4) {
            if (isPermissionGranted(permissions, grantResults,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                boolean show = clickCount % 2 == 0;
                Intent i = new Intent(SavedFiles.this, MyMusic.class);
                i.putExtra("from", "s3");
                i.putExtra("show", show);
                startActivity(i);
                clickCount += 1;
            }
        } else if (requestCode == 3) {
            // the reverse audio button shares request code 3 with the split button
            if (isPermissionGranted(permissions, grantResults,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                boolean show = clickCount % 2 == 0;
                Intent i = new Intent(SavedFiles.this, MyMusic.class);
                i.putExtra("from", "s4");
                i.putExtra("show", show);
                startActivity(i);
                clickCount += 1;
            }
        } else if (requestCode == 4) {
            if (isPermissionGranted(permissions, grantResults,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                boolean show = clickCount % 2 == 0;
                Intent i = new Intent(SavedFiles.this, MyMusic.class);
                i.putExtra("from", "s5");
                i.putExtra("show", show);
                startActivity(i);
                clickCount += 1;
            }
        } else if (requestCode == 5) {
            if (isPermissionGranted(permissions, grantResults,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                boolean show = clickCount % 2 == 0;
                Intent i = new Intent(SavedFiles.this, MyMusic.class);
                i.putExtra("from", "s6");
                i.putExtra("show", show);
                startActivity(i);
                clickCount += 1;
            }
        } else if (requestCode == 6) {
            if (isPermissionGranted(permissions, grantResults,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                boolean show = clickCount % 2 == 0;
                Intent i = new Intent(SavedFiles.this, MyMusic.class);
                i.putExtra("from", "s7");
                i.putExtra("show", show);
                startActivity(i);
                clickCount += 1;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finds the named permission in the result arrays and reports whether its grant entry is
     * PERMISSION_GRANTED. The two arrays are parallel, so index i of grantResults belongs to
     * permissions[i].
     */
    public boolean isPermissionGranted(
            String permissions[], int[] grantResults, String permission) {
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                // Only the first matching entry is checked; later duplicates are ignored.
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        // Also reached when both arrays are empty, which Android delivers when the request dialog
        // is interrupted, so an interrupted request counts as not granted.
        return false;
    }
}
