package app.parcel;

/**
 * Marker for types whose parcelizer class is looked up by name.
 */
public interface ParcelizedType {
}
