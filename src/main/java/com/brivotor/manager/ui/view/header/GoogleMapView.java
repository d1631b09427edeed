/*
 * Shows a map centred on the user's position, with nearby company markers that refresh every ten
 * seconds. Construction inflates the layout, prepares a high-accuracy fused location request and
 * asks the map fragment for its map. onMapReady then checks location permission, starts location
 * updates and centres on any saved position. A fix that arrives once the map exists goes through
 * handleLocation, which centres the map, saves the point, stops updates, draws the user's marker
 * and starts the timer. Each tick posts the position to the nearby-data endpoint and, on success,
 * redraws the markers; mMap, myLocationLatLng and isLoadingNearBy are shared across these
 * callbacks.
 */
package com.brivotor.manager.ui.view.header;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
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
import com.brivotor.manager.google.PermissionUtils;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.util.DevManager;
import com.brivotor.manager.util.Logger;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.PermissionUtil;
import com.brivotor.manager.util.SharePreferceTool;
import com.brivotor.manager.util.ToastUtil;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the map's ready, my-location, marker and info-window listener; the
 * permission-result callback acts only on request code 1.
 */
public class GoogleMapView extends LinearLayout implements GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener,
        OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnInfoWindowCloseListener{

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    private LinearLayout layout_root;
    /**
     * Null until onMapReady; handleLocation ignores every fix while this is null.
     */
    private GoogleMap mMap;
    private boolean mPermissionDenied = false;
    FusedLocationProviderClient fusedLocationClient;
    LocationRequest locationRequest;
    LocationCallback locationCallback;
    /**
     * Set before a nearby request is sent and cleared in both the failure and the response
     * callback, so timer ticks are skipped while one request is pending.
     */
    boolean isLoadingNearBy = false;
    /**
     * Request code for location permission request.
     *
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Last point passed to handleLocation, and null until then; read by the timer task, the
     * location button and addLocalMarker.
     */
    private LatLng myLocationLatLng;
    /**
     * Timer and task are created together by initTimer and cleared together by uninitTimer;
     * initTimer starts a schedule only while both are null.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * The user's own azure marker, kept so it can be removed before redrawing and recognised in
     * onMarkerClick.
     */
    private Marker myLocationMarker;

    public GoogleMapView(Context context) {
        super(context);
        initView(context);
    }

    public GoogleMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GoogleMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The client, request and callback are built before getMapAsync so they already exist when
     * onMapReady calls enableMyLocation, which uses them to request updates.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_google_map, this);
        layout_root = view.findViewById(R.id.layout_root);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        // Asks for a fix every 10,000 ms at high accuracy and accepts one as often as every 5,000
        // ms.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationCallback = new LocationCallback(){
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Log.e(TAG, "onLocationResult = null is " + (locationResult == null));
                // A null result is logged and ignored; otherwise only the newest location in the
                // batch is used.
                if (locationResult == null) {
                    return;
                }

                handleLocation(locationResult.getLastLocation());
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                Log.e(TAG, "onLocationAvailability isLocationAvailable = " + locationAvailability.isLocationAvailable());
                // When the fused provider reports no location, fall back to the network provider's
                // last known fix through getLocation, which also calls handleLocation if such a
                // fix exists.
                if (!locationAvailability.isLocationAvailable()) {
                    getLocation(getContext());
                }
            }
        };
        ((SupportMapFragment)MainActivity.activity.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Sets the root height in pixels and does nothing if layout_root was not found; the cast
     * requires the root's params to be LinearLayout.LayoutParams.
     */
    public void setLayoutRootHeight(int height) {
        if (layout_root != null) {
            LayoutParams layoutParams = (LayoutParams) layout_root.getLayoutParams();
            layoutParams.height = height;
            layout_root.setLayoutParams(layoutParams);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Returns the network provider's last known fix as "latitude,longitude" (e.g. "40.7,-74.0")
     * after passing it to handleLocation, or an empty string when that provider has no fix.
     */
    public String getLocation(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 查找到服务信息
        Criteria criteria = new Criteria();
        criteria.setCostAllowed(false); // 是否允许付费
        criteria.setAccuracy(Criteria.ACCURACY_COARSE); // 设置定位的精准度

        List<String> list = locationManager.getAllProviders();
        String providerName = LocationManager.NETWORK_PROVIDER;

        Location location = locationManager.getLastKnownLocation(providerName);
        if(location != null) {
            double latitude = location.getLatitude(); // 纬度
            double longitude = location.getLongitude(); // 经度
            Logger.e(TAG, "getLocation providerName = NETWORK_PROVIDER     " + latitude + "," + longitude);
            handleLocation(location);
            return latitude+","+longitude;
        }

        return "";
    }

    /**
     * Returns at once if the map isn't ready. Otherwise it turns on the blue dot and zoom
     * controls, centres at zoom 11, saves the point and stops fused updates. It then redraws the
     * user's marker and starts the nearby timer. Because updates are removed only here, fixes that
     * arrive before the map is ready are dropped while updates keep running.
     */
    private void handleLocation(Location location) {
        if (null == mMap)
            return;
        mMap.setMyLocationEnabled(true);// true to enable (blue-dot)
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocationLatLng, 11));
        saveMyLocation(location.getLatitude(), location.getLongitude());
        fusedLocationClient.removeLocationUpdates(locationCallback);
        Address address = getAddress(getContext(), location, Locale.US);
        addLocalMarker();
        initTimer();
    }

    private void saveMyLocation(double latitude, double longitude) {
        // Copies the myLocationLatLng field rather than the arguments, so callers must set that
        // field first; onMapReady reads both stores back on a later start.
        Constants.myLocationLatLng = myLocationLatLng;
        SharePreferceTool.getInstance().setCache("USER_Latitude", latitude);
        SharePreferceTool.getInstance().setCache("USER_Longitude", longitude);
    }

    /**
     * Starts the nearby poll once: the first run comes 100 ms after scheduling, then one every
     * 10,000 ms. If a timer already exists the call does nothing, so repeated fixes don't stack
     * schedules. The task runs on the Timer's own thread and skips ticks while myLocationLatLng is
     * null.
     */
    protected void initTimer() {
        try {
            if (mTimer == null && mTimerTask == null) {
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (myLocationLatLng == null) {
                            return;
                        }
                        getNearByTask(myLocationLatLng);
                    }
                };
                mTimer.schedule(mTimerTask, 100, 10 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stops polling and nulls both fields so a later initTimer can schedule again; does nothing
     * when no timer exists.
     */
    public void uninitTimer() {
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Registers locationCallback on the main looper, so results and availability events arrive on
     * the main thread; both enableMyLocation and onMapLoaded call this.
     */
    private void requestLocationUpdate() {
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        Log.e(TAG, "requestLocationUpdate");
    }

    /**
     * Reverse-geocodes to at most one address and returns null for a null location, when nothing
     * is found or when the geocoder throws IOException; a null locale falls back to the device
     * default.
     */
    public static Address getAddress(Context cxt, Location location, Locale locale) {
        Address address = null;
        if (location != null) {
            List<Address> list;
            if (locale == null) {
                locale = Locale.getDefault();
            }
            Geocoder geocoder = new Geocoder(cxt, locale);
            try {
                double latitude = location.getLatitude(); // 纬度
                double longitude = location.getLongitude(); // 经度
                list = geocoder.getFromLocation(latitude, longitude, 1);
                if (list.size() > 0) {
                    address = list.get(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return address;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (null == mMap) {
            return;
        }

        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);

        MapsInitializer.initialize(getContext());
        enableMyLocation();
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnInfoWindowCloseListener(this);

        // Updates are requested again once the map has loaded, in addition to the request made by
        // enableMyLocation.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                Log.e(TAG, "onMapLoaded");
                requestLocationUpdate();
            }
        });

        try {
            if (Constants.myLocationLatLng != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.myLocationLatLng, 11));
            } else {
                float USER_Latitude = SharePreferceTool.getInstance().getFloat("USER_Latitude");
                float USER_Longitude = SharePreferceTool.getInstance().getFloat("USER_Longitude");
                // A stored pair that reads as 0 and 0 counts as no saved position; 0 and 151.2
                // still counts, because only one coordinate must be non-zero.
                if (USER_Latitude != 0 || USER_Longitude != 0) {
                    Constants.myLocationLatLng = new LatLng(USER_Latitude, USER_Longitude);
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.myLocationLatLng, 11));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "onMapReady 2");
    }

    /**
     * Enables the My Location layer if the fine location permission has been granted.
     */
    private void enableMyLocation() {
        // Without permission it shows a toast and asks through MainActivity.activity with request
        // code 1, and onRequestPermissionsResult calls back in here when permission is granted.
        // With permission and a map, it turns on the location layer and starts updates.
        if (!PermissionUtil.getInstance().checkPermissions(getContext(), PermissionUtil.permissionLocation)) {
            // Permission to access the location is missing; ask for it.
            ToastUtil.show("Check your permissions is open");
            Log.e(TAG, "enableMyLocation checkPermissions");
            PermissionUtil.getInstance().setPermissions(MainActivity.activity, PermissionUtil.permissionLocation, LOCATION_PERMISSION_REQUEST_CODE);
        } else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
            requestLocationUpdate();
            Log.e(TAG, "enableMyLocation");
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Recentres on the last handled fix without changing the zoom, and only if there is such a
        // fix.
        if (null != mMap && null != myLocationLatLng) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(myLocationLatLng));
        }
        // Return false so that we don't consume the event and the default behavior still occurs
        // (the camera animates to the user's current position).
        return false;
    }

    @Override
    public void onMyLocationClick(Location location) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        // A granted fine-location permission re-runs enableMyLocation, which now passes the check
        // and starts updates; a denial only records the flag.
        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        } else {
            // Permission was denied.
            mPermissionDenied = true;
        }
    }

    /**
     * Replaces the user's marker with a new azure one at myLocationLatLng and does nothing before
     * a fix. Removing the old marker first keeps only one on the map; getNearByTask calls this
     * after mMap.clear() to put it back.
     */
    private void addLocalMarker() {
        if (myLocationLatLng != null) {
            try {
                if (myLocationMarker != null) {
                    myLocationMarker.remove();
                    myLocationMarker = null;
                }
                if (myLocationMarker == null) {
                    myLocationMarker = mMap.addMarker(new MarkerOptions()
                            .position(myLocationLatLng)
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                } else {
                    myLocationMarker.setPosition(myLocationLatLng);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a company marker titled with its name and with its address as the snippet, which
     * onInfoWindowClick later passes on. Exceptions are printed and skipped, so one bad entry
     * doesn't stop the caller's loop.
     */
    private void addMarker(CompanyDetailBean bean) {
        try {
            LatLng latLng = new LatLng(bean.getLatitude(), bean.getLongitude());
            if (mMap != null)
                mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(bean.getCompanyName())
                        .snippet(bean.getAddress())
                        .icon(BitmapDescriptorFactory.defaultMarker(3))
                );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body from three preference flags that default to true, plus the given
     * point; e.g. (40.7, -74.0) yields showRecent, showUpcoming and showNearby with latitude 40.7
     * and longitude -74.0.
     */
    private String buildNearByParams(LatLng latLng) {
        JSONObject jsonObject = new JSONObject();
        try {
            boolean showRecent = SharePreferceTool.getInstance().getBoolean("Show_Recent", true);
            boolean showUpcoming = SharePreferceTool.getInstance().getBoolean("Show_Upcoming", true);
            boolean showNearby = SharePreferceTool.getInstance().getBoolean("Show_Nearby", true);
            jsonObject.put("showRecent", showRecent);
            jsonObject.put("showUpcoming", showUpcoming);
            jsonObject.put("showNearby", showNearby);
            jsonObject.put("longitude", latLng.longitude);
            jsonObject.put("latitude", latLng.latitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Posts the point to the nearby-data URL unless a request is still pending.
     */
    private void getNearByTask(LatLng latLng) {
        Logger.e(TAG, "getNearByTask isLoadingNearBy = " + isLoadingNearBy);
        if (isLoadingNearBy) {
            return;
        }
        isLoadingNearBy = true;
        String url = UrlConfig.getInstance().HTTP_GetNearbyData;
        HttpTaskUtil.getInstance().postJsonTask(url, buildNearByParams(latLng), new OkHttpClientManager.StringCallback(){
            @Override
            public void onFailure(Request request, IOException e) {
                isLoadingNearBy = false;
                ToastUtil.show(e != null ? e.getMessage() : "error");
            }

            @Override
            public void onResponse(String response) {
                // Only a code-200 reply marks the response as handled. Other codes toast the
                // server message, or "error" when the body doesn't parse to a bean.
                isLoadingNearBy = false;
                boolean handled = false;
                String errorMsg = "";
                try {
                    BaseTaskBean baseTaskBean = com.alibaba.fastjson.JSONObject.parseObject(response, BaseTaskBean.class);
                    if (baseTaskBean != null && baseTaskBean.getCode() == 200) {
                        handled = true;
                        // The data field holds a JSON object whose nearby field is the company
                        // array. An empty list leaves the current markers in place; otherwise the
                        // map is cleared, the user's marker redrawn and one marker added per
                        // company.
                        com.alibaba.fastjson.JSONObject nearBySObj = com.alibaba.fastjson.JSONObject.parseObject(baseTaskBean.getData());
                        String nearBy = nearBySObj.getString("nearby");
                        List<CompanyDetailBean> details = com.alibaba.fastjson.JSONObject.parseArray(nearBy, CompanyDetailBean.class);
                        if (details != null && details.size() > 0) {
                            mMap.clear();
                            addLocalMarker();
                            for (CompanyDetailBean detail : details) {
                                addMarker(detail);
                            }
                        }
                    } else {
                        errorMsg = baseTaskBean != null ? baseTaskBean.getMessage() : "error";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception thrown after handled was set, such as a missing data object,
                    // shows no toast; earlier failures toast the exception message.
                    errorMsg = e.getMessage();
                } finally {
                    if (handled == false) {
                        ToastUtil.show(errorMsg);
                    }
                }
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true for the user's own marker consumes the click, so the map shows no info
        // window for it and doesn't recentre; company markers return false and get the default
        // behaviour.
        if (marker != null && myLocationMarker != null && marker.equals(myLocationMarker)) {
            return true;
        }
        return false;
    }

    @Override
    public void onInfoWindowClose(Marker marker) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Hands the marker's snippet, which addMarker sets to the company address, and its
        // coordinates to DevManager.jumpGoogleMap.
        LatLng position = marker.getPosition();
        DevManager.getInstance().jumpGoogleMap(getContext(), marker.getSnippet(), position.latitude, position.longitude);
    }

    /**
     * Touch callback held through setCallBack.
     */
    public interface CallBack {
        void touchMap(View v, boolean hasFocus);
    }

    CallBack callBack;
}
