package app.parcel;

import android.os.Parcelable;

/**
 * Subclasses read and write through a ParcelWrapper's parcel, so the helper methods below only
 * work when this object is a ParcelWrapper.
 */
public abstract class ParcelHelper {
	public abstract boolean isFlagSet(int flag);
	public abstract void prepare();

	public abstract void writeFlag(int flag);

	public int readIntIfFlag(int value, int flag) {
		// Reads from the parcel only when the flag is set; otherwise the parcel is left untouched
		// and the fallback value is returned.
		return isFlagSet(flag) ? ((ParcelWrapper) this).parcel.readInt() : value;
	}

	public void writeIntWithFlag(int value, int flag){
		// The flag is written before the value, so a reader must check the flag first to stay
		// aligned with the stream.
		writeFlag(flag);
		((ParcelWrapper) this).parcel.writeInt(value);
	}

	/**
	 * @param value Value returned if flag is not set
	 * @param flag Flag to check set status of
	 *
	 * @return Either {@code value} if {@code flag} is not set, or a new instance parsed from parcel
	 */
	public <T extends Parcelable> T readParcelableIfFlag(T value, int flag) {
		return isFlagSet(flag) ? ((ParcelWrapper) this).parcel.readParcelable(ParcelWrapper.class.getClassLoader()) : value;
	}

	// Loads the "<SimpleName>Parcelizer" class from the same package as the given type
	public static Class loadParcelizer(Class<? extends ParcelizedType> clazz) throws ClassNotFoundException {
		// The class is resolved without being initialised, using the loader of the given type; a
		// type with no matching parcelizer throws ClassNotFoundException.
		return Class.forName(String.format("%s.%sParcelizer", clazz.getPackage().getName(), clazz.getSimpleName()), false, clazz.getClassLoader());
	}
}
