/*
 * Stands in for the device and user around one MainActivity held by an ActivityController.
 * Launching, turning and restarting replace activity, so callers must read the field again after
 * those calls. Each action ends by running the main looper until it is idle, which delivers posted
 * work such as connection callbacks and location updates before the caller looks at the screen.
 * tap finds its target by view id, then by open popup menu item id, then by dialog button text,
 * and the read helpers return text, visibility, the top dialog and the map.
 */
package com.fensazo.tool.walkmeasure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Does the phone's part for MainActivity under Robolectric: launches it, feeds GPS fixes through
 * the device's LocationManager, answers permission requests, switches GPS and network, turns the
 * phone, restarts the app and taps what carries a name.
 */
class Phone {
    /** The app's update interval: the clock moves on by this before each fix. */
    static final Duration INTERVAL = Duration.ofSeconds(5);

    /**
     * controller and activity are reassigned together by launch and rotate; activity is always the
     * controller's current instance.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    Phone() {
        launch();
    }

    private void launch() {
        // setup takes the activity through creation to resumed. The idle that follows runs what
        // those steps posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void fix(double lat, double lon) {
        // The main looper's clock is moved on by INTERVAL, running anything that falls due, before
        // the fix is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(INTERVAL);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Listeners registered with the LocationManager, including those the fused provider stub
        // forwards to, receive this location.
        shadowOf(locationManager()).simulateLocation(location);
        idle();
    }

    /** Answers the app's last permission request as the system dialog does. */
    void answerPermission(boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so only a denial needs
        // filling.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            // The grant or denial is also recorded in the application, so later permission checks
            // agree with the answer given.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    void gps(boolean on) {
        // This is the provider state that the location availability check reads.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network's status is set; with no networks, nothing changes.
        for (Network network : cm.getAllNetworks()) {
            ShadowNetworkInfo info = shadowOf(cm.getNetworkInfo(network));
            info.setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    /** The phone is turned: the activity is recreated from its saved state. */
    void rotate() {
        // recreate builds a new activity instance, so the stored reference must be refreshed.
        controller.recreate();
        activity = controller.get();
        idle();
    }

    /** The app is closed and opened again; its preferences stay. */
    void restart() {
        // The old activity is fully torn down before launch builds a new controller.
        controller.pause().stop().destroy();
        launch();
    }

    /**
     * Taps what carries this name: a view on screen with that id, else the item with that id in
     * the open popup menu, else the button with that text in the open dialog. False when nothing
     * carries it.
     */
    boolean tap(String name) {
        // getIdentifier gives 0 for an unknown name; 0 skips both the view lookup and the menu
        // lookup.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        // isShown also requires every ancestor to be visible, so a view inside a hidden layout is
        // not tapped here.
        if (view != null && view.isShown()) {
            view.performClick();
        } else if (!tapMenuItem(id) && !tapDialogButton(name)) {
            return false;
        }
        idle();
        return true;
    }

    private boolean tapMenuItem(int id) {
        // Popup menus open in their own windows, so every window the window manager holds is
        // searched for a menu list.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (View window : windows) {
            ListView list = findList(window);
            ListAdapter adapter = list == null ? null : list.getAdapter();
            for (int i = 0; adapter != null && id != 0 && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof MenuItem && ((MenuItem) item).getItemId() == id) {
                    // The item is clicked through the list, as a touch on that row would be.
                    list.performItemClick(null, i, adapter.getItemId(i));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The search is depth-first and returns the first ListView it finds.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private boolean tapDialogButton(String text) {
        Dialog dialog = openDialog();
        // These are the dialog's positive, negative and neutral buttons. Text is matched ignoring
        // case, so "ok" taps "OK".
        int[] buttons = {android.R.id.button1, android.R.id.button2, android.R.id.button3};
        for (int i = 0; dialog != null && i < buttons.length; i++) {
            TextView button = (TextView) dialog.findViewById(buttons[i]);
            if (button != null && button.isShown() && button.getText().toString().equalsIgnoreCase(text)) {
                button.performClick();
                return true;
            }
        }
        return false;
    }

    /** The dialog on top, or null. */
    Dialog openDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are listed in the order they were shown, so scanning from the end finds the
        // newest one still showing.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    String dialogMessage() {
        Dialog dialog = openDialog();
        if (dialog instanceof ProgressDialog) {
            // A progress dialog's message is read from its shadow.
            return shadowOf((ProgressDialog) dialog).getMessage().toString();
        }
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        // The result is null when no dialog is open or the dialog has no message view.
        return message == null ? null : message.getText().toString();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The map stand-in that the app draws on. */
    GoogleMap map() {
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The callback may be posted, so the looper is idled before the result is read; the array
        // lets the lambda store its result.
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        return map[0];
    }

    LocationManager locationManager() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }
}
