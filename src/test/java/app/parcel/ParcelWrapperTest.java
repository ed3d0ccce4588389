/*
 * Writes a parcel through ParcelWrapper, mixing flagged ints with a bare flag followed by a raw
 * parcelable, then reads it back through a second wrapper on the same parcel, in write order.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelWrapperTest {

    @Test
    public void flaggedValuesReadBackAndMissingOnesFallBack() {
        Parcel parcel = Parcel.obtain();
        ParcelWrapper writer = new ParcelWrapper(parcel);
        Bundle bundle = new Bundle();
        bundle.putString("name", "north");
        writer.writeIntWithFlag(42, 1);
        writer.writeFlag(3);
        parcel.writeParcelable(bundle, 0);
        writer.writeIntWithFlag(-7, 4);

        ParcelWrapper reader = new ParcelWrapper(parcel);
        reader.prepare();
        assertEquals(42, reader.readIntIfFlag(0, 1));
        // Flag 2 was never written, so the default 99 comes back, and flag 3 is still there for
        // the following read.
        assertEquals(99, reader.readIntIfFlag(99, 2));
        Bundle read = reader.readParcelableIfFlag(null, 3);
        assertEquals("north", read.getString("name"));
        assertEquals(-7, reader.readIntIfFlag(0, 4));
        // Nothing follows the last value, so asking for flag 4 again falls back to the default 5.
        assertEquals(5, reader.readIntIfFlag(5, 4));
        parcel.recycle();
    }
}
