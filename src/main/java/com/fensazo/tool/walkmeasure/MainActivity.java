/*
 * Measures a walk from location fixes. Pressing Start runs network, permission and GPS checks,
 * then connects a fused-location client whose onConnected asks for high-accuracy updates. Each fix
 * reaches onLocationChanged, which feeds dataCalculation: it appends the coordinates to static
 * lists, turns them into metre offsets from the first fix, and derives straight-line displacement,
 * summed path distance and, from three fixes on, the enclosed area by the shoelace formula. The
 * area is shown in one of five units, and while the map panel is on, every fix triggers a full
 * redraw of the walked polygon in onMapReady. Two flags, bottonMode1 and bottonRest, drive the
 * Start/Stop and Reset/Rest/Continue buttons, and shared preferences keep the panel, unit and row
 * choices between runs.
 */
package com.fensazo.tool.walkmeasure;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own listener for the client connection, location fixes and map readiness, so all of
 * these results come back to methods on this activity.
 */
public class MainActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        OnMapReadyCallback {

    /**
     * Request code passed by RequestPermission, askForPermission and the start checks;
     * onRequestPermissionsResult handles only results carrying this code itself.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private static final String TAG2 = MainActivity.class.getSimpleName();
    private static final String TAG = "WalkMeasure";
    /**
     * Built in onCreate but connected only by the Start, Cancel-on-reset and Continue actions.
     * onStop and the Stop, Rest and Reset actions disconnect it, and disconnecting ends the
     * location updates.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * These message and button texts are filled from string resources in setStringAndText and used
     * by the dialogs and toasts below.
     */
    private String mAllowAccessContent;
    private String mPGrantedContent;
    private String mPDeniedContent;
    private String mAllowGPSContent;
    private String mSettingGPSContent;
    private String mAllowNetContent;
    private String mCFailedContent;
    private String mCSuspendedContent;
    private String mCResultContent;
    private String mDataResetContent;
    private String mSettingContent;
    private String mCancelContent;
    private String mAllowContent;
    private String mDontAllowContent;
    private String mOkContent;


    /**
     * The three static lists outlive any one activity instance, so a recreated activity goes on
     * adding to the same walk. Index i of latitudeList and longitudeList is fix i, and index i of
     * mDimensionList is that fix's metre offset from fix 0.
     */
    private static List<Double> latitudeList = new ArrayList<Double>();
    private static List<Double> longitudeList = new ArrayList<Double>();
    private static List<MeterDimension> mDimensionList = new ArrayList<MeterDimension>();
    /**
     * Area in the chosen unit, recomputed from basearea whenever the unit changes or a new fix
     * arrives.
     */
    static double area;
    static double displacement;
    static double xDimention;
    static double yDimention;
    /**
     * Enclosed area in square metres, as findArea returns it. It stays zero until three fixes
     * exist and after a reset, and the unit menu shows no number while it is zero.
     */
    static double basearea = 0;
    /**
     * Running path length in metres, summed one leg at a time in dataCalculation; only the reset
     * dialog sets it back to zero.
     */
    static double distance = 0;
    private TextView mDistanceText;
    /**
     * Preference file holding the map, data panel, unit and row flags; it has to be opened before
     * showObjectSP reads it.
     */
    SharedPreferences sp;
    final String P_NAME = "App_Config";
    SharedPreferences.Editor editorSp;

    Button leftButton;
    Button rightButton;

    /**
     * Set by checkForNetworkConnection on every call, then read by checkForNetworkPermissionAndGps
     * as part of its result.
     */
    boolean networkConnection = false;
    /**
     * Set true only by a granted permission result or by updateLocationUI finding fine location
     * granted; updateLocationUI uses it to turn the map's my-location layer on or off.
     */
    private boolean mLocationPermissionGranted;
    /**
     * Latest fix, or the one restored from saved state; getDeviceLocation centres on it when no
     * saved camera position exists.
     */
    private Location mLastKnownLocation;

    ///////////////////////////view mode
    boolean mapShow = false;
    /**
     * Map panel. It is hidden with INVISIBLE rather than removed, so the fragment stays in the
     * layout and can still be looked up in onLocationChanged.
     */
    LinearLayout mapLayout;
    //////////////////////////

    ///////////Using Google map
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";
    private GoogleMap mMap;
    /**
     * Set only from restored state, and nothing here clears it, so once restored it decides the
     * camera on every later onMapReady.
     */
    private CameraPosition mCameraPosition;
    /**
     * Camera zoom used both for the latest fix and for the default location.
     */
    private static final int DEFAULT_ZOOM = 17;
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    /**
     * Camera target used only when neither a saved camera position nor any fix exists.
     */
    private final LatLng mDefaultLocation = new LatLng(13.736717, 100.523186);
    //////////////////////////////
    SupportMapFragment mapFragment;

    /**
     * True while idle (left button reads Start, right reads Reset); false while measuring or
     * paused (left reads Stop, right reads Rest or Continue).
     */
    boolean bottonMode1 = true;
    /**
     * Meaningful only when not idle: true while updates run (right button reads Rest), false while
     * paused (it reads Continue).
     */
    boolean bottonRest = true;
    LocationManager locationManager;
    /**
     * Modal "finding signal" dialog, shown when measuring starts before any fix has arrived and
     * dismissed by the first fix.
     */
    ProgressDialog progress;
    /**
     * Becomes true at the first fix and nothing here sets it back, not even a reset, so later
     * starts skip the progress dialog.
     */
    boolean signalCheck = false;

    private String mUnit;
    private String mFindSignalContent;
    private String mWaitContent;
    private String mLatitudeLabel;
    private String mLongitudeLabel;
    private String mAreaLabel;
    private String mAreaUnit;
    private String mDisplacementLabel;
    private String mDistanceLabel;

    /**
     * Button captions swapped in by onStart and the two button handlers as the state flags change.
     */
    private String mStartButtonLabel;
    private String mResetButtonLabel;
    private String mStopButtonLabel;
    private String mRestButtonLabel;
    private String mContinueButtonLabel;


    //////////////////////////view mode
    public boolean mode_trigger2 = true;
    /**
     * Panel holding all five data rows; the data entry of the mode menu hides or shows it as a
     * whole.
     */
    LinearLayout textLayout;
    LinearLayout textLatLayout;
    LinearLayout textLonLayout;
    LinearLayout textAreaLayout;
    LinearLayout textDispLayout;
    LinearLayout textDistLayout;
    private TextView mLatitudeText;
    private TextView mLongitudeText;
    private TextView mAreaText;
    private TextView mDisplacementText;
    ////////////////////////////////////////

    //////////////////////////select display data
    public boolean unit_trigger = true;
    /**
     * After any menu choice exactly one of the five unit flags is true. The stored values decide
     * mAreaUnit in showObjectSP and the divisor in dataCalculation.
     */
    public boolean unit_trigger2 = false;
    public boolean unit_trigger3 = false;
    public boolean unit_trigger4 = false;
    public boolean unit_trigger5 = false;
    /**
     * One flag per data row, in the order latitude, longitude, area, displacement, distance; true
     * means the row is shown.
     */
    public boolean data_trigger = true;
    public boolean data_trigger2 = true;
    public boolean data_trigger3 = true;
    public boolean data_trigger4 = true;
    public boolean data_trigger5 = true;
    ////////////////////////////////////////


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sp = getSharedPreferences(P_NAME, Context.MODE_PRIVATE);
        // Loads a banner ad into the layout's AdView; it plays no part in the measuring.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        adView.loadAd(adRequest);

        // showObjectSP has to run first: it looks up the text views and sets mAreaUnit, and
        // setStringAndText then writes labels into those views using that unit.
        showObjectSP();
        setStringAndText();

        // The client is only built here; connect() is called later from the button handlers, so no
        // location work starts until the user acts.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Seeds the offset of the first fix as (0, 0), only while the static list is empty, so a
        // recreated activity keeps the lists in step.
        if (mDimensionList.isEmpty()) {
            addMeterDimention(0, 0);
        }
        // Created after setStringAndText, because its title and message come from strings loaded
        // there.
        progress = new ProgressDialog(this);
        progress.setTitle(mFindSignalContent);
        progress.setMessage(mWaitContent);
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
    }


    /**
     * Loads the label and message strings and writes each data label without a value;
     * dataCalculation later appends the numbers. It relies on showObjectSP having found the views
     * and set mAreaUnit.
     */
    public void setStringAndText(){
        mUnit=getResources().getString(R.string.meter_unit);
        mLatitudeLabel =getResources().getString(R.string.latitude_label);
        mLongitudeLabel=getResources().getString(R.string.longitude_label);
        mAreaLabel=getResources().getString(R.string.area_label);
        mDisplacementLabel=getResources().getString(R.string.displacement_label);
        mDistanceLabel=getResources().getString(R.string.distance_label);

        mLatitudeText .setText(String.format(Locale.ENGLISH, "%s:", mLatitudeLabel ));
        mLongitudeText .setText(String.format(Locale.ENGLISH, "%s:", mLongitudeLabel ));
        // fromHtml turns the small superscript markup into a styled 2 after the unit, so the area
        // label reads as square units; the same pattern is used wherever the area text is set.
        mAreaText .setText(fromHtml(mAreaLabel+"("+mAreaUnit+"<small><sup>2</sup></small>):"));
        mDisplacementText .setText(fromHtml(mDisplacementLabel+"("+mUnit+"):"));
        mDistanceText .setText(fromHtml(mDistanceLabel+"("+mUnit+"):"));

        mFindSignalContent=getResources().getString(R.string.findSignal_content);
        mWaitContent=getResources().getString(R.string.wait_content);
        mCSuspendedContent=getResources().getString(R.string.cSuspended_content);
        mCFailedContent=getResources().getString(R.string.cFailed_content);
        mCResultContent=getResources().getString(R.string.cResult_content);
        mDataResetContent=getResources().getString(R.string.dataReset_content);

        mOkContent=getResources().getString(R.string.ok_content);
        mCancelContent=getResources().getString(R.string.cancel_content);

        mAllowAccessContent=getResources().getString(R.string.allowAccess_content);
        mPGrantedContent=getResources().getString(R.string.pGranted_content);
        mPDeniedContent=getResources().getString(R.string.pDenied_content);
        mAllowGPSContent=getResources().getString(R.string.allowGPS_content);
        mSettingGPSContent=getResources().getString(R.string.settingGPS_content);
        mAllowNetContent=getResources().getString(R.string.allowNet_content);
        mSettingContent=getResources().getString(R.string.setting_content);
        mAllowContent=getResources().getString(R.string.allow_content);
        mDontAllowContent=getResources().getString(R.string.dontAllow_content);




        mStartButtonLabel=getResources().getString(R.string.start_button);
        mResetButtonLabel=getResources().getString(R.string.reset_button);
        mStopButtonLabel=getResources().getString(R.string.stop_button);
        mRestButtonLabel=getResources().getString(R.string.rest_button);
        mContinueButtonLabel=getResources().getString(R.string.continue_button);

        // The buttons are looked up here; onStart, which runs after onCreate, may change these
        // captions again.
        leftButton = (Button) findViewById(R.id.button);
        rightButton = (Button) findViewById(R.id.button2);

        leftButton.setText(String.format(Locale.ENGLISH, "%s", mStartButtonLabel ));
        rightButton.setText(String.format(Locale.ENGLISH, "%s", mResetButtonLabel ));

    }

    /**
     * Reads the stored view choices and applies them: map panel, data panel, area unit, and which
     * of the five rows are shown. With nothing stored the defaults are map hidden, data panel
     * shown, metre unit and every row shown.
     */
    public void showObjectSP(){

        mapLayout = (LinearLayout) findViewById(R.id.linearLayout4);
        mapShow= sp.getBoolean("mapShow", false);
        if(!mapShow){
            mapLayout.setVisibility(View.INVISIBLE);
        }else{
            mapLayout.setVisibility(View.VISIBLE);
        }

        textLayout = (LinearLayout) findViewById(R.id.textlinearLayout);
        mode_trigger2= sp.getBoolean("mode_trigger2", true);
        if(!mode_trigger2){
            textLayout.setVisibility(View.INVISIBLE);
        }else{
            textLayout.setVisibility(View.VISIBLE);
        }

        unit_trigger= sp.getBoolean("unit_trigger", true);
        unit_trigger2= sp.getBoolean("unit_trigger2", false);
        unit_trigger3= sp.getBoolean("unit_trigger3", false);
        unit_trigger4= sp.getBoolean("unit_trigger4", false);
        unit_trigger5= sp.getBoolean("unit_trigger5", false);
        // Unit flags are checked in order. If all are false, the last branch makes the final unit
        // the default.
        if(unit_trigger)
            mAreaUnit = getResources().getString(R.string.meter_unit);
        else if(unit_trigger2)
            mAreaUnit = getResources().getString(R.string.kilometer_unit);
        else if(unit_trigger3)
            mAreaUnit = getResources().getString(R.string.yard_unit);
        else if(unit_trigger4)
            mAreaUnit = getResources().getString(R.string.ngan_unit);
        else
            mAreaUnit = getResources().getString(R.string.rai_unit);



        // The row layouts and text views are found here, before the row flags below are applied to
        // them.
        textLatLayout= (LinearLayout) findViewById(R.id.textlatlinearLayout);
        textLonLayout= (LinearLayout) findViewById(R.id.textlonlinearLayout);
        textAreaLayout= (LinearLayout) findViewById(R.id.textarealinearLayout);
        textDispLayout= (LinearLayout) findViewById(R.id.textdisplinearLayout);
        textDistLayout= (LinearLayout) findViewById(R.id.textdistlinearLayout);
        mLatitudeText = (TextView) findViewById(R.id.latitude_text);
        mLongitudeText = (TextView) findViewById(R.id.longitude_text);
        mAreaText = (TextView) findViewById(R.id.area_text);
        mDisplacementText = (TextView) findViewById(R.id.displacement_text);
        mDistanceText = (TextView) findViewById(R.id.distance_text);

        data_trigger= sp.getBoolean("data_trigger", true);
        data_trigger2= sp.getBoolean("data_trigger2", true);
        data_trigger3= sp.getBoolean("data_trigger3", true);
        data_trigger4= sp.getBoolean("data_trigger4", true);
        data_trigger5= sp.getBoolean("data_trigger5", true);
        // Hidden rows also get text size 0, which shrinks the text view, since INVISIBLE alone
        // still keeps its space; shown rows go back to 30 dp.
        if(!data_trigger){
            textLatLayout.setVisibility(View.INVISIBLE);
            mLatitudeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,0);
        }else{
            textLatLayout.setVisibility(View.VISIBLE);
            mLatitudeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
        }
        if(!data_trigger2){
            textLonLayout.setVisibility(View.INVISIBLE);
            mLongitudeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,0);
        }else{
            textLonLayout.setVisibility(View.VISIBLE);
            mLongitudeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
        }
        if(!data_trigger3){
            textAreaLayout.setVisibility(View.INVISIBLE);
            mAreaText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,0);
        }else{
            textAreaLayout.setVisibility(View.VISIBLE);
            mAreaText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
        }
        if(!data_trigger4){
            textDispLayout.setVisibility(View.INVISIBLE);
            mDisplacementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,0);
        }else{
            textDispLayout.setVisibility(View.VISIBLE);
            mDisplacementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
        }
        if(!data_trigger5){
            textDistLayout.setVisibility(View.INVISIBLE);
            mDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,0);
        }else{
            textDistLayout.setVisibility(View.VISIBLE);
            mDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera and last location are only saved when the map exists. The base activity
        // state is always saved.
        if (mMap != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, mMap.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, mLastKnownLocation);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Log.i(TAG, "On Restore");
        // Either value may be null here, because onSaveInstanceState writes them only when the map
        // existed. A restored camera position then takes priority in getDeviceLocation.
        mLastKnownLocation=savedInstanceState.getParcelable(KEY_LOCATION);
        mCameraPosition=savedInstanceState.getParcelable(KEY_CAMERA_POSITION);

    }

    /**
     * Syncs the captions with whether the client is connected. Because onStop disconnects it,
     * returning from the background finds it unconnected, so the buttons show Start and Reset and
     * measuring has to be started again.
     */
    @Override
    public void onStart() {
        Log.i(TAG, "Star Activity");
        super.onStart();
        if(mGoogleApiClient.isConnected()){
            bottonMode1 = false;
            leftButton.setText(String.format(Locale.ENGLISH, "%s", mStopButtonLabel ));
            rightButton.setText(String.format(Locale.ENGLISH, "%s", mRestButtonLabel ));
        }else{
            bottonMode1 = true;
            leftButton.setText(String.format(Locale.ENGLISH, "%s", mStartButtonLabel ));
            rightButton.setText(String.format(Locale.ENGLISH, "%s", mResetButtonLabel ));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting stops updates while the activity is not visible; the collected lists are
        // left untouched.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        // The "finding signal" dialog belongs to this activity's window, so it goes with it.
        progress.dismiss();
        super.onDestroy();
    }

    /**
     * Runs after connect() succeeds. From API 23 on it starts updates when fine location is
     * already granted, otherwise it asks, and a granted result starts updates from
     * onRequestPermissionsResult. Below 23 it instead asks the fused provider whether a location
     * is available.
     */
    @Override
    public void onConnected(Bundle bundle) {

        Log.i(TAG, "Connect to service");

        // With no network, checkForNetworkConnection has already shown its settings dialog, and no
        // updates are requested on this connection.
        if (checkForNetworkConnection()) {
            if(Build.VERSION.SDK_INT>=23) {
                if (CheckPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    startLocationUpdates();
                } else {
                    Log.i(TAG,"Ask for permission for SDK version >= 23");
                    RequestPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_CODE_ASK_PERMISSIONS);
                }
            }else{
                // Below API 23 permissions are granted at install, so this branch checks location
                // availability and falls back to askForPermission when none is available.
                LocationAvailability locationAvailability = LocationServices.FusedLocationApi.getLocationAvailability(mGoogleApiClient);
                if (locationAvailability.isLocationAvailable()) {
                    startLocationUpdates();
                } else {
                    Log.i(TAG,"Location Provider not available");
                    askForPermission();
                }
            }
        }
    }

    //OPTIONALLY DEFINE METHODS FOR HANDLING GoogleApiClient CALLBACKS

    @Override
    public void onConnectionSuspended(int cause) {
        // The OK listener is empty, so tapping it only closes the notice.
        showMessageOk(mCSuspendedContent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // The connection result is appended in its string form after the failure text.
        showMessageOk(mCFailedContent +"\n"+ mCResultContent + "=" + connectionResult, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Handles each fix: records that a signal exists, closes the progress dialog, keeps the fix
     * for the map camera, redraws the map when its panel is on, then updates the numbers.
     */
    @Override
    public void onLocationChanged(Location location) {
        signalCheck = true;
        progress.dismiss();
        mLastKnownLocation=location;
        // getMapAsync leads to onMapReady, which clears and redraws the whole walk, so the map is
        // rebuilt on every fix while the panel is shown; with the panel off no map work happens.
        if(mapShow) {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
            mapFragment.getMapAsync(this);
        }
        // dataCalculation appends this fix to the lists, so the order in which fixes arrive is the
        // order of the polygon's points.
        dataCalculation(location.getLatitude(), location.getLongitude());
    }



    /**
     * Asks for high-accuracy fixes about every 5000 ms, accepting them as often as every 1000 ms,
     * delivered to onLocationChanged. The client has to be connected when this is called.
     */
    public void startLocationUpdates() {

        Log.i(TAG, "call Location Service");

        LocationRequest locationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(1000);


        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }




    /**
     * Start/Stop handler. When idle it starts only if every check passes; otherwise nothing
     * changes and the user taps again after granting, enabling GPS or connecting. When measuring
     * or paused it disconnects and returns to idle, keeping the collected data.
     */
    public void leftButtonProcess(View view) {

       if(bottonMode1){
               if(checkForNetworkPermissionAndGps()) {
                   mGoogleApiClient.connect();
                   // The progress dialog appears only before the first fix of the process; later
                   // starts rely on signalCheck staying true.
                   if(!signalCheck) {
                       progress.show();
                   }
                   leftButton.setText(String.format(Locale.ENGLISH, "%s", mStopButtonLabel ));
                   rightButton.setText(String.format(Locale.ENGLISH, "%s", mRestButtonLabel ));
                   bottonRest = true;
                   // The flag is always true in this branch, so the toggle sets it false.
                   bottonMode1=bottonMode1?false:true;
               }

       }else{
           // Stop also works from the paused state; bottonRest is set back to true on the next
           // Start.
           mGoogleApiClient.disconnect();
           leftButton.setText(String.format(Locale.ENGLISH, "%s", mStartButtonLabel ));
           rightButton.setText(String.format(Locale.ENGLISH, "%s", mResetButtonLabel ));
           bottonMode1=bottonMode1?false:true;
       }

        }

    /**
     * Right-button handler with three cases: idle shows the reset dialog, measuring pauses (Rest),
     * and paused resumes (Continue). Pause and resume only disconnect or reconnect the client, so
     * new fixes extend the same walk.
     */
    public void rightButtonProcess(View view) {

        if(bottonMode1) {
            // Disconnects before asking, so no fix can arrive while the dialog is open and the
            // lists cannot change under it.
            mGoogleApiClient.disconnect();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // set dialog message
            alertDialogBuilder
                    .setMessage(mDataResetContent)
                    .setCancelable(false)
                    .setPositiveButton(mOkContent,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            mLatitudeText .setText(String.format(Locale.ENGLISH, "%s:", mLatitudeLabel ));
                            mLongitudeText .setText(String.format(Locale.ENGLISH, "%s:", mLongitudeLabel ));
                            mAreaText .setText(fromHtml(mAreaLabel+"("+mAreaUnit+"<small><sup>2</sup></small>):"));
                            mDisplacementText .setText(fromHtml(mDisplacementLabel+"("+mUnit+"):"));
                            mDistanceText .setText(fromHtml(mDistanceLabel+"("+mUnit+"):"));
                            // Clears all three lists together and, as onCreate does, reseeds the
                            // (0, 0) offset of the first fix, so the lists stay one to one.
                            latitudeList.clear();
                            longitudeList.clear();
                            mDimensionList.clear();
                            addMeterDimention(0, 0);
                            xDimention = 0;
                            yDimention = 0;
                            basearea = 0;
                            displacement = 0;
                            distance = 0;
                            // mMap stays null until a fix has arrived with the map panel shown, so
                            // this guard skips clearing when no map exists.
                            if(mMap != null) {
                                mMap.clear();
                            }
                        }
                    })
                    .setNegativeButton(mCancelContent,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // keep the data and resume measuring
                            if(checkForNetworkPermissionAndGps()) {
                                // Runs only if the same checks as Start pass. If they fail, the
                                // dialog still closes through its button and the state stays idle
                                // with the data kept.
                                mGoogleApiClient.connect();
                                leftButton.setText(String.format(Locale.ENGLISH, "%s", mStopButtonLabel ));
                                rightButton.setText(String.format(Locale.ENGLISH, "%s", mRestButtonLabel ));
                                bottonMode1 = false;
                                bottonRest = true;
                                dialog.cancel();
                                if(!signalCheck) {
                                    progress.show();
                                }
                            }
                        }
                    });

            // create alert dialog
            AlertDialog alert = alertDialogBuilder.create();
            // show it
            alert.show();
        }else{
            // Rest disconnects so fixes stop and turns the right button into Continue; the left
            // button keeps reading Stop.
            if(bottonRest){
                mGoogleApiClient.disconnect();
                rightButton.setText(String.format(Locale.ENGLISH,"%s",mContinueButtonLabel ));
                bottonRest=bottonRest?false:true;
            }else{
                // Continue reconnects only after the same checks as Start; failing checks leave
                // the state paused.
                if(checkForNetworkPermissionAndGps()) {
                    mGoogleApiClient.connect();
                    rightButton.setText(String.format(Locale.ENGLISH, "%s", mRestButtonLabel ));
                    bottonRest = bottonRest ? false : true;
                    if (!signalCheck) {
                        progress.show();
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a network is connected, fine location is granted and the GPS provider
     * is on. Each failing check shows its own prompt (network settings dialog, permission request
     * or GPS dialog). The result reflects the state before the user answers, so the current tap
     * fails and the user taps again afterwards.
     */
    private boolean checkForNetworkPermissionAndGps(){
        boolean permissionForLocation = false;
        // With no network the permission and GPS checks are skipped entirely and the result is
        // false.
        if (checkForNetworkConnection()){
            if( Build.VERSION.SDK_INT >= 23){
                Log.i(TAG,"Check for Location Provider");
                permissionForLocation = CheckPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                if(!(CheckPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION))) {
                    RequestPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_CODE_ASK_PERMISSIONS);
                }
            } else{
                // Below API 23 the same fine-location test decides the result, but a missing grant
                // leads to askForPermission, which asks for coarse location instead.
                permissionForLocation = CheckPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                Log.i(TAG,String.valueOf(permissionForLocation));
                if(!CheckPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Log.i(TAG,"Location Provider not available");
                    askForPermission();
                }
            }
            // checkForGps runs only with the permission granted; it both sets locationManager and
            // prompts when GPS is off.
            if(permissionForLocation){
                checkForGps();
            }
        }
        // locationManager is set only in checkForGps, which runs when the permission is granted.
        // If the permission was never granted, it can still be null here.
        return networkConnection && permissionForLocation && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Requests the permission only when it is missing and the system reports that no rationale is
     * needed. When a rationale is due it requests nothing and shows nothing, so the call has no
     * effect.
     */
    public void RequestPermission(Activity thisActivity ,String Permission, int Code){
        Log.i(TAG,"Check for Location Provider"+String.valueOf(ContextCompat.checkSelfPermission(thisActivity,Permission) != PackageManager.PERMISSION_GRANTED));
        if (ContextCompat.checkSelfPermission(thisActivity, Permission) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG,"Check for Location Provider"+String.valueOf(!ActivityCompat.shouldShowRequestPermissionRationale(thisActivity,Permission)));
            if( !ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, Permission)){
                ActivityCompat.requestPermissions(thisActivity, new String[] { Permission }, Code); }
        }
    }

    /**
     * Used for every permission test in this class; true only for an explicit grant.
     */
    public boolean CheckPermission(Context context, String Permission){
        return ContextCompat.checkSelfPermission(context, Permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Prompt used when fine location is missing below API 23 or no location is available. Without
     * a rationale due it shows an Allow / Don't allow dialog whose Allow asks for coarse location
     * and internet; with one due it asks for coarse location directly. The result arrives at
     * onRequestPermissionsResult under REQUEST_CODE_ASK_PERMISSIONS.
     */
    private void askForPermission() {

        Log.i(TAG,"Ask for permission for SDK version < 23");
        if( !ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            showMessageAllow(mAllowAccessContent,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Coarse location is the first entry here, so grantResults[0] in
                            // onRequestPermissionsResult reports that permission.
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.INTERNET  },
                                    REQUEST_CODE_ASK_PERMISSIONS);
                        }
                    });

            return;
        }


        ActivityCompat.requestPermissions(this,
                new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                REQUEST_CODE_ASK_PERMISSIONS);
    }

    /**
     * Handles permission results. Clearing the flag first means a denial or a cancelled request
     * leaves it false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {

        Log.i(TAG,"Request permission result");

        mLocationPermissionGranted = false;
        switch (requestCode) {
            // Requests made with PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION go to the default branch.
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG,"Request permission result");
                    Toast.makeText(this,mPGrantedContent, Toast.LENGTH_SHORT).show();
                    // Requests updates straight away only when the client is connected (the request
                    // came from onConnected). After the Start checks asked, the user taps Start again.
                    if (mGoogleApiClient.isConnected()) {
                        startLocationUpdates();
                    }
                    mLocationPermissionGranted = true;
                }
                else
                { Log.i(TAG,"Permission Denied"); Toast.makeText(this, mPDeniedContent, Toast.LENGTH_SHORT).show(); }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Sets locationManager and, when the GPS provider is off, shows a dialog that can open the
     * location settings. It returns before the user answers, so the caller's own provider check
     * still sees GPS off on this tap.
     */
    private void checkForGps(){
        Log.i(TAG,"Check for GPS");

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set dialog message
            alertDialogBuilder
                    .setMessage(mAllowGPSContent)
                    .setCancelable(false)
                    .setPositiveButton(mSettingGPSContent,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                            // Opens the system location settings; nothing rechecks on return, so
                            // the user presses the button again afterwards.
                            Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);startActivity(callGPSSettingIntent);
                        }
                    });
            alertDialogBuilder.setNegativeButton(mCancelContent,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // if this button is clicked, just close
                    // the dialog box and do nothing
                    dialog.cancel();

                }
            });

            // create alert dialog
            AlertDialog alert = alertDialogBuilder.create();

            // show it
            alert.show();



        }
    }

    /**
     * Returns true as soon as one network is connected and records the outcome in
     * networkConnection. From API 21 it walks all networks and accepts any in the CONNECTED state;
     * below that only connected networks whose type name is WIFI or MOBILE count. When none
     * qualifies it shows a dialog offering the settings screen and returns false.
     */
    private boolean checkForNetworkConnection(){
        Log.i(TAG,"Check for network enable");

        // Cleared first so a failed check never leaves an earlier true behind.
        networkConnection = false;
        ConnectivityManager cm= (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        if (Build.VERSION.SDK_INT >= 21 ){

            Network[] networks = cm.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network mNetwork : networks) {
                networkInfo = cm.getNetworkInfo(mNetwork);
                // Any transport counts in this branch, while the older branch checks only the WIFI
                // and MOBILE type names.
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    networkConnection = true;
                    return true;

                }


            }
        }else{


            NetworkInfo[] netInfo=cm.getAllNetworkInfo();

            for (NetworkInfo ni : netInfo) {

                // Type names are compared ignoring case, so "wifi" and "WIFI" both match.
                if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                    if (ni.isConnected())
                        haveConnectedWifi = true;

                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected())
                        haveConnectedMobile = true;

            }
            if(haveConnectedWifi ||haveConnectedMobile ) {
                networkConnection = true;
                return true;
            }
        }

        Log.i(TAG,"Request for network enable");

        showMessageAlertOption(mAllowNetContent,mSettingContent,mCancelContent,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Opens the main settings screen rather than a network-specific one, then
                        // closes the prompt.
                        Intent callNetworkSettingIntent= new Intent(Settings.ACTION_SETTINGS);startActivity(callNetworkSettingIntent);
                        dialog.dismiss();
                    }
                });

        return false;

    }

    /**
     * Two-button dialog; the negative button has no listener, so it only closes the dialog.
     */
    private void showMessageAlertOption(String message,String messageP,String messageN, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(messageP, okListener)
                .setNegativeButton(messageN,null)
                .create()
                .show();
    }



    /**
     * The positive button reads Allow and runs the listener; Don't allow only closes the dialog.
     */
    private void showMessageAllow(String message, DialogInterface.OnClickListener okListener) {
    new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(mAllowContent, okListener)
            .setNegativeButton (mDontAllowContent, null)
            .create()
            .show();
    }

    /**
     * One-button dialog used for the client's suspension and failure notices.
     */
    private void showMessageOk(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(mOkContent, okListener)
                .create()
                .show();
    }


    /**
     * Parses the small HTML used in the labels. From API 24 it uses the flag-taking overload in
     * legacy mode, which matches the behaviour of the single-argument call used below 24.
     */
    @SuppressWarnings("deprecation")
        public static Spanned fromHtml(String html){
            Spanned result;
            if (Build.VERSION.SDK_INT >= 24) {
                result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                result = Html.fromHtml(html);
            }
            return result;
    }



    /**
     * Map
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the map for later resets and saving, then redraws from scratch: a start marker at
        // fix 0, a filled polygon through every fix in order, and a circle at the latest fix. With
        // no fixes yet only the my-location settings and camera are applied.
        mMap = googleMap;
        if(latitudeList.size()>0){
            // Clearing first keeps shapes from piling up, since this runs once per fix.
            mMap.clear();
            LatLng mStartPoint = new LatLng(latitudeList.get(0), longitudeList.get(0));
            mMap.addMarker(new MarkerOptions().position(mStartPoint).title("Start"));
            // The polygon closes itself from the last fix back to the first, the same closing edge
            // findArea uses, so the shaded shape matches the measured area.
            PolygonOptions rectOptions = new PolygonOptions()
                    .strokeColor(Color.BLUE)
                    .fillColor(Color.argb(100, 62, 220, 238));
            int looplog=0;
            for (looplog = 0; looplog < latitudeList.size(); looplog++) {
                rectOptions.add(new LatLng(latitudeList.get(looplog), longitudeList.get(looplog)));
            }
            mMap.addPolygon(rectOptions);
            // After the loop looplog equals the list size, so looplog-1 is the index of the latest
            // fix.
            LatLng mEndPoint = new LatLng(latitudeList.get(looplog-1), longitudeList.get(looplog-1));


            CircleOptions circleOptions = new CircleOptions()
                    .strokeColor(Color.rgb(62, 220, 238))
                    .fillColor(Color.BLUE);
            circleOptions.center(mEndPoint);
            mMap.addCircle(circleOptions);
        }

        // These run whether or not any fix exists, so the camera still moves on the first map
        // load.
        updateLocationUI();
        getDeviceLocation();
    }



    /**
     * Picks the camera in order: the restored camera position, then the latest fix at zoom 17,
     * then the fixed default location with the my-location button turned off.
     */
    private void getDeviceLocation() {

            if (mCameraPosition != null) {
                mMap.moveCamera(CameraUpdateFactory
                        .newCameraPosition(mCameraPosition));
            } else if (mLastKnownLocation != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(mLastKnownLocation.getLatitude(),
                                mLastKnownLocation.getLongitude()), DEFAULT_ZOOM));

            } else {
                Log.d(TAG, "Current location is null. Using defaults.");
                mMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(mDefaultLocation, DEFAULT_ZOOM));
                mMap.getUiSettings()
                        .setMyLocationButtonEnabled(false);
            }

    }

    /**
     * Turns the map's my-location layer on when fine location is granted. If not, it asks under
     * PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, and unless an earlier grant already set the flag
     * it switches the layer off and drops the last fix.
     */
    private void updateLocationUI() {
        if (mMap == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }

        if (mLocationPermissionGranted) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        } else {
            mMap.setMyLocationEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Clearing it makes getDeviceLocation, which runs next, skip to the default location
            // unless a camera position was restored.
            mLastKnownLocation = null;
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////
    public void CreatePopupMenuMode(View v) {
        // Popup that toggles the map panel and the data panel. Each toggle changes visibility at
        // once and saves the new flag with commit(), which writes before returning.
        PopupMenu mypopupmenu = new PopupMenu(this, v);
        mypopupmenu.inflate(R.menu.menu_mode);
        mypopupmenu.getMenu().findItem(R.id.map).setChecked(mapShow);
        mypopupmenu.getMenu().findItem(R.id.data).setChecked(mode_trigger2);

        mypopupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.map:
                        // The check marks set above come from the current flags, so each tap flips
                        // the state the user sees.
                        mapShow = mapShow?false:true;

                        if(!mapShow){
                            mapLayout.setVisibility(View.INVISIBLE);
                        }else{
                            mapLayout.setVisibility(View.VISIBLE);
                        }

                        editorSp = sp.edit();
                        editorSp.putBoolean("mapShow",mapShow);
                        editorSp.commit();
                        break;
                    case R.id.data:
                        mode_trigger2 = mode_trigger2?false:true;
                        if(!mode_trigger2){
                            textLayout.setVisibility(View.INVISIBLE);
                        }else{
                            textLayout.setVisibility(View.VISIBLE);
                        }
                        editorSp = sp.edit();
                        editorSp.putBoolean("mode_trigger2",mode_trigger2);
                        editorSp.commit();
                        break;
                }
                return false;
            }
        });
        mypopupmenu.show();
    }

    /**
     * Unit popup. Each choice sets its own flag, clears the other four and rewrites the area label
     * with the new unit, adding the converted value when an area exists. Divisors from square
     * metres are 1 for meter, 1000000 for kilometer, 4 for yard, 400 for ngan and 1600 for rai; a
     * basearea of 3200 shows 3200, 0.0032, 800, 8 or 2.
     */
    public void CreatePopupMenuUnit(View v) {
        PopupMenu mypopupmenu = new PopupMenu(this, v);
        mypopupmenu.inflate(R.menu.menu_unit);
        mypopupmenu.getMenu().findItem(R.id.meter).setChecked(unit_trigger);
        mypopupmenu.getMenu().findItem(R.id.kilometer).setChecked(unit_trigger2);
        mypopupmenu.getMenu().findItem(R.id.yard).setChecked(unit_trigger3);
        mypopupmenu.getMenu().findItem(R.id.ngan).setChecked(unit_trigger4);
        mypopupmenu.getMenu().findItem(R.id.rai).setChecked(unit_trigger5);

        mypopupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.meter:
                        // Picking a unit sets its flag, even when it is already chosen, and
                        // clears the others.
                        unit_trigger = true;
                        unit_trigger2 = false;
                        unit_trigger3 = false;
                        unit_trigger4 = false;
                        unit_trigger5 = false;
                        mAreaUnit = getResources().getString(R.string.meter_unit);


                        // With no area yet the label shows the unit without a number, so switching
                        // units before three fixes shows no 0.
                        if(basearea!=0){
                            area = basearea;
                            mAreaText.setText( fromHtml(mAreaLabel+"("+mAreaUnit+"<small><sup>2</sup></small>): "+String.format(Locale.ENGLISH,"%f", area)));
                        }else{
                            mAreaText.setText( fromHtml(mAreaLabel+"("+mAreaUnit+"<small><sup>2</sup></small>):"));
                        }

                        // All five flags are written in one commit, so the stored set matches the
                        // menu's single choice.
                        editorSp = sp.edit();
                        editorSp.putBoolean("unit_trigger",unit_trigger);
                        editorSp.putBoolean("unit_trigger2",unit_trigger2);
                        editorSp.putBoolean("unit_trigger3",unit_trigger3);
                        editorSp.putBoolean("unit_trigger4",unit_trigger4);
                        editorSp.putBoolean("unit_trigger5",unit_trigger5);
                        editorSp.commit();
                        break;
                    case R.id.kilometer:
                        unit_trigger2 = true;
                        unit_trigger = false;
                        unit_trigger3 = false;
                        unit_trigger4 = false;
                        unit_trigger5 = false;
                        mAreaUnit = getResources().getString(R.string.kilometer_unit);


                        if(basearea!=0){
                            area = basearea/1000000;
                            mAreaText.setText( fromHtml(mAreaLabel+"("+mAreaUnit+"<small><sup>2</sup></small>): "+String.format(Locale.ENGLISH,"%f", area)));
                        }else{
                            mAreaText.setText( fromHtml(mAreaLabel+"("+mAreaUnit+"<small><sup>2</sup></small>):"));
                        }

                        editorSp = sp.edit();
                        editorSp.putBoolean("unit_trigger",unit_trigger);
                        editorSp.putBoolean("unit_trigger2",unit_trigger2);
                        editorSp.putBoolean("unit_trigger3",unit_trigger3);
                        editorSp.putBoolean("unit_trigger4",unit_trigger4);
                        editorSp.putBoolean("unit_trigger5",unit_trigger5);
                        editorSp.commit();
                        break;
                    case R.id.yard:
                        unit_trigger3 = true;
                        unit_trigger = false;
                        unit_trigger2 = false;
                        unit_trigger4 = false;
                        unit_trigger5 = false;
                        mAreaUnit = getResources().getString(R.string.yard_unit);


                        if(basearea!=0){
                            area = basearea/4;
                            mAreaText.setText( fromHtml(mAreaLabel+"("+mAreaUnit+"<small><sup>2</sup></small>): "+String.format(Locale.ENGLISH,"%f", area)));
                        }else{
                            mAreaText.setText( fromHtml(mAreaLabel+"("+mAreaUnit+"<small><sup>2</sup></small>):"));
                        }

                        editorSp = sp.edit();
                        editorSp.putBoolean("unit_trigger",unit_trigger);
                        editorSp.putBoolean("unit_trigger2",unit_trigger2);
                        editorSp.putBoolean("unit_trigger3",unit_trigger3);
                        editorSp.putBoolean("unit_trigger4",unit_trigger4);
                        editorSp.putBoolean("unit_trigger5",unit_trigger5);
                        editorSp.commit();
                        break;
                    case R.id.ngan:
                        unit_trigger4 = true;
                        unit_trigger = false;
                        unit_trigger2 = false;
                        unit_trigger3 = false;
                        unit_trigger5 = false;
                        mAreaUnit = getResources().getString(R.string.ngan_unit);


                        if(basearea!=0){
                            area = basearea/400;
                            mAreaText.setText( fromHtml(mAreaLabel+"("+mAreaUnit+"<small><sup>2</sup></small>): "+String.format(Locale.ENGLISH,"%f", area)));
                        }else{
                            mAreaText.setText( fromHtml(mAreaLabel+"("+mAreaUnit+"<small><sup>2</sup></small>):"));
                        }

                        editorSp = sp.edit();
                        editorSp.putBoolean("unit_trigger",unit_trigger);
                        editorSp.putBoolean("unit_trigger2",unit_trigger2);
                        editorSp.putBoolean("unit_trigger3",unit_trigger3);
                        editorSp.putBoolean("unit_trigger4",unit_trigger4);
                        editorSp.putBoolean("unit_trigger5",unit_trigger5);
                        editorSp.commit();
                        break;
                    case R.id.rai:
                        unit_trigger5 = true;
                        unit_trigger = false;
                        unit_trigger2 = false;
                        unit_trigger3 = false;
                        unit_trigger4 = false;
                        mAreaUnit = getResources().getString(R.string.rai_unit);


                        if(basearea!=0){
                            area = basearea/1600;
                            mAreaText.setText( fromHtml(mAreaLabel+"("+mAreaUnit+"<small><sup>2</sup></small>): "+String.format(Locale.ENGLISH,"%f", area)));
                        }else{
                            mAreaText.setText( fromHtml(mAreaLabel+"("+mAreaUnit+"<small><sup>2</sup></small>):"));
                        }

                        editorSp = sp.edit();
                        editorSp.putBoolean("unit_trigger",unit_trigger);
                        editorSp.putBoolean("unit_trigger2",unit_trigger2);
                        editorSp.putBoolean("unit_trigger3",unit_trigger3);
                        editorSp.putBoolean("unit_trigger4",unit_trigger4);
                        editorSp.putBoolean("unit_trigger5",unit_trigger5);
                        editorSp.commit();
                        break;
                }
                return false;
            }
        });
        mypopupmenu.show();
    }

    /**
     * Data popup: each entry flips one row's flag, applies the same INVISIBLE plus text-size-0
     * pairing as showObjectSP, and saves only that flag.
     */
    public void CreatePopupMenuData(View v) {
        PopupMenu mypopupmenu = new PopupMenu(this, v);
        mypopupmenu.inflate(R.menu.menu_data);
        mypopupmenu.getMenu().findItem(R.id.latitude).setChecked(data_trigger);
        mypopupmenu.getMenu().findItem(R.id.longitude).setChecked(data_trigger2);
        mypopupmenu.getMenu().findItem(R.id.area).setChecked(data_trigger3);
        mypopupmenu.getMenu().findItem(R.id.displacement).setChecked(data_trigger4);
        mypopupmenu.getMenu().findItem(R.id.distance).setChecked(data_trigger5);

        mypopupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.latitude:
                        data_trigger = !data_trigger;
                        if(!data_trigger){
                            textLatLayout.setVisibility(View.INVISIBLE);
                            mLatitudeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,0);
                        }else{
                            textLatLayout.setVisibility(View.VISIBLE);
                            mLatitudeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
                        }

                        editorSp = sp.edit();
                        editorSp.putBoolean("data_trigger",data_trigger);
                        editorSp.commit();
                        break;
                    case R.id.longitude:
                        data_trigger2 = !data_trigger2;
                        if(!data_trigger2){
                            textLonLayout.setVisibility(View.INVISIBLE);
                            mLongitudeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,0);
                        }else{
                            textLonLayout.setVisibility(View.VISIBLE);
                            mLongitudeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
                        }

                        editorSp = sp.edit();
                        editorSp.putBoolean("data_trigger2",data_trigger2);
                        editorSp.commit();
                        break;
                    case R.id.area:
                        data_trigger3 = !data_trigger3;
                        if(!data_trigger3){
                            textAreaLayout.setVisibility(View.INVISIBLE);
                            mAreaText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,0);
                        }else{
                            textAreaLayout.setVisibility(View.VISIBLE);
                            mAreaText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
                        }

                        editorSp = sp.edit();
                        editorSp.putBoolean("data_trigger3",data_trigger3);
                        editorSp.commit();
                        break;
                    case R.id.displacement:
                        data_trigger4 = !data_trigger4;
                        if(!data_trigger4){
                            textDispLayout.setVisibility(View.INVISIBLE);
                            mDisplacementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,0);
                        }else{
                            textDispLayout.setVisibility(View.VISIBLE);
                            mDisplacementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
                        }

                        editorSp = sp.edit();
                        editorSp.putBoolean("data_trigger4",data_trigger4);
                        editorSp.commit();
                        break;
                    case R.id.distance:
                        data_trigger5 = !data_trigger5;
                        if(!data_trigger5){
                            textDistLayout.setVisibility(View.INVISIBLE);
                            mDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,0);
                        }else{
                            textDistLayout.setVisibility(View.VISIBLE);
                            mDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
                        }

                        editorSp = sp.edit();
                        editorSp.putBoolean("data_trigger5",data_trigger5);
                        editorSp.commit();
                        break;
                }
                return false;
            }
        });
        mypopupmenu.show();
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    //Math Part

    public void addMeterDimention(double x , double y ){
        // Appends one offset to the shared polygon list. It is called with (0, 0) for fix 0 at
        // start or reset, and once for each later fix from dataCalculation.
        MeterDimension meterDimension = new MeterDimension();
        meterDimension.x = x;
        meterDimension.y = y;
        mDimensionList.add(meterDimension);
    }

    /**
     * Runs once per fix. The first fix only shows its coordinates; from the second on it adds the
     * offset, displacement and distance, and from the third the area. Example: fix 0 at (13.0,
     * 100.0) and fix 1 at (13.0, 100.001) give x of about 108.5 m, y of 0, and displacement and
     * distance both about 108.5 m.
     */
    public void dataCalculation(double lat,double lon){

        mLatitudeText .setText( String.format(Locale.ENGLISH, "%s: %f", mLatitudeLabel, lat) );
        mLongitudeText  .setText( String.format(Locale.ENGLISH, "%s: %f", mLongitudeLabel, lon) );
        // Appended before the size checks, so a size of 2 means this is the second fix.
        latitudeList.add(lat);
        longitudeList.add(lon);

        if(latitudeList.size() >=2){
            // The x offset is the length along the first fix's latitude for the longitude change
            // from the first fix. The y offset is the pure latitude change. Each takes the sign of
            // its change, so points west or south of the first fix are negative.
            xDimention = Math.signum(lon-longitudeList.get(0)) * deltaLatLonToMeter(latitudeList.get(0),latitudeList.get(0),longitudeList.get(0),lon);
            yDimention = Math.signum(lat-latitudeList.get(0)) * deltaLatLonToMeter(latitudeList.get(0),lat,0,0);

            // Straight-line distance from fix 0 to this fix, so it can shrink as the walk turns
            // back.
            displacement = deltaLatLonToMeter(latitudeList.get(0),lat,longitudeList.get(0),lon);
            // The previous fix sits at index size-2 because this fix is already at size-1; each
            // leg is added exactly once.
            distance = distance + deltaLatLonToMeter(latitudeList.get(latitudeList.size()-2),lat,longitudeList.get(longitudeList.size()-2),lon);

            // Added on every fix from the second one, which keeps mDimensionList the same length
            // as latitudeList.
            addMeterDimention(xDimention,yDimention);

            mDisplacementText .setText(fromHtml(mDisplacementLabel+"("+mUnit+"): "+String.format(Locale.ENGLISH,"%f", displacement)));
            mDistanceText .setText(fromHtml(mDistanceLabel+"("+mUnit+"): "+String.format(Locale.ENGLISH,"%f", distance)));

            // Three points are the fewest that enclose an area; with two the shoelace sum would be
            // zero anyway.
            if(latitudeList.size() >=3) {
                basearea = findArea();

                // Same divisors as the unit menu, tested in the same flag order as showObjectSP,
                // so the all-false case also divides by 1600.
                if(unit_trigger){
                    area = basearea;
                }else if (unit_trigger2){
                    area = basearea/1000000;
                }else if(unit_trigger3){
                    area = basearea/4;
                }else if(unit_trigger4){
                    area = basearea/400;
                }else{
                    area = basearea/1600;
                }

                mAreaText .setText( fromHtml(mAreaLabel+"("+mAreaUnit+"<small><sup>2</sup></small>): "+String.format(Locale.ENGLISH,"%f", area)));


            }


        }

    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6378.137 km. The argument
     * order is both latitudes first, then both longitudes. Equal latitudes isolate east-west
     * length, equal longitudes such as 0 and 0 isolate north-south length, and equal points give
     * 0.
     */
    public double deltaLatLonToMeter(double lat1, double lat2, double lon1, double lon2){

        double R = 6378.137; // Radius of earth in KM
        // Degrees become radians through the factor PI/180 before subtracting.
        double dLat = lat2 * Math.PI / 180 - lat1 * Math.PI / 180;
        double dLon = lon2 * Math.PI / 180 - lon1 * Math.PI / 180;
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(lat1 * Math.PI / 180) * Math.cos(lat2 * Math.PI / 180) *
                        Math.sin(dLon/2) * Math.sin(dLon/2);
        // atan2 of sqrt(a) and sqrt(1-a) gives the central angle; for example, 0.001 degrees of
        // latitude comes out at about 111.3 m.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = R * c;

        // The radius is in kilometres, so the result is scaled to metres.
        return d * 1000;
    }

    /**
     * Shoelace area, in square metres, of the polygon through mDimensionList in fix order.
     * Example: offsets (0,0), (100,0), (100,100) give cross terms 0, 10000 and 0, so the area is
     * 10000/2 = 5000. A path that crosses itself is summed with signs rather than as separate
     * pieces.
     */
    public double findArea(){

        // This local sum is separate from the static area field, which only dataCalculation and
        // the unit menu set.
        double area = 0.0;

        for(int i = 0; i<mDimensionList.size(); i++){
            // Each point pairs with the next, and the last wraps to index 0. It is only called once
            // latitudeList holds at least three fixes, which makes mDimensionList hold at least
            // three points.
            int nexti = (i+1) % mDimensionList.size();
            area += mDimensionList.get(i).x * mDimensionList.get(nexti).y;
            area -= mDimensionList.get(nexti).x * mDimensionList.get(i).y;
        }

        // The sign depends on whether the walk runs clockwise or counter-clockwise; the absolute
        // value makes both directions give the same area.
        return Math.abs(area/2);
    }
}
