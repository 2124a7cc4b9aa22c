/*
 * Detail screen for one entry, started by the list fragments with name, description, svet and
 * filename extras. It shows the text and an image from the assets, then asks for both storage
 * permissions before it wires the download button. The first tap copies the perec asset into the
 * app's external files folder after a two-second delay. The next tap hands that copy to a fixed
 * target package through a FileProvider URI, or opens that package's store page when it is not
 * installed. buttonWork is the state the click handler and the delayed task share.
 */
package textr.tures.add;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class sort extends AppCompatActivity {
    /**
     * onRequestPermissionsResult matches this code to know the answer belongs to
     * requestPermissionsC.
     */
    private static final int PERMISSION_IDC = 55;
    private String fileName;
    /**
     * 0 until the first tap on the download button, 2 while the copy waits, 1 once the file is
     * copied, and 0 again if the copy fails. This decides which branch of the click handler runs.
     */
    private int buttonWork = 0;
    private TextView textDownload;
    private FrameLayout downloadButton;
    private Handler handler;
    /**
     * Holds the copy task posted by the first tap. It is static, so every instance of this
     * activity shares the one field.
     */
    public static Runnable runnable;

    /**
     * Set only after a granted permission request, never when the permissions were already held.
     */
    private File imagePath;

    ImageView largeImg, back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        vinograd.changeColorStatusBar(this);
        downloadButton = findViewById(R.id.download_button);
        textDownload = findViewById(R.id.text_download);
        TextView textName = findViewById(R.id.text_name);
        TextView textDescription = findViewById(R.id.text_description);
        largeImg = findViewById(R.id.large_image);
        back = findViewById(R.id.back_image);
        Intent intent = getIntent();
        textName.setText(intent.getStringExtra("name"));
        textDescription.setText(intent.getStringExtra("description"));
        fileName = intent.getStringExtra("filename");
        try {
            // If the file is missing or unreadable, the IOException is only printed and the image
            // keeps whatever the layout gives it.
            InputStream imageStream = getAssets().open("svet/" + intent.getStringExtra("svet"));
            largeImg.setImageDrawable(Drawable.createFromStream(imageStream, null));
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If both permissions are already held, the button is wired at once. Otherwise mainWork
        // runs only from the permission callback, and until then taps on the button do nothing.
        if (checkPermissionsC()) {
            mainWork();
        } else {
            requestPermissionsC();
        }
    }

    private boolean checkPermissionsC() {
        // True only when both write and read storage are granted.
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermissionsC() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, PERMISSION_IDC);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_IDC:
                // Only grantResults[0], the answer for the write permission, is checked. An empty
                // array, as for a cancelled request, goes to the else branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imagePath = new File(getFilesDir(), "external_files");
                    // mkdir returns false when the folder already exists, and that result is
                    // ignored.
                    imagePath.mkdir();
                    mainWork();
                } else {
                    Log.e("Permissions", "NOT GRANTED");
                }
                break;
        }
    }

    public void copyFile() throws IOException {
        // importPack looks for the file at this same path, the external files folder under the
        // same name.
        File outFile = new File(getExternalFilesDir(null), fileName);
        byte[] buffer = new byte[1024];
        int length;
        // Both streams are closed either way, and a failed copy leaves no partial file.
        try (InputStream myInput = getAssets().open("perec/" + fileName);
             OutputStream myOutput = new FileOutputStream(outFile)) {
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } catch (IOException e) {
            outFile.delete();
            throw e;
        }
    }

    private void importPack() {
        // The authority string must match the FileProvider the app declares, and the file must sit
        // in a folder its paths cover, or getUriForFile throws IllegalArgumentException.
        Uri packs = FileProvider.getUriForFile(this,
                "textr.tures.add.fileprovider", new File(getExternalFilesDir(null), fileName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(packs, "application/octet-stream");
        // NO_HISTORY keeps the receiving screen off the back stack. The read grant added next lets
        // the other app open the content URI without storage permission of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    private void mainWork() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap posts the copy on a Handler made on the main thread, so the copy
                // runs there and the downloading label shows during the delay.
                if (buttonWork == 0) {
                    handler = new Handler();
                    textDownload.setText(R.string.title_downloading);
                    // Set before the delay, so later taps neither schedule another copy nor hand
                    // on a file that is not there yet.
                    buttonWork = 2;
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                copyFile();
                                textDownload.setText(R.string.title_install);
                                buttonWork = 1;
                            } catch (IOException e) {
                                e.printStackTrace();
                                textDownload.setText(R.string.title_download);
                                buttonWork = 0;
                            }
                        }
                    };
                    handler.postDelayed(runnable, 2000);

                } else if (buttonWork == 1) {
                    try {
                        // Either startActivity throws ActivityNotFoundException when no app can
                        // take the intent, and the catch below turns that into a toast.
                        if (isMinecraftInstalled()) {
                            importPack();
                        } else {
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"));
                            startActivity(i);
                        }
                    } catch (ActivityNotFoundException a) {
                        Toast.makeText(sort.this, getResources().getText(R.string.title_notinstalled), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Walks the whole installed-application list and returns true at the first package name equal
     * to the fixed target. It returns false if none match.
     */
    private boolean isMinecraftInstalled() {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals("com.mojang.minecraftpe")) {
                return true;
            }
        }
        return false;
    }
}
