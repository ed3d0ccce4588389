/*
 * Checks the overlay's coordinate arithmetic and the orientation debounce on an activity that
 * AppHost.start builds. The first test feeds fixed points through formatCoordinates, toUtm, the
 * static CoordTransform conversions and getGeoidOffset, and reads results from the overlay's
 * coordinateStrings array or from return values. The second test commits the orientation
 * preference before start-up, then calls orientationListener directly and reads currentRotation,
 * the requested screen orientation and the preview's deviceRotation.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;

import com.valtarix.AngleCamPro.AppHost;
import com.valtarix.AngleCamPro.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the live overlay rests on: coordinate formats, UTM, the GCJ-02 / BD-09 datums, the
 * geoid grid lookup and the debounce that turns orientation readings into a layout rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlayRulesTest {

    @Test
    public void coordinateFormatsUtmDatumsAndGeoid() throws Exception {
        // Every check below shares this one overlay, and each format or UTM call overwrites
        // coordinateStrings before it is read.
        RefreshCallback overlay = AppHost.start().get().overlayView;
        // Index 0 takes the first argument (the latitude, N/S), index 1 the second (E/W).
        String[][] expected = {
                {"-33.8688", "-70.6693"},
                {"-33\u00b052.128\u2032", "-70\u00b040.158\u2032"},
                {"-33\u00b052\u20328\u2033", "-70\u00b040\u20329\u2033"},
                {"33.8688\u00b0S", "70.6693\u00b0W"},
                {"33\u00b052.128\u2032S", "70\u00b040.158\u2032W"},
                {"33\u00b052\u20328\u2033S", "70\u00b040\u20329\u2033W"}};
        // Formats 0 to 2 keep the sign, and formats 3 to 5 drop it and append S or W; worked:
        // 0.8688 degrees times 60 is 52.128 minutes, and 0.128 minutes times 60 is 7.68 seconds,
        // shown as 8.
        for (int format = 0; format < expected.length; format++) {
            overlay.formatCoordinates(-33.8688, -70.6693, format);
            assertArrayEquals(expected[format], new String[]{overlay.coordinateStrings[0], overlay.coordinateStrings[1]});
        }

        // Each row holds latitude, longitude, expected easting and expected northing, checked to
        // within 1 m; the southern row's northing near 6.25 million comes from the 10,000,000 m
        // false northing of southern UTM zones.
        double[][] utm = {{35.681236, 139.767125, 388435, 3949293}, {-33.8688, 151.2093, 334368, 6250948},
                {48.8584, 2.2945, 448252, 5411954}, {40.6892, -74.0445, 580735, 4504695}};
        String[] zones = {"54S", "56H", "31U", "18T"};
        for (int i = 0; i < utm.length; i++) {
            overlay.toUtm(utm[i][0], utm[i][1]);
            assertEquals(zones[i], overlay.coordinateStrings[0]);
            assertEquals(utm[i][2], Double.parseDouble(overlay.coordinateStrings[1]), 1);
            assertEquals(utm[i][3], Double.parseDouble(overlay.coordinateStrings[2]), 1);
        }

        // Longitude comes first here, and this point comes back unchanged with zero tolerance,
        // while the next point is moved by about 0.0062 degrees east and 0.0014 degrees north.
        assertArrayEquals(new double[]{139.767125, 35.681236}, CoordTransform.transformOffset(139.767125, 35.681236), 0);
        assertArrayEquals(new double[]{116.40374, 39.91010}, CoordTransform.transformOffset(116.3975, 39.9087), 1e-5);
        assertArrayEquals(new double[]{116.41012, 39.91644}, CoordTransform.toBd09(116.3975, 39.9087), 1e-5);

        // getGeoidOffset takes longitude first and latitude second, the reverse of toUtm's
        // argument order.
        assertEquals(17.16, overlay.getGeoidOffset(0, 0), 0.005);
        assertEquals(36.44, overlay.getGeoidOffset(139.767125, 35.681236), 0.01);
        assertEquals(16.97, overlay.getGeoidOffset(-70.2, -45.1), 0.01);
        // 359.9 and -0.1 return the same offset, so the grid lookup wraps longitude, and a
        // latitude of 91 returns -9996 instead of throwing.
        assertEquals(17.164, overlay.getGeoidOffset(359.9, 0), 0.001);
        assertEquals(overlay.getGeoidOffset(359.9, 0), overlay.getGeoidOffset(-0.1, 0), 1e-4);
        assertEquals(-29.53, overlay.getGeoidOffset(0, -90), 0.005);
        assertEquals(-9996f, overlay.getGeoidOffset(0, 91), 0);
    }

    @Test
    public void orientationTakesFiveSteadyReadingsAndSkipsDirectFlips() {
        // Committed before AppHost.start so that the activity reads the value during start-up.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserDefault", 0).edit().putInt("Orientation_No_Spinner", 0).commit();
        MainActivity activity = AppHost.start().get();
        // Four readings of 80, then 45, leave the rotation unset (-1); the 100 that follows makes
        // the fifth reading near 90 degrees, and that device angle gives a layout rotation of 270.
        for (int i = 0; i < 4; i++) {
            activity.orientationListener.onOrientationChanged(80);
        }
        activity.orientationListener.onOrientationChanged(45);
        assertEquals(-1, activity.currentRotation);
        activity.orientationListener.onOrientationChanged(100);
        assertEquals(270, activity.currentRotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(270, activity.cameraPreview.deviceRotation);

        // Readings of 270 are a direct flip from the current landscape side, so even six of them
        // leave the rotation at 270.
        for (int i = 0; i < 6; i++) {
            activity.orientationListener.onOrientationChanged(270);
        }
        assertEquals(270, activity.currentRotation);
        // 350 and 5 lie on either side of 0 but count as one run, so the fifth reading switches
        // the layout to portrait (0).
        for (int i = 0; i < 4; i++) {
            activity.orientationListener.onOrientationChanged(350);
        }
        assertEquals(270, activity.currentRotation);
        activity.orientationListener.onOrientationChanged(5);
        assertEquals(0, activity.currentRotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(true, activity.overlayView.landscape);
    }
}
