/*
 * Robolectric tests of the location map on the main screen and on the map screen. openMain signs
 * in, builds MainActivity and keeps its controller, and closeMain tears that controller down after
 * each test. The first test takes the GoogleMap from the map fragment and grants the requested
 * location permissions. It then feeds a GPS fix and checks the camera, the stored latitude, the
 * markers and the intent sent from an info window. The other tests check that the map shrinks when
 * nearby is switched off in settings, and that the map screen unregisters its location listeners
 * when it closes.
 */
package com.brivotor.manager.ui.view.header;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.config.Constants;
import com.brivotor.manager.google.MyLocationDemoActivity;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.ui.activity.SettingActivity;
import com.brivotor.manager.ui.fragment.HomeFragment;
import com.brivotor.manager.util.SharePreferceTool;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoogleMapViewTest extends AppTestBase {

    /**
     * Set only by openMain, so it stays null in the test that builds its own activities.
     */
    private ActivityController<MainActivity> controller;

    /** Closes the screen, which stops the map's ten-second polling. */
    @After
    public void closeMain() {
        // The null check covers mapScreenLeftBeforeAFixStopsListening, which never calls openMain.
        if (controller != null) controller.pause().stop().destroy();
    }

    private MainActivity openMain() {
        // The field is static, so a fix from an earlier test in the same JVM would otherwise carry
        // over.
        Constants.myLocationLatLng = null;
        signIn();
        // setup() runs create, start, resume and visible at once, so the sign-in must come first.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static Fragment mapFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    @Test
    public void firstFixCentresMapAndNearbyCompaniesAreMarked() {
        MainActivity main = openMain();
        // A one-element array, because the lambda can only capture effectively final locals.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapFragment(main)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        String[] perms = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(perms).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // The user allows it, then the device gets a GPS fix in San Francisco.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(perms);
        // Robolectric shows no permission dialog, so the result is delivered by hand, with one
        // grant for each of the two entries passed.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.7749);
        fix.setLongitude(-122.4194);
        fix.setTime(System.currentTimeMillis());
        // The location stub listens to GPS only for high-accuracy requests, so this fix arrives
        // only if the app asks for that priority.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // More than one marker is awaited because the user's own marker comes first and the
        // company markers are added after it.
        waitFor(() -> map[0].getMarkers().size() > 1);

        LatLng here = new LatLng(37.7749, -122.4194);
        // LatLng equality compares doubles exactly, so the camera target must be built from
        // exactly these values.
        assertEquals(here, map[0].getCameraPosition().target);
        assertEquals(11, map[0].getCameraPosition().zoom, 0);
        // The preference holds a float, and 37.7749 as a float differs from the double, hence the
        // 1e-4 tolerance.
        assertEquals(37.7749, SharePreferceTool.getInstance().getFloat("USER_Latitude"), 1e-4);
        List<String> marks = new ArrayList<>();
        for (Marker m : map[0].getMarkers()) {
            marks.add(m.getTitle() + " / " + m.getSnippet());
        }
        assertEquals(here, map[0].getMarkers().get(0).getPosition());
        // "null / null" is the untitled own-position marker, because string concatenation prints
        // null.
        assertEquals(Arrays.asList("null / null", "Northwind Analytics / 500 Howard St", "Summit Financial / 350 California St",
                "Harbor Retail Group / 1 Harbor Dr", "Bayside Manufacturing / 2100 Bay Rd",
                "Granite Health Partners / 800 El Camino Real"), marks);

        // Index 2 is Summit Financial. The stub opens its info window only because it has a title,
        // so clickInfoWindow reaches the listener.
        map[0].clickMarker(map[0].getMarkers().get(2));
        map[0].clickInfoWindow();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The company's coordinates appear twice, and the address follows with spaces encoded as
        // %20.
        assertEquals("geo:37.7929,-122.4011?q=37.7929,-122.4011(350%20California%20St)", intent.getData().toString());
    }

    @Test
    public void nearbySwitchedOffInSettingsShrinksMap() {
        MainActivity main = openMain();
        settle(300);
        // The height is read from the fragment view's parent, which holds 424 while nearby is on.
        View mapRoot = (View) mapFragment(main).getView().getParent();
        assertEquals(424, mapRoot.getLayoutParams().height);

        // RecyclerView creates only the rows that fit its height, so an 8000 px layout ensures the
        // settings row exists.
        RecyclerView list = layOut(tab(main, HomeFragment.class).findViewById(R.id.recyclerView), 8000);
        list.findViewById(R.id.tv_setting).performClick();
        SettingActivity settings = next(main);
        settings.findViewById(R.id.iv_nearby).performClick();
        settings.onBackPressed();
        settle(1000);
        // Collapsed to 1 px after coming back from settings.
        assertEquals(1, mapRoot.getLayoutParams().height);
    }

    @Test
    public void mapScreenLeftBeforeAFixStopsListening() {
        Constants.myLocationLatLng = null;
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        // The grant is made before the screen starts, so it can register listeners without a
        // permission round trip.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // MapBottomView needs only a host activity, and clicking iv_map starts the map screen's
        // intent, which is read back below.
        new MapBottomView(host).findViewById(R.id.iv_map).performClick();
        ActivityController<MyLocationDemoActivity> screen = Robolectric.buildActivity(MyLocationDemoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        settle(300);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        screen.pause().stop().destroy();
        // The screen is destroyed before any fix, and in the stub removeLocationUpdates
        // unregisters from LocationManager.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
