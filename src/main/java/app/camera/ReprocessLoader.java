/*
 * Prepares the reprocess dialog once a photo is waiting for it. When the pending flag is set and
 * both cached images exist, it shows the small preview, optionally loads EXIF data, queues an
 * address-list update on the work handler and derives a base font size from the full photo. It
 * then unlocks the dialog's inputs and filename choices and clears the flag. It writes straight
 * into the host's fields and views, so it has to run on the thread that owns those views, and it
 * does nothing while either file is missing.
 */
package app.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.AutoSizeableTextView;

import com.valtarix.AngleCamPro.R;

import java.io.File;
import java.text.SimpleDateFormat;

public class ReprocessLoader implements Runnable {
    /**
     * Dialog whose settings, views and fields this runnable reads and fills in.
     */
    public final ReprocessDialog host;

    public ReprocessLoader(ReprocessDialog reprocessDialog) {
        this.host = reprocessDialog;
    }

    public void run() {
        if (this.host.settings.reprocessPending) {
            // Both images are read from the app cache directory under fixed names; if either is
            // absent the flag stays set, so a later run can try again.
            File previewFile = new File(this.host.context.getCacheDir() + File.separator + "reprocess_s.png");
            File photoFile = new File(this.host.context.getCacheDir() + File.separator + "reprocess.jpg");
            if (previewFile.exists() && photoFile.exists()) {
                // Exceptions while showing the preview are swallowed so the rest of the setup
                // still runs.
                try {
                    this.host.previewBitmap = BitmapFactory.decodeFile(previewFile.getAbsolutePath());
                    this.host.previewImage.setImageBitmap(this.host.previewBitmap);
                    this.host.previewImage.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
                // From Android 10, location data in media needs ACCESS_MEDIA_LOCATION; without it
                // the user is warned, but the EXIF loading below still runs.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    if (this.host.settings.importMediaLocation && ContextCompat.checkSelfPermission(this.host.activity, Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this.host.context, this.host.resources.getString(R.string.ErrorMsg_MediaLocationA10), Toast.LENGTH_LONG).show();
                    }
                }
                if (this.host.settings.importMediaLocation) {
                    this.host.writeExifToFile = this.host.loadExif();
                }
                // The address list is refreshed on the work handler rather than inside this run.
                this.host.workHandler.post(new AddressListUpdater(this.host));
                try {
                    // previewBitmap is replaced by the full photo, while the image view keeps the
                    // small bitmap set above.
                    this.host.previewBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                    if (this.host.previewBitmap.getWidth() > this.host.previewBitmap.getHeight()) {
                        this.host.baseFontSize = this.host.previewBitmap.getHeight();
                    } else {
                        this.host.baseFontSize = this.host.previewBitmap.getWidth();
                    }
                    // The shorter side S gives (S/4 - 24)/8 with a floor of 12; e.g. a 4096x3072
                    // photo gives 3072/4 = 768, 768 - 24 = 744, 744/8 = 93, while a 416-pixel side
                    // gives 10, which is raised to 12.
                    this.host.baseFontSize = ((this.host.baseFontSize / 4) - 24) / 8;
                    if (this.host.baseFontSize <= 12) {
                        this.host.baseFontSize = 12;
                    }
                } catch (Exception e) {
                    // A null or failed decode ends up here and falls back to the minimum of 12.
                    this.host.baseFontSize = 12;
                }
                // Step 1 gets the highlight color and steps 2 and 3 share the other color.
                this.host.step1Label.setTextColor(Color.parseColor("#1696C5"));
                this.host.step2Label.setTextColor(Color.parseColor("#800000"));
                this.host.step3Label.setTextColor(Color.parseColor("#800000"));
                // Comment inputs unlock only when comment stamping is on, but the comment checkbox
                // always does; each value field follows its own stamp setting while its checkbox
                // is always enabled.
                if (this.host.settings.stampComment) {
                    this.host.commentEditText.setEnabled(true);
                    this.host.commentSpinnerCheckBox.setEnabled(true);
                    this.host.commentSpinner.setEnabled(true);
                }
                this.host.commentCheckBox.setEnabled(true);
                this.host.latitudeEditText.setEnabled(this.host.settings.stampLatitude);
                this.host.longitudeEditText.setEnabled(this.host.settings.stampLongitude);
                this.host.altitudeEditText.setEnabled(this.host.settings.stampAltitude);
                this.host.accuracyEditText.setEnabled(this.host.settings.stampAccuracy);
                this.host.azimuthEditText.setEnabled(this.host.settings.stampAzimuth);
                this.host.pitchEditText.setEnabled(this.host.settings.stampPitch);
                this.host.timeEditText.setEnabled(this.host.settings.stampTime);
                this.host.latitudeCheckBox.setEnabled(true);
                this.host.longitudeCheckBox.setEnabled(true);
                this.host.altitudeCheckBox.setEnabled(true);
                this.host.accuracyCheckBox.setEnabled(true);
                this.host.azimuthCheckBox.setEnabled(true);
                this.host.pitchCheckBox.setEnabled(true);
                this.host.timeCheckBox.setEnabled(true);
                // With an original filename known, both keep-original options are enabled and
                // labelled, one with that name and one with the photo time in yyyyMMdd_HHmmss form
                // plus _Reprocess.jpg. Without it, the new-filename option is preselected and the
                // original options are not enabled here.
                if (this.host.settings.reprocessFilename != null) {
                    this.host.originalFilenameRadio.setEnabled(true);
                    this.host.originalFilenameRadio.setText(new StringBuilder(this.host.resources.getString(R.string.Reprocess_Filename_OriginalFilename)).append(" (").append(this.host.settings.reprocessFilename).append(")").toString());
                    this.host.originalDatetimeRadio.setEnabled(true);
                    this.host.originalDatetimeRadio.setText(new StringBuilder(this.host.resources.getString(R.string.Reprocess_Filename_OriginalDatetime)).append(" (").append(new SimpleDateFormat("yyyyMMdd'_'HHmmss").format(Long.valueOf(this.host.photoTimeMillis))).append("_Reprocess.jpg").append(")").toString());
                    // Below API 26 the labels auto-size only when the radio implements
                    // AutoSizeableTextView.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Auto-size text shrinks long labels in 1 dp steps between 1 and 20
                        // dp.
                        this.host.originalFilenameRadio.setAutoSizeTextTypeUniformWithConfiguration(1, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
                        this.host.originalDatetimeRadio.setAutoSizeTextTypeUniformWithConfiguration(1, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            this.host.originalFilenameRadio.setAutoSizeTextTypeUniformWithConfiguration(1, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
                        } else if (this.host.originalFilenameRadio instanceof AutoSizeableTextView) {
                            ((AutoSizeableTextView) this.host.originalFilenameRadio).setAutoSizeTextTypeUniformWithConfiguration(1, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
                        }
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            this.host.originalDatetimeRadio.setAutoSizeTextTypeUniformWithConfiguration(1, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
                        } else if (this.host.originalDatetimeRadio instanceof AutoSizeableTextView) {
                            ((AutoSizeableTextView) this.host.originalDatetimeRadio).setAutoSizeTextTypeUniformWithConfiguration(1, 20, 1, TypedValue.COMPLEX_UNIT_DIP);
                        }
                    }
                } else {
                    this.host.newFilenameRadio.setChecked(true);
                }
                this.host.newFilenameRadio.setEnabled(true);
                this.host.okButton.setEnabled(true);
                // Clearing the flag makes later runs do nothing until the flag is set again.
                this.host.settings.reprocessPending = false;
            }
        }
    }
}
