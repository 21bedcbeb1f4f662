/*
 * Drives MainActivity through Phone and checks the screen the user would see. The walk is kept in
 * static lists, so most tests begin from launched(), which confirms a Reset, or from measuring(),
 * which also holds the permission and taps Start. The fixes come from SQUARE, a rectangle with
 * known sides and area, so displacement, distance and area can be checked against fixed numbers
 * within a tolerance. The tests cover the permission and connectivity checks on Start, Stop, Rest
 * and Continue, Reset with Cancel and OK, and the mode, unit and data menus together with their
 * persistence across a restart. They also cover map drawing, turning the phone and the location
 * service callbacks.
 */
package com.fensazo.tool.walkmeasure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** A rectangle of about 108.1 m east to west by 111.3 m north to south near the app's default place. */
    private static final double[][] SQUARE = {
            {13.7367, 100.5231}, {13.7367, 100.5241}, {13.7377, 100.5241}, {13.7377, 100.5231}};
    /**
     * Areas are compared against this with a tolerance of 5 m².
     */
    private static final double SQUARE_AREA = 12038;

    /** The walk lives in static lists, so each test starts from a confirmed Reset. */
    private static Phone launched() {
        Phone phone = new Phone();
        // Reset followed by OK in its confirmation dialog clears whatever walk an earlier test
        // left behind.
        phone.tap("button2");
        phone.tap("OK");
        return phone;
    }

    /** Launched with the location permission held, then Start tapped. */
    private static Phone measuring() {
        Phone phone = launched();
        // The permission is granted before Start, so Start measures at once and raises no
        // permission request.
        shadowOf(phone.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        phone.tap("button");
        return phone;
    }

    private static void walk(Phone phone, double[]... fixes) {
        for (double[] fix : fixes) {
            phone.fix(fix[0], fix[1]);
        }
    }

    private static double value(Phone phone, int id) {
        // The number after ": " is parsed; for example, "Distance(m): 108.1…" gives 108.1. A bare
        // label such as "Distance(m):" has no ": " and cannot be parsed, so call this only once
        // the row shows a value.
        String text = phone.text(id);
        return Double.parseDouble(text.substring(text.indexOf(": ") + 2));
    }

    private static void assertButtons(Phone phone, String left, String right) {
        assertEquals(left, phone.text(R.id.button));
        assertEquals(right, phone.text(R.id.button2));
    }

    @Test
    public void opensOnEmptyRowsWithStartAndReset() {
        Phone phone = new Phone();
        assertEquals("Latitude:", phone.text(R.id.latitude_text));
        assertEquals("Longitude:", phone.text(R.id.longitude_text));
        assertEquals("Area(m2):", phone.text(R.id.area_text));
        assertEquals("Displacement(m):", phone.text(R.id.displacement_text));
        assertEquals("Distance(m):", phone.text(R.id.distance_text));
        assertButtons(phone, "Start", "Reset");
    }

    @Test
    public void startAsksForTheCheckedPermissionThenMeasures() {
        Phone phone = launched();
        phone.tap("button");
        // With no permission held, the first Start only asks for it, and a denial leaves the
        // buttons unchanged.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(phone.activity).getLastRequestedPermission().requestedPermissions);
        phone.answerPermission(false);
        assertEquals("Location permission denied", ShadowToast.getTextOfLatestToast());
        assertButtons(phone, "Start", "Reset");

        phone.tap("button");
        phone.answerPermission(true);
        assertEquals("Location permission granted", ShadowToast.getTextOfLatestToast());
        // After the grant, Start has to be tapped again; the progress dialog stays up until the
        // first fix arrives.
        phone.tap("button");
        assertButtons(phone, "Stop", "Rest");
        assertEquals("Please wait…", phone.dialogMessage());
    }

    @Test
    public void startOffersSettingsWithoutNetworkOrGps() {
        Phone phone = launched();
        shadowOf(phone.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Start checks the network before GPS, so each check is shown with the other service on.
        phone.network(false);
        phone.tap("button");
        assertEquals("No network connection. Turn on the network to measure.", phone.dialogMessage());
        assertButtons(phone, "Start", "Reset");
        phone.tap("Cancel");

        phone.network(true);
        phone.gps(false);
        phone.tap("button");
        assertEquals("GPS is off. Turn it on to measure.", phone.dialogMessage());
        assertButtons(phone, "Start", "Reset");
    }

    @Test
    public void walkShowsEachFixThenDisplacementDistanceAndArea() {
        Phone phone = measuring();
        walk(phone, SQUARE[0]);
        // The first fix closes the progress dialog. With only one point, displacement stays empty.
        assertNull(phone.openDialog());
        assertEquals("Latitude: 13.736700", phone.text(R.id.latitude_text));
        assertEquals("Longitude: 100.523100", phone.text(R.id.longitude_text));
        assertEquals("Displacement(m):", phone.text(R.id.displacement_text));

        walk(phone, SQUARE[1]);
        // Two fixes give one leg, so displacement and distance are equal, at about 108.1 m east.
        assertEquals(108.1, value(phone, R.id.displacement_text), 0.1);
        assertEquals(108.1, value(phone, R.id.distance_text), 0.1);
        // Area stays empty until a third point exists.
        assertEquals("Area(m2):", phone.text(R.id.area_text));

        walk(phone, SQUARE[2], SQUARE[3]);
        // Displacement is measured from the first fix, not from the previous one. SQUARE[3] lies
        // due north of SQUARE[0], which gives 111.3 m, while distance adds all three legs: about
        // 108.1 + 111.3 + 108.1.
        assertEquals(111.3, value(phone, R.id.displacement_text), 0.1);
        assertEquals(327.6, value(phone, R.id.distance_text), 0.1);
        assertEquals(SQUARE_AREA, value(phone, R.id.area_text), 5);

        // The same square walked from the middle of its south side, so part of it lies west.
        phone.tap("button");
        phone.tap("button2");
        phone.tap("OK");
        phone.tap("button");
        // Here the first fix sits halfway along the south side, so SQUARE[0] and SQUARE[3] have
        // negative east-west offsets. The area must still come out the same.
        walk(phone, new double[] {13.7367, 100.5236}, SQUARE[1], SQUARE[2], SQUARE[3], SQUARE[0]);
        assertEquals(SQUARE_AREA, value(phone, R.id.area_text), 5);
    }

    @Test
    public void stopEndsUpdatesAndKeepsTheData() {
        Phone phone = measuring();
        walk(phone, SQUARE);
        phone.tap("button");
        assertButtons(phone, "Start", "Reset");
        // After Stop the fix is ignored: the latitude stays at SQUARE[3]'s 13.7377 and the area is
        // unchanged.
        phone.fix(13.74, 100.53);
        assertEquals("Latitude: 13.737700", phone.text(R.id.latitude_text));
        assertEquals(SQUARE_AREA, value(phone, R.id.area_text), 5);
    }

    @Test
    public void restIgnoresFixesUntilContinue() {
        Phone phone = measuring();
        walk(phone, SQUARE[0]);
        phone.tap("button2");
        assertButtons(phone, "Stop", "Continue");
        walk(phone, SQUARE[1]);
        // During Rest the fix is dropped, so the longitude is still SQUARE[0]'s.
        assertEquals("Longitude: 100.523100", phone.text(R.id.longitude_text));

        phone.tap("button2");
        assertButtons(phone, "Stop", "Rest");
        walk(phone, SQUARE[1]);
        // After Continue, the same fix is taken.
        assertEquals("Longitude: 100.524100", phone.text(R.id.longitude_text));

        // Rest, Stop and Start again: the right button shows Rest and rests.
        phone.tap("button2");
        phone.tap("button");
        phone.tap("button");
        phone.tap("button2");
        assertButtons(phone, "Stop", "Continue");
    }

    @Test
    public void resetAsksThenCancelKeepsAndOkClearsForANewWalk() {
        Phone phone = measuring();
        walk(phone, SQUARE);
        phone.tap("button");
        phone.tap("button2");
        assertEquals("Erase the measured data?", phone.dialogMessage());
        phone.tap("Cancel");
        // Cancelling the Reset resumes measuring with the data kept: the buttons return to Stop
        // and Rest, and the next fix is shown.
        assertButtons(phone, "Stop", "Rest");
        assertEquals(SQUARE_AREA, value(phone, R.id.area_text), 5);
        phone.fix(13.7372, 100.5236);
        assertEquals("Longitude: 100.523600", phone.text(R.id.longitude_text));

        phone.tap("button");
        phone.tap("button2");
        phone.tap("OK");
        // OK clears every row back to its bare label.
        assertEquals("Latitude:", phone.text(R.id.latitude_text));
        assertEquals("Area(m2):", phone.text(R.id.area_text));
        assertEquals("Distance(m):", phone.text(R.id.distance_text));

        phone.tap("button");
        // The new walk starts from nothing, so the area and distance match a first walk of the
        // square.
        walk(phone, SQUARE);
        assertEquals(SQUARE_AREA, value(phone, R.id.area_text), 5);
        assertEquals(327.6, value(phone, R.id.distance_text), 0.1);
    }

    @Test
    public void modeMenuShowsMapAndDataAndIsRemembered() {
        Phone phone = launched();
        // On first launch the map is hidden and the data block is shown.
        assertFalse(phone.shown(R.id.linearLayout4));
        assertTrue(phone.shown(R.id.textlinearLayout));
        phone.tap("mode_button");
        phone.tap("map");
        phone.tap("mode_button");
        phone.tap("data");
        // After choosing map and then data, the map is visible and the data block is hidden.
        assertTrue(phone.shown(R.id.linearLayout4));
        assertFalse(phone.shown(R.id.textlinearLayout));

        // Both choices survive a full close and relaunch.
        phone.restart();
        assertTrue(phone.shown(R.id.linearLayout4));
        assertFalse(phone.shown(R.id.textlinearLayout));
    }

    @Test
    public void unitMenuConvertsAtOnceAndOnEachFixAndIsRemembered() {
        Phone phone = measuring();
        walk(phone, SQUARE);
        String[] units = {"kilometer", "yard", "ngan", "rai", "meter"};
        String[] labels = {"km", "wa", "ngan", "rai", "m"};
        // Each entry is the number of m² in one unit at the same index: 1 km² = 1,000,000 m², 1
        // wa² = 4 m², 1 ngan = 400 m², 1 rai = 1600 m². For example, 12038 m² in rai is 7.52375,
        // shown as "Area(rai2): 7.523750".
        double[] divisors = {1000000, 4, 400, 1600, 1};
        for (int i = 0; i < units.length; i++) {
            // The expected text is built from the app's static basearea, so only the conversion
            // and the formatting are checked here.
            String expected = String.format(Locale.ENGLISH, "Area(%s2): %f", labels[i], MainActivity.basearea / divisors[i]);
            phone.tap("unit_button");
            phone.tap(units[i]);
            assertEquals(expected, phone.text(R.id.area_text));
            // Repeating the last fix leaves the area unchanged, so the text must come out the same
            // when it is recomputed on a fix.
            walk(phone, SQUARE[3]);
            assertEquals(expected, phone.text(R.id.area_text));
        }

        phone.tap("unit_button");
        phone.tap("meter");
        walk(phone, SQUARE[3]);
        assertEquals(SQUARE_AREA, value(phone, R.id.area_text), 5);

        phone.tap("unit_button");
        phone.tap("rai");
        phone.restart();
        // After the restart no walk is shown yet, but the label keeps the remembered unit.
        assertEquals("Area(rai2):", phone.text(R.id.area_text));
    }

    @Test
    public void dataMenuHidesEachRowAndIsRemembered() {
        Phone phone = launched();
        String[] items = {"latitude", "longitude", "area", "displacement", "distance"};
        int[] rows = {R.id.textlatlinearLayout, R.id.textlonlinearLayout, R.id.textarealinearLayout,
                R.id.textdisplinearLayout, R.id.textdistlinearLayout};
        for (String item : items) {
            phone.tap("data_button");
            // Each tap toggles one row off.
            phone.tap(item);
        }
        phone.restart();
        for (int row : rows) {
            assertFalse(phone.shown(row));
        }
        phone.tap("data_button");
        // A second tap on the same item shows its row again.
        phone.tap("area");
        assertTrue(phone.shown(R.id.textarealinearLayout));
    }

    @Test
    public void mapDrawsStartPolygonAndLatestFixAndFollowsThePermission() {
        Phone phone = measuring();
        phone.tap("mode_button");
        phone.tap("map");
        // After three fixes, the marker is on the first fix, the polygon has one point per fix,
        // and the circle and the camera are on the latest fix.
        walk(phone, SQUARE[0], SQUARE[1], SQUARE[2]);
        GoogleMap map = phone.map();
        assertEquals(13.7367, map.marker.position.latitude, 1e-9);
        assertEquals(100.5231, map.marker.position.longitude, 1e-9);
        assertEquals(3, map.polygon.points.size());
        assertEquals(100.5241, map.polygon.points.get(1).longitude, 1e-9);
        assertEquals(13.7377, map.circle.center.latitude, 1e-9);
        assertEquals(13.7377, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(17, map.getCameraPosition().zoom, 0);
        assertTrue(map.myLocationEnabled);

        shadowOf(phone.activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission withdrawn, this fix makes the app ask again; the denial below is the
        // answer to that request.
        walk(phone, SQUARE[3]);
        phone.answerPermission(false);
        walk(phone, SQUARE[3]);
        // Four corners plus the repeated SQUARE[3] give five points.
        assertEquals(5, map.polygon.points.size());
        // After the denial, my-location is off and the camera target is no longer the latest fix.
        assertFalse(map.myLocationEnabled);
        LatLng target = map.getCameraPosition().target;
        assertEquals(13.736717, target.latitude, 1e-9);
        assertEquals(100.523186, target.longitude, 1e-9);
    }

    @Test
    public void turningThePhoneKeepsTheWalkAndTheCamera() {
        Phone phone = measuring();
        phone.tap("mode_button");
        phone.tap("map");
        walk(phone, SQUARE[0], SQUARE[1]);
        phone.rotate();
        // Turning the phone leaves measuring stopped, but the two earlier fixes remain, so the
        // next two complete the square.
        assertButtons(phone, "Start", "Reset");
        phone.tap("button");
        walk(phone, SQUARE[2], SQUARE[3]);
        assertEquals(SQUARE_AREA, value(phone, R.id.area_text), 5);
        LatLng target = phone.map().getCameraPosition().target;
        // These are SQUARE[1]'s coordinates, the last fix before the turn, even though two more
        // fixes followed.
        assertEquals(100.5241, target.longitude, 1e-9);
        assertEquals(13.7367, target.latitude, 1e-9);
    }

    @Test
    public void serviceSuspensionAndFailureShowAMessage() {
        Phone phone = new Phone();
        // The callbacks are called directly; the cause code and status code are arbitrary test
        // inputs.
        phone.activity.onConnectionSuspended(1);
        assertEquals("The connection to the location service was suspended.", phone.dialogMessage());
        // The first dialog is closed so that the failure message is read from a fresh dialog.
        phone.tap("OK");
        phone.activity.onConnectionFailed(new ConnectionResult(7));
        assertEquals("The connection to the location service failed.\nResult=ConnectionResult{statusCode=7}",
                phone.dialogMessage());
    }
}
