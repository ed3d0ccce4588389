/*
 * Handles taps in a file-browser dialog by turning the tapped label into a target directory, or
 * into a switch to a list of storage devices. Labels in the chooser's entries are matched in
 * order: parent entry, devices entry, internal-memory label, SD-card label, and finally a child
 * name under the current directory. A directory target is navigated to. A non-directory target is
 * handed to the chooser's directory listeners. A null target rebuilds the entries as one or two
 * device labels with capacities. The dialog is then shown again from the chooser's updated state.
 */
package app.camera;

import android.content.DialogInterface;
import android.os.Environment;

import com.valtarix.AngleCamPro.R;

import app.ui.util.DialogUtils;

import java.io.File;

public class ItemClickListener implements DialogInterface.OnClickListener {

	/**
	 * Shared browser whose entries, currentDir and storageRoot this listener reads, and whose
	 * entries and currentDir it rewrites.
	 */
	public final FileBrowser chooser;

	public ItemClickListener(FileBrowser browser) {
		this.chooser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int clickedItem) {

		File item = null;

		// The click index points into the entries array that the chooser last displayed.
		final String name = this.chooser.entries[clickedItem];
		final String internalLabel = this.chooser.context.getString(R.string.Setting_Storage_Internal) + "\n";
		final String externalLabel = this.chooser.context.getString(R.string.Setting_Storage_SDCard) + "\n";

		final int internalLabelSize = internalLabel.length();
		final int externalLabelSize = externalLabel.length();
		final boolean longerThanLabels;

		// Guards the prefix checks below, so substring never runs past the end of a short name.
		longerThanLabels = name.length() > internalLabelSize && name.length() > externalLabelSize;

		if (name.equals("../")) {
			//	user clicked back

			java.util.List<String> rootList = FileBrowser.listStorageRoots(this.chooser.context, true);
			String[] rootPaths = rootList == null ? new String[0] : rootList.toArray(new String[0]);
			// Going up from a directory inside the second storage root that is a strict ancestor
			// of the SD directory leads to the device list instead of to a parent folder.
			if (
					rootPaths.length > 1 && rootPaths[1] != null &&
							this.chooser.currentDir.getAbsolutePath().contains(rootPaths[1]) &&
							FileBrowser.externalSdDir.getAbsolutePath().contains(this.chooser.currentDir.getAbsolutePath()) &&
							FileBrowser.externalSdDir.getAbsolutePath().length() > this.chooser.currentDir.getAbsolutePath().length()
			) {
				//	currentDir lies above the SD card directory: show the device list
				item = null;
			} else {
				item = this.chooser.currentDir.getParentFile();
			}

		} else if (name.equals("../ [Devices]")) {
			//	user clicked the devices context list

		} else if (longerThanLabels && name.substring(0, internalLabelSize).equals(internalLabel)) {
			//	user clicked Internal Memory

			item = Environment.getExternalStorageDirectory();

		} else if (longerThanLabels && name.substring(0, externalLabelSize).equals(externalLabel)) {
			//	user clicked SD Card

			item = FileBrowser.externalSdDir;

		} else {
			//	user clicked a subdirectory

			item = new File(this.chooser.currentDir, name);
		}

		// A null item comes from the devices entry or from going up past the SD path, and both
		// build the device list.
		if (item != null) {
			if (!item.isDirectory()) {
				// A non-directory item is passed to every directory listener, and the method
				// returns without reshowing the dialog.
				this.chooser.directoryListeners.forEachItem(new FileResultHandler(this.chooser, item));
				return;
			}
			this.chooser.navigateTo(item);

			dialog.cancel();
			dialog.dismiss();
		} else {
			// A null currentDir marks that the device list is being shown, not a folder.
			this.chooser.currentDir = null;

			java.util.List<String> rootPaths = FileBrowser.listStorageRoots(this.chooser.context, true);

			android.os.StatFs stat = new android.os.StatFs(this.chooser.storageRoot);

			long blocks = stat.getBlockCountLong(), blockSize = stat.getBlockSizeLong(), availableBlocks = stat.getAvailableBlocksLong();
			// Scaling by 100 before dividing by 1024 three times keeps two decimals in whole GiB
			// hundredths. For example, 1,000,000 blocks of 4096 bytes gives 409,600,000,000, then
			// 381, which later shows as 3.81GB.
			blocks *= blockSize * 100;
			blocks /= 1024;
			blocks /= 1024;
			blocks /= 1024;

			availableBlocks *= blockSize * 100;
			availableBlocks /= 1024;
			availableBlocks /= 1024;
			availableBlocks /= 1024;

			// Dividing by 100 turns hundredths back into gigabytes for display.
			float blocksGB = ((float) blocks) / 100;
			float availableBlocksGB = ((float) availableBlocks) / 100;

			java.util.ArrayList<String> devices = new java.util.ArrayList<>();

			devices.add(this.chooser.context.getString(R.string.Setting_Storage_Internal) + "\n" +
					this.chooser.context.getString(R.string.Setting_Storage_Capacity) + ": " + availableBlocksGB + "GB/" + blocksGB + "GB (" + (int) (availableBlocksGB * 100 / blocksGB) + "%)");

			// The SD card entry needs a second storage root; with one root only the internal entry is listed.
			if (rootPaths != null && rootPaths.size() > 1) {
			stat = new android.os.StatFs(rootPaths.get(1));

			blocks = stat.getBlockCountLong();
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
			blocks *= blockSize * 100;
			blocks /= 1024;
			blocks /= 1024;
			blocks /= 1024;

			availableBlocks *= blockSize * 100;
			availableBlocks /= 1024;
			availableBlocks /= 1024;
			availableBlocks /= 1024;

			blocksGB = ((float) blocks) / 100;
			availableBlocksGB = ((float) availableBlocks) / 100;

			this.chooser.context.getExternalFilesDirs(null);
			String externalPath = FileBrowser.externalSdDir.getPath();
			// Puts "[SD]" in front of the SD path relative to the second root.
			String displayPath = DialogUtils.newBuilder("[SD]").append(externalPath.substring(rootPaths.get(1).length())).toString();
			// Drops the final five characters of that relative path.
			displayPath = displayPath.substring(0, displayPath.length() - 5);

			// SD card entry: capacity followed by the two warnings
			String label = DialogUtils.newBuilder(
					this.chooser.context.getString(R.string.Setting_Storage_SDCard) + "\n" +
							this.chooser.context.getString(R.string.Setting_Storage_Capacity) + ": " + availableBlocksGB + "GB/" + blocksGB + "GB (" + ((int) (availableBlocksGB * 100 / blocksGB)) + "%)\n"
			)
					.append(this.chooser.context.getString(R.string.Setting_Storage_SDCard_Warning1)).append(" ").append(displayPath).append("\n").toString();
			label = DialogUtils.newBuilder(label).append(this.chooser.context.getString(R.string.Setting_Storage_SDCard_Warning2)).toString();

			devices.add(label);
			}

			// These labels replace the entries, so the next click is matched by the internal or SD
			// prefix branches above.
			this.chooser.entries = devices.toArray(new String[0]);
			dialog.cancel();
		}

		// Reached for every path except a non-directory item, and redraws using the new entries or
		// directory.
		this.chooser.showDialog();
	}

}
