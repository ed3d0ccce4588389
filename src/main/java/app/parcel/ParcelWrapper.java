package app.parcel;

import android.os.Parcel;

/**
 * Reads and writes flagged values through one Parcel. Each value is preceded by its flag, so a
 * value that was never written is skipped over by isFlagSet and its fallback is used instead.
 */
public class ParcelWrapper extends ParcelHelper {
	public final Parcel parcel;

	public ParcelWrapper(Parcel parcel) {
		this.parcel = parcel;
	}

	// Reads the next flag; on a mismatch the position is restored so the next check sees it again
	public boolean isFlagSet(int flag) {
		int position = parcel.dataPosition();
		if (position < parcel.dataSize() && parcel.readInt() == flag) {
			return true;
		}
		parcel.setDataPosition(position);
		return false;
	}

	// Rewinds the parcel so that what was written can be read back from the start
	public void prepare() {
		parcel.setDataPosition(0);
	}

	public void writeFlag(int flag) {
		parcel.writeInt(flag);
	}
}
