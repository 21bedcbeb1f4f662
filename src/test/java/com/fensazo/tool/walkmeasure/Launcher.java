/*
 * Replays a walk script, named by the system property "walk", against the app on a Robolectric
 * phone and prints what the screen shows after each step. Each line loses anything from its first
 * "#" and is skipped if blank. What remains is read as a GPS fix, a permission answer, a GPS or
 * network switch, a turn, a restart, or else the name of something to tap. Before each step the
 * toast count and the last permission request are noted, so only toasts and requests that the step
 * caused are printed. If the property "shot" is set, the final screen is saved there as a PNG.
 */
package com.fensazo.tool.walkmeasure;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs the app as its user does, with Robolectric as the phone:
 * {@code mvn -q test -Dtest=Launcher -Dwalk=FILE [-Dshot=FILE.png]}. Each line of the walk file
 * is one thing the user or the phone does (see the README); after each, what the screen shows is
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    /**
     * ROWS and TEXTS pair by index: ROWS[i] is the row layout that holds the text view TEXTS[i],
     * and show depends on both arrays keeping the same order.
     */
    private static final int[] ROWS = {R.id.textlatlinearLayout, R.id.textlonlinearLayout,
            R.id.textarealinearLayout, R.id.textdisplinearLayout, R.id.textdistlinearLayout};
    private static final int[] TEXTS = {R.id.latitude_text, R.id.longitude_text, R.id.area_text,
            R.id.displacement_text, R.id.distance_text};

    @Test
    public void run() throws IOException {
        Phone phone = new Phone();
        System.out.println("> launch");
        show(phone, 0);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("walk")))) {
            // Example: "13.7367 100.5231 # corner" becomes "13.7367 100.5231".
            String step = line.replaceFirst("#.*", "").trim();
            if (step.isEmpty()) {
                continue;
            }
            // Both values are taken before the step runs so that show and the check below print
            // only what the step added.
            int toasts = ShadowToast.shownToastCount();
            Object request = shadowOf(phone.activity).getLastRequestedPermission();
            System.out.println("> " + step);
            String[] words = step.split("\\s+");
            // Two number-like words are read as latitude then longitude.
            if (words.length == 2 && words[0].matches("-?[0-9.]+") && words[1].matches("-?[0-9.]+")) {
                phone.fix(Double.parseDouble(words[0]), Double.parseDouble(words[1]));
            } else if (step.equals("allow") || step.equals("deny")) {
                // This is null when the app has never asked, and answerPermission needs a request
                // to answer.
                if (shadowOf(phone.activity).getLastRequestedPermission() == null) {
                    System.out.println("  the app asked for no permission; skipped");
                } else {
                    phone.answerPermission(step.equals("allow"));
                }
            } else if (step.startsWith("gps ") || step.startsWith("network ")) {
                // The trimmed step starts with "gps " or "network ", so a second word exists; any
                // word other than "on" switches the service off.
                boolean on = words[1].equals("on");
                if (words[0].equals("gps")) {
                    phone.gps(on);
                } else {
                    phone.network(on);
                }
            } else if (step.equals("rotate")) {
                phone.rotate();
            } else if (step.equals("restart")) {
                phone.restart();
            } else if (!phone.tap(step)) {
                System.out.println("  nothing on screen is named " + step + "; skipped");
            }
            show(phone, toasts);
            ShadowActivity.PermissionsRequest asked = shadowOf(phone.activity).getLastRequestedPermission();
            // The request is compared by reference: a different object means the step made a new
            // request, even if it names the same permissions.
            if (asked != null && asked != request) {
                System.out.println("  permission asked: " + String.join(", ", asked.requestedPermissions));
            }
        }
        String shot = System.getProperty("shot");
        if (shot != null) {
            View screen = phone.activity.getWindow().getDecorView();
            // The bitmap matches the decor view's laid-out size; the NATIVE graphics mode set on
            // the class is what makes the view draw real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(shot)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved to " + shot);
        }
    }

    private static void show(Phone phone, int toasts) {
        // A row is marked hidden when the whole data block is hidden or when its own row is.
        boolean data = phone.shown(R.id.textlinearLayout);
        for (int i = 0; i < ROWS.length; i++) {
            System.out.println("  " + phone.text(TEXTS[i]) + (data && phone.shown(ROWS[i]) ? "" : "  (hidden)"));
        }
        System.out.println("  [" + phone.text(R.id.button) + "] [" + phone.text(R.id.button2) + "]");
        // The map line is printed only while the map's container is visible.
        if (phone.shown(R.id.linearLayout4)) {
            GoogleMap map = phone.map();
            System.out.println("  map: marker " + (map.marker == null ? "none" : map.marker.position)
                    + "; polygon " + (map.polygon == null ? "none" : map.polygon.points.size() + " points")
                    + "; circle " + (map.circle == null ? "none" : map.circle.center)
                    + "; camera " + map.getCameraPosition()
                    + "; my location " + (map.myLocationEnabled ? "on" : "off"));
        } else {
            System.out.println("  map: hidden");
        }
        // The message is printed only when a dialog is actually open on top.
        String message = phone.dialogMessage();
        if (phone.openDialog() != null) {
            System.out.println("  dialog: " + message);
        }
        // A toast is printed only if the count grew during this step, so an older toast is not
        // printed again.
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
