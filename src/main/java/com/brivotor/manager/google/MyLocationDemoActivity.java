/*
 * Shows a Google map centred on the device's position, saves that position, and polls a server for
 * nearby companies to draw as markers. onCreate builds the fused location request and callback and
 * asks for the map. onMapReady wires the listeners, centres on any saved position and, once
 * permission is granted, starts location updates. The first fix that reaches handleLocation (from
 * the fused callback or the network-provider fallback) moves the camera, stores the position,
 * stops updates, draws the own-location marker and starts a timer. The timer calls getNearByTask
 * every 10 s, guarded by isLoadingNearBy, until a non-empty company list redraws the map and
 * cancels the timer.
 */
package com.brivotor.manager.google;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompanyDetailBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.util.DevManager;
import com.brivotor.manager.util.Logger;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.SharePreferceTool;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MyLocationDemoActivity extends BaseUIActivity
        implements
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowCloseListener {

    /**
     * These three are built once in onCreate and reused: requestLocationUpdate registers the
     * callback, and handleLocation and onDestroy remove it again.
     */
    FusedLocationProviderClient fusedLocationClient;
    LocationCallback locationCallback;
    LocationRequest locationRequest;

    /**
     * Null until onMapReady runs; handleLocation returns early while it is null, so a fix that
     * arrives before the map is ready is dropped and location updates keep running.
     */
    private GoogleMap mMap;
    /**
     * The own-location marker; addLocalMarker replaces it on each call, and onMarkerClick compares
     * clicks against it.
     */
    private Marker myLocationMarker;
    /**
     * Request code for location permission request.
     *
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Flag indicating whether a requested permission has been denied after returning in
     * {@link #onRequestPermissionsResult(int, String[], int[])}.
     */
    private boolean mPermissionDenied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_location_demo);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Asks for high-accuracy fixes about every 10000 ms, accepting them as often as every 5000
        // ms when other clients supply them sooner.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Log.e("onLocationResult", "onLocationResult = " + locationResult);
                if (locationResult == null) {
                    return;
                }
                // Only the newest location in a batched result is used.
                handleLocation(locationResult.getLastLocation());
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                // When the fused provider reports no location, the network provider's cached fix
                // is used instead; getLocation passes it to handleLocation only if one exists.
                if (!locationAvailability.isLocationAvailable()) {
                    getLocation(MyLocationDemoActivity.this);
                }
            }
        };

        // The layout must hold a SupportMapFragment with id map; getMapAsync later delivers the
        // map to onMapReady on the main thread.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Created together in initTimer and cleared together in uninitTimer; initTimer builds them
     * only when both are null, so at most one polling schedule runs at a time.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled and location updates removed with the activity, so no further
        // fix or request arrives after it is gone.
        uninitTimer();
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Reads the network provider's last cached fix rather than asking for a new one, and hands it
     * to handleLocation. Returns "latitude,longitude" (a fix at 31.2, 121.5 gives "31.2,121.5"),
     * or an empty string when nothing is cached.
     */
    public String getLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setCostAllowed(false);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);// 定位的准确度低
        locationManager.getAllProviders();
        Location location = locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            double latitude = location.getLatitude(),
                    longitude = location.getLongitude();
            Logger.e("onLocationResult", "providerName = NETWORK_PROVIDER     " + latitude + "," + longitude);
            handleLocation(location);
            return latitude + "," + longitude;
        }
        return "";
    }

    /**
     * Also reached from getLocation, outside the fused callback, so all first-fix handling lives
     * here.
     */
    private void handleLocation(Location location) {
        if (mMap == null) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // myLocationLatLng must be set before saveMyLocation and addLocalMarker, which both read
        // the field rather than the arguments.
        myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 11));
        saveMyLocation(location.getLatitude(), location.getLongitude());
        // Removing updates after the first accepted fix makes tracking one-shot; a later fix only
        // comes from the availability fallback or a new requestLocationUpdate call.
        fusedLocationClient.removeLocationUpdates(locationCallback);
        getAddress(MyLocationDemoActivity.this, location, Locale.US);
        addLocalMarker();
        // If the timer is already running, this call does nothing.
        initTimer();
    }

    private void saveMyLocation(double latitude, double longitude) {
        // The static copy outlives this activity, so onMapReady in a later instance can centre on
        // it; the preference copies survive a restart.
        Constants.myLocationLatLng = myLocationLatLng;
        SharePreferceTool.getInstance().setCache("USER_Latitude", latitude);
        SharePreferceTool.getInstance().setCache("USER_Longitude", longitude);
    }

    /**
     * 初始化定时拉取data
     */
    @Override
    protected void initTimer() {
        try {
            // Both must be null, so repeated fixes do not stack extra schedules.
            if (mTimer == null && mTimerTask == null) {
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (myLocationLatLng == null) {
                            return;
                        }
                        getNearByTask(myLocationLatLng);
                        //网络请求（异步的）

                    }
                };
                //第一个参数是执行的任务，第二个参数是第一次执行的延时时间，第三个参数是执行的间隔时间
                mTimer.schedule(mTimerTask, 100, 10 * 1000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void uninitTimer() {
        try {
            // Nulling both fields after cancelling lets a later initTimer call build a fresh
            // schedule, since a cancelled Timer cannot be scheduled again.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestLocationUpdate() {
        // Callbacks are delivered on the caller's looper; both callers (enableMyLocation via
        // onMapReady or the permission result) run on the main thread, so the callback runs there
        // too.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback,
                Looper.myLooper());
    }

    //call the method whenever you want to get the address
    public static android.location.Address getAddress(Context ctx, Location location, Locale locale) {

        // Returns null for a null location, for no match, or when the geocoder throws IOException;
        // otherwise returns the first of at most one result. A null locale falls back to the
        // device default.
        if (location == null){
            return null;
        }

        Geocoder geocoder = new Geocoder(ctx, null == locale ? Locale.getDefault() : locale);
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Manipulates the map when it's available.
     * This callback is triggered when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before enableMyLocation so that it can turn on the location layer and
        // start updates.
        mMap = googleMap;
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        enableMyLocation();
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnInfoWindowCloseListener(this);
        try {
            // The camera starts at the last known position: first the in-process static value,
            // then the stored preferences. A stored pair of 0 and 0 counts as no saved position,
            // so the camera stays at the map default.
            if (Constants.myLocationLatLng != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.myLocationLatLng, 11));
            } else {
                float latitude = SharePreferceTool.getInstance().getFloat("USER_Latitude"),
                        longitude = SharePreferceTool.getInstance().getFloat("USER_Longitude");
                if (latitude != 0 || longitude != 0) {
                    Constants.myLocationLatLng = new LatLng(latitude, longitude);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.myLocationLatLng, 11));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Enables the My Location layer if the fine location permission has been granted.
     */
    private void enableMyLocation() {
        // 1. Request the permission from the user if it has not been granted yet.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks for permission and stops here; onRequestPermissionsResult calls this method
            // again when the permission is granted.
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
            return;
        }

        // 2. Otherwise, enable the my location layer and start location updates.
        if (mMap != null) {
            // Updates start only when both the permission and the map are present, so
            // handleLocation will find mMap set.
            mMap.setMyLocationEnabled(true);
            requestLocationUpdate();
        }

    }

    /**
     * Set by handleLocation and read both on the main thread and by the timer task's background
     * thread.
     */
    private LatLng myLocationLatLng;
    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false still lets the map run its default button behaviour after this camera
        // move.
        if (mMap != null && myLocationLatLng != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(myLocationLatLng));
        }
        return false;
    }

    @Override
    public void onMyLocationClick(Location location) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        } else {
            // Display the missing permission error dialog when the fragments resume.
            mPermissionDenied = true;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            // The flag is reset once the dialog has been shown, so each denial produces one
            // dialog.
            mPermissionDenied = false;
        }
    }

    /**
     * Displays a dialog with error message explaining that the location permission is missing.
     */
    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }


    /**
     * Without a known position nothing is drawn. Any existing own-location marker is removed
     * first, so exactly one azure marker stays at the current position; exceptions are logged and
     * ignored.
     */
    private void addLocalMarker(){
        if (myLocationLatLng == null){
            return;
        }
        try{
            if (myLocationMarker != null){
                myLocationMarker.remove();
                myLocationMarker = null;
            }
            if (myLocationMarker == null) {
                myLocationMarker = mMap.addMarker(new MarkerOptions()
                        .position(myLocationLatLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(
                                BitmapDescriptorFactory.HUE_AZURE)));
            } else{
                myLocationMarker.setPosition(myLocationLatLng);
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Title and snippet hold the company name and address; onInfoWindowClick later reads the
     * snippet and the position back from the marker. Markers are added only when the map exists,
     * and bad data is logged and skipped.
     */
    private void addMarker(CompanyDetailBean comInfo) {
        try {
            LatLng position = new LatLng(comInfo.getLatitude(), comInfo.getLongitude());
            if (mMap != null) {
                mMap.addMarker(new MarkerOptions()
                        .position(position)
                        .title(comInfo.getCompanyName())
                        .snippet(comInfo.getAddress())
                        .icon(BitmapDescriptorFactory.defaultMarker(3.0F)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a JSON object with three display flags taken from preferences (each true when unset)
     * and the given coordinates. For example, with no preferences set and a position of 31.2,
     * 121.5, it holds showRecent, showUpcoming and showNearby all true, latitude 31.2 and
     * longitude 121.5. If an exception is thrown, whatever was already added is still returned.
     */
    private String buildNearByParams(LatLng currLatlng) {
        JSONObject params = new JSONObject();
        try {
            boolean showRecent = SharePreferceTool.getInstance().getBoolean("Show_Recent", true),
                    showUpcoming = SharePreferceTool.getInstance().getBoolean("Show_Upcoming", true),
                    showNearby = SharePreferceTool.getInstance().getBoolean("Show_Nearby", true);
            params.put("showRecent", showRecent);
            params.put("showUpcoming", showUpcoming);
            params.put("showNearby", showNearby);
            params.put("longitude", currLatlng.longitude);
            params.put("latitude", currLatlng.latitude);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return params.toString();
    }

    /**
     * Set before each request and cleared in both callbacks, so timer ticks that come while a
     * request is in flight return without sending another.
     */
    boolean isLoadingNearBy = false;
    private void getNearByTask(LatLng currLatlng) {
        Logger.e(TAG, "getNearByTask isLoadingNearBy = " + isLoadingNearBy);
        if (isLoadingNearBy) {
            return;
        }
        isLoadingNearBy = true;
        String url = UrlConfig.getInstance().HTTP_GetNearbyData;
        String param = buildNearByParams(currLatlng);
        HttpTaskUtil.getInstance().postJsonTask(url,
                param,
                new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        isLoadingNearBy = false;
                        dismissProgressDialog();
                        ToastUtil.show(e != null ? e.getMessage() : "error");
                    }

                    @Override
                    public void onResponse(String result) {
                        // hasSuccess only controls the toast in finally. A successful code with an
                        // empty list leaves the markers as they are and polling goes on.
                        boolean hasSuccess = false;
                        isLoadingNearBy = false;
                        String errorMessage = "";
                        try {
                            BaseTaskBean baseTaskBean = JSONObject.parseObject(result, BaseTaskBean.class);
                            if (baseTaskBean != null && baseTaskBean.getCode() == Constants.SUCCESSFUL) {
                                // hasSuccess is set before the data is parsed, so a parse failure
                                // from here on is logged but not shown to the user.
                                hasSuccess = true;
                                JSONObject data = JSONObject.parseObject(baseTaskBean.getData());
                                List<CompanyDetailBean> list = JSONObject.parseArray(data.getString("nearby"), CompanyDetailBean.class);
                                if (list!= null && list.size() > 0){
                                    // Clearing drops the earlier company markers and the
                                    // own-location marker, which is re-added first.
                                    mMap.clear();
                                    addLocalMarker();
                                    for (CompanyDetailBean company : list){
                                        addMarker(company);
                                    }
                                    // Stopping the timer here means polling ends after the first
                                    // non-empty nearby list.
                                    uninitTimer();
                                }
                            } else {
                                errorMessage = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errorMessage = ex.getMessage();
                        } finally {
                            if (!hasSuccess) {
                                ToastUtil.show(errorMessage);
                            }
                            // The progress dialog is dismissed through the handler on every
                            // response, whether it succeeded or failed.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Consuming clicks on the own-location marker stops the map's default handling for it.
        // Company markers return false, so their info window with name and address opens as usual.
        if (marker == null || myLocationMarker == null ||!marker.equals(myLocationMarker)) {
            return false;
        }
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The snippet, which holds the company address, and the marker position are passed on when
        // the info window is tapped.
        LatLng latLng = marker.getPosition();
        DevManager.getInstance().jumpGoogleMap(this, marker.getSnippet(), latLng.latitude, latLng.longitude);
    }

    @Override
    public void onInfoWindowClose(Marker marker) {

    }
}
