/*
 * Requests location updates from the first enabled provider that is not the passive one, and on
 * each fix looks up a country, admin area and locality before passing them to YSGame.OnLBSNotify
 * with status 1. When no usable provider is left, or registration throws SecurityException, it
 * reports status 0 at once with zero coordinates and empty names. The listener stays registered
 * until onDestory removes it.
 */
package com.tencent.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.tencent.game.ys.YSGame;

import java.util.List;

/**
 * Takes one location fix through Android's LocationManager, names its place with the Geocoder
 * and hands both to YSGame.OnLBSNotify.
 */
public class TencentMapLBS implements LocationListener {
    private LocationManager manager;

    public void startLBSService() {
        manager = (LocationManager) YSGame.instance.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = manager.getProviders(true);
        // the passive provider only passes on fixes that others asked for
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        try {
            if (!providers.isEmpty()) {
                manager.requestLocationUpdates(providers.get(0), 0, 0, this);
                return;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Reached both when the provider list is empty and when requestLocationUpdates throws,
        // because the try returns only after a successful registration.
        YSGame.instance.OnLBSNotify(0, 0, 0, "", "", "");
    }

    @Override
    public void onLocationChanged(Location location) {
        String nation = "", province = "", city = "";
        try {
            // Any Geocoder failure leaves the names as empty strings and the fix is still
            // reported; a found Address can still supply null for a field it lacks.
            List<Address> found = new Geocoder(YSGame.instance).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                nation = address.getCountryName();
                province = address.getAdminArea();
                city = address.getLocality();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        YSGame.instance.OnLBSNotify(1, location.getLongitude(), location.getLatitude(), nation, province, city);
    }

    public void onDestory() {
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }
}
