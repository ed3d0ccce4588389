/*
 * Lets the user walk the device's directories in an AlertDialog. navigateTo records a directory,
 * refreshes storageRoot and rebuilds entries: a parent or devices entry first, then the readable
 * children that pass the filter. showDialog then shows those entries under a title shortened
 * relative to the storage roots, with Modify and Cancel only in folder-only mode. Item clicks and
 * buttons go to separate listener classes that are handed this browser. The static helpers
 * listStorageRoots and getVolumeRoot turn app-specific external directories into volume root
 * paths, and listStorageRoots also records the second such directory in externalSdDir.
 */
package app.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.valtarix.AngleCamPro.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class FileBrowser {
    public final Activity activity;
    public ListenerList<DirectoryChangeListener> directoryListeners = new ListenerList<>();
    /**
     * Names shown as dialog items, rebuilt by every navigateTo; the first one may be the ../ or
     * ../ [Devices] entry rather than a child.
     */
    public String[] entries;
    /**
     * When set and foldersOnly is false, files must end with this suffix; names are lowercased
     * before comparing, so a suffix with capitals matches no file.
     */
    public String extensionFilter;
    /**
     * Defaults to true, which lists only visible directories and gives the dialog Modify and
     * Cancel buttons.
     */
    public boolean foldersOnly = true;
    public File currentDir;
    public ListenerList<PathChosenListener> pathListeners = new ListenerList<>();
    public Context context;

    public interface DirectoryChangeListener {
        void onDirectoryChanged(File file);
    }

    public interface PathChosenListener {
        void onPathChosen(File file);
    }

    /**
     * Path of the primary external storage directory, refreshed on each navigateTo and used to
     * shorten the dialog title.
     */
    public String storageRoot;
    /**
     * Set by listStorageRoots to the second directory it receives, even when that entry is null or
     * not mounted; shared by all instances.
     */
    public static File externalSdDir;

    /**
     * A directory that does not exist is replaced by the primary external storage directory.
     * context must be assigned before navigateTo, which reads it when deciding on the devices
     * entry.
     */
    public FileBrowser(Activity activity, File file, Context context) {
        this.activity = activity;
        this.context = context;
        this.extensionFilter = null;
        if (!file.exists()) {
            file = Environment.getExternalStorageDirectory();
        }
        navigateTo(file);
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // With no current directory the dialog is titled with the storage device label and, in
        // folder mode, offers only Cancel.
        if (this.currentDir == null) {
            builder.setTitle(context.getString(R.string.Setting_Storage_Device));
            if (this.foldersOnly) {
                builder.setNegativeButton(context.getString(R.string.Cancel), new DismissDialogListener(this));
            }
        } else {
            String path = this.currentDir.getPath();
            // Paths under the primary root drop that prefix, e.g. root /storage/emulated/0 and
            // directory /storage/emulated/0/DCIM give the title /DCIM/, and the root itself gives
            // /.
            if (path.startsWith(this.storageRoot)) {
                path = currentDir.getPath().substring(this.storageRoot.length());
            } else {
                List<String> list = listStorageRoots(context, true);
                // listStorageRoots returns null when nothing is mounted: no volume, no prefix.
                String[] sdCards = list == null ? new String[0] : list.toArray(new String[0]);
                // With the primary included, index 1 is the next mounted volume root; e.g. with
                // root /storage/card, the directory /storage/card/DCIM is titled [SD]/DCIM/. Other
                // paths are shown in full.
                if (sdCards.length > 1) {
                    if (path.startsWith(sdCards[1])) {
                        path = "[SD]" + path.substring(sdCards[1].length());
                    }
                }
            }
            builder.setTitle(path + "/");
            if (this.foldersOnly) {
                builder.setPositiveButton(context.getString(R.string.Modify), new ConfirmFolderListener(this));
                builder.setNegativeButton(context.getString(R.string.Cancel), new CancelDialogListener(this));
            }
        }
        builder.setItems(this.entries, new ItemClickListener(this));
        builder.show().show();
    }

    /**
     * Returns root paths of mounted external volumes, or null when none qualify. A single reported
     * directory must be non-null and mounted, and is dropped when the primary is excluded and
     * emulated. Otherwise index 0 is added only when primaryIncluded, and each later mounted entry
     * is added; e.g. two mounted volumes give both roots with primaryIncluded true and only the
     * second with false.
     */
    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    public static List<String> listStorageRoots(Context context, boolean primaryIncluded) {
        File[] vols = ContextCompat.getExternalFilesDirs(context, null);
        if (vols == null || vols.length == 0) {
            return null;
        }
        if (vols.length == 1) {
            if (vols[0] == null) return null;
            if (! Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(vols[0]))) {return null; }
            if (! primaryIncluded && Environment.isExternalStorageEmulated()) { return null; }
        }
        ArrayList<String> results = new ArrayList();
        if (primaryIncluded || vols.length == 1) {
            results.add(getVolumeRoot(vols[0]));
        }
        for (int i = 1; i < vols.length; i++) {
            if (i == 1) {
                externalSdDir = vols[1];
            }
            if ((vols[i] != null) && Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(vols[i]))) {
                results.add(getVolumeRoot(vols[i]));
            }
        }
        if (results.isEmpty()) { return null; }
        return results;
    }

    /**
     * Returns null for null input. The walk stops at the first parent that is missing or reports a
     * different total space; e.g. if a directory and its two nearest ancestors report the same
     * size but the third ancestor does not, the second ancestor's path is returned.
     */
    public static String getVolumeRoot(File vol) {
        if (vol == null) { return null; }
        // Walk up while the parent still reports the same total space, i.e. lies on the same volume
        long vol_size = vol.getTotalSpace();
        do {
            File parent = vol.getParentFile();
            if ( parent == null ) { break; }
            if ( parent.getTotalSpace() != vol_size ) { break; }
            vol = parent;
        } while (vol != null);
        return vol.getAbsolutePath();
    }

    /**
     * currentDir is stored before the existence check, so a missing directory stays current with
     * an empty entry list.
     */
    public final void navigateTo(File file) {
        this.currentDir = file;
        this.storageRoot = Environment.getExternalStorageDirectory().getPath();
        List<String> entryList = new ArrayList();
        if (file.exists()) {
            // Only path lengths are compared, so any directory with a parent and a path longer
            // than storageRoot gets ../; otherwise ../ [Devices] appears when a second media or
            // files directory is reported.
            if (file.getParentFile() != null && this.currentDir.getPath().length() > this.storageRoot.length()) {
                entryList.add("../");
            } else {
                // From API 21 the check uses getExternalMediaDirs, below it
                // ContextCompat.getExternalFilesDirs; either way index 1 must exist and be
                // non-null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    File[] list = context.getExternalMediaDirs();
                    if (list.length > 1) {
                        if (list[1] != null) {
                            entryList.add("../ [Devices]");
                        }
                    }
                } else {
                    File[] list = ContextCompat.getExternalFilesDirs(context, null);
                    if (list.length > 1) {
                        if (list[1] != null) {
                            entryList.add("../ [Devices]");
                        }
                    }
                }
            }
            // list returns null for a directory that can't be listed: it shows no entries then.
            String[] names = this.currentDir.list(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    File entry = new File(dir, filename);
                    // Unreadable entries are always skipped; in folder mode only visible
                    // directories remain.
                    if (!entry.canRead()) {
                        return false;
                    }
                    if (FileBrowser.this.foldersOnly) {
                        return entry.isDirectory() && !entry.isHidden();
                    }
                    // Outside folder mode a filter keeps matching files plus visible directories;
                    // with no filter every readable entry, hidden ones included, is kept.
                    if (FileBrowser.this.extensionFilter != null) {
                        if (!(filename.toLowerCase().endsWith(FileBrowser.this.extensionFilter) || (entry.isDirectory() && !entry.isHidden()))) {
                            return false;
                        }
                        return true;
                    } else {
                        return true;
                    }
                }
            });
            // Children follow the parent entry in the order File.list returns them, which is not
            // sorted.
            for (String name : names == null ? new String[0] : names) {
                entryList.add(name);
            }
        }
        this.entries = entryList.toArray(new String[0]);
    }
}
