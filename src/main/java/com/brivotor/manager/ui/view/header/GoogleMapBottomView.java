/*
 * A bottom panel that shows a map, centers it on the device's location and places company markers
 * on it. At construction it inflates its layout, prepares a fused location request and asks the
 * SupportMapFragment found in MainActivity.activity for its map. onMapReady wires the listeners
 * and calls enableMyLocation, which either asks for the fine-location permission or starts
 * location updates. The first location that arrives, through the fused client or the
 * network-provider fallback in getLocation, goes to handleLocation. handleLocation centers the
 * camera, stores myLocationLatLng, stops updates, draws the own-location marker and notifies the
 * CallBack. setData adds one marker per company, and tapping a marker's info window hands its
 * address and coordinates to DevManager.
 */
package com.brivotor.manager.ui.view.header;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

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
import com.brivotor.manager.google.PermissionUtils;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.util.DevManager;
import com.brivotor.manager.util.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GoogleMapBottomView extends LinearLayout implements GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationClickListener, OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback
        , GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnInfoWindowCloseListener {
    public static final LatLng TEST_LOCATION = new LatLng(41.0712681, -81.4867362);
    /**
     * onRequestPermissionsResult acts only on results that carry this code.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private static final LatLng DARWIN = new LatLng(30.5439687, 104.0728893);
    private static final LatLng SYDNEY = new LatLng(30.5421617, 104.0711793);

    LocationRequest locationRequest;
    FusedLocationProviderClient fusedLocationClient;
    LocationCallback locationCallback;
    CallBack callBack;
    private Marker mSydney;
    private Marker mDarwin;
    private GoogleMap mMap;
    private boolean mPermissionDenied = false;
    private int locationTimes = 1;
    /**
     * Null until the first location fix, so getMyLocationLatLng and the my-location button have
     * nothing to use before then.
     */
    private LatLng myLocationLatLng;
    /**
     * The own-location marker; addLocalMarker keeps at most one on the map at a time.
     */
    private Marker myLocationMarker;

    public GoogleMapBottomView(Context context) {
        super(context);
        initView(context);
    }

    public GoogleMapBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GoogleMapBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_bottom_google_map, this);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        locationRequest = LocationRequest.create();
        // Updates are requested every 10,000 ms (10 s), and never more often than that, at high
        // accuracy.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(10000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                //当获取到位置后回调
                if (locationResult == null) {
                    Log.e("onLocationResult", "onLocationResult null");
                    return;
                }

                // getLastLocation is the newest fix in the delivered batch.
                handleLocation(locationResult.getLastLocation());
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                Log.e("onLocationResult", "onLocationAvailability " + locationAvailability.isLocationAvailable());
                // When the fused provider reports no location available, getLocation falls back to
                // the network provider's last known fix.
                if (!locationAvailability.isLocationAvailable()) {
                    getLocation(getContext());
                }

            }
        };

        // Requires MainActivity.activity to be set and its layout to hold a SupportMapFragment
        // with id map. The map is not usable until onMapReady runs asynchronously.
        SupportMapFragment mapFragment = (SupportMapFragment) MainActivity.activity
                .getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        locationTimes = 3;
    }

    /**
     * Returns the network provider's last known fix as "latitude,longitude", for example 1.5 and
     * 2.25 give "1.5,2.25", or "" when there is none. A found fix is also passed to
     * handleLocation, so calling this updates the map as well.
     */
    public String getLocation(Context cxt) {
        LocationManager locationManager = (LocationManager) cxt.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();//Criteria类是设置定位的标准信息（系统会根据你的要求，匹配最适宜的位置供应商），如定位精度、方向、海拔、速度、等等
        criteria.setCostAllowed(false); //设置是否允许运营商收费
        //设置定位精准度,Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        List<String> allAccuracyProviders = locationManager.getAllProviders();

        // The provider is fixed to NETWORK_PROVIDER; the Criteria and provider list above do not
        // choose it.
        String provider = LocationManager.NETWORK_PROVIDER;

        // getLastKnownLocation needs location permission granted; without it the platform throws
        // SecurityException.
        Location location = locationManager.getLastKnownLocation(provider);
        if (null != location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            Logger.e("onLocationResult", "providerName = NETWORK_PROVIDER     " + latitude + "," + longitude);
            handleLocation(location);
        }
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            return "" + latitude + "," + longitude;
        }
        return "";
    }

    /**
     * Implemented by the host to receive the coordinates of each handled location fix.
     */
    public interface CallBack {
        void myLocation(LatLng locationLatLng);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        // When the permission is granted, enableMyLocation runs again and now takes its granted
        // branch.
        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            enableMyLocation();
        } else {
            mPermissionDenied = true;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored first because enableMyLocation and handleLocation do nothing while
        // mMap is null.
        mMap = googleMap;

        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        mMap.getUiSettings().setZoomControlsEnabled(true);

        enableMyLocation();

        mMap.setOnMarkerClickListener(this);

        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnInfoWindowCloseListener(this);
    }

    private void addMarkersToMap() {
        mSydney = mMap.addMarker(new MarkerOptions()
                .position(SYDNEY)
                .title("Sydney")
                .snippet("Population: 4,627,300")
                .icon(BitmapDescriptorFactory.defaultMarker(5.0F)));

        mDarwin = mMap.addMarker(new MarkerOptions()
                .position(DARWIN)
                .title("DARWIN")
                .snippet("Population: 4,627,300")
                .icon(BitmapDescriptorFactory.defaultMarker(3.0F)));
    }

    /**
     * Without the permission, this only requests it; location updates start on a later call once
     * it is granted and the map exists. When the permission is present but the map is not ready
     * yet, nothing happens until onMapReady calls this again.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing. Show rationale and request permission
            PermissionUtils.requestPermission(MainActivity.activity, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mMap != null) {
            //权限check未通过(假如定位权限没有打开)，这行代码会一直提示为红色(AS的特性提醒)
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
            // The updates go to the Looper of the calling thread, so the callbacks run there.
            requestLocationUpdate();
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returns false, so after this camera move the map also runs its default my-location
        // button action.
        if (mMap != null && myLocationLatLng != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(myLocationLatLng));
        }
        return false;
    }

    @Override
    public void onMyLocationClick(Location location) {
        Log.e("onLocationResult", "location " +
                " Latitude = " + location.getLatitude() + "  Longitude = " + location.getLongitude());
    }

    /**
     * Returns early until the map is ready, which drops any fix that arrives sooner. The camera
     * zooms to level 10 on the fix.
     */
    private void handleLocation(Location location) {
        if (mMap == null) return;
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));

        myLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Updates are removed after the first handled fix, so each call to requestLocationUpdate
        // yields a single position.
        fusedLocationClient.removeLocationUpdates(locationCallback);
        addLocalMarker();

        if (callBack != null && myLocationLatLng != null) {
            callBack.myLocation(myLocationLatLng);
        }
    }

    /**
     * Any previous own-location marker is removed before a new one is added at myLocationLatLng,
     * so repeated fixes never stack markers.
     */
    private void addLocalMarker() {
        if (myLocationLatLng == null) return;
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

    /**
     * Delivers results through locationCallback, which may end up in handleLocation or the network
     * fallback.
     */
    private void requestLocationUpdate() {
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * Returns null for a null location, when the geocoder finds no match, or when it throws
     * IOException. Otherwise it returns the single best match; a null locale means the device
     * default.
     */
    public static Address getAddress(Context context, Location loc, Locale locale) {
        Address addr = null;
        if (loc == null) {
            return addr;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        Geocoder geocoder = new Geocoder(context, locale);
        try {
            List<Address> addressList = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            if (addressList != null && addressList.size() > 0) {
                addr = addressList.get(0);
                Logger.e("onLocationResult", "address country = " + addr.getCountryName() + "  \n = " + addr.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addr;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes taps on the own-location marker, so the map shows no info window
        // for it. Other markers return false and get the default behavior.
        if (marker != null && myLocationMarker != null && marker.equals(myLocationMarker)) {
            return true;
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The snippet holds the company address set in addMarker, and it is passed on together
        // with the marker's coordinates.
        LatLng position = marker.getPosition();
        DevManager.getInstance().jumpGoogleMap(getContext(), marker.getSnippet(), position.latitude, position.longitude);
    }

    @Override
    public void onInfoWindowClose(Marker marker) {

    }

    public LatLng getMyLocationLatLng() {
        return myLocationLatLng;
    }


    /**
     * Each company gets a marker titled with its name, with its address as the snippet. Any
     * exception is logged and that company is skipped.
     */
    private void addMarker(CompanyDetailBean customerBean) {
        try {
            LatLng latLng = new LatLng(customerBean.getLatitude(), customerBean.getLongitude());

            mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(customerBean.getCompanyName())
                    .snippet(customerBean.getAddress())
                    .icon(BitmapDescriptorFactory.defaultMarker(3.0F)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list clears the whole map, including the own-location marker, which
     * addLocalMarker then draws again. A non-empty list adds markers on top of the existing ones
     * without clearing them first.
     */
    public void setData(List<CompanyDetailBean> list) {
        if (list == null || list.size() == 0) {
            mMap.clear();
        }
        addLocalMarker();
        if (list != null) {
            for (CompanyDetailBean bean : list) {
                addMarker(bean);
            }
        }

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
