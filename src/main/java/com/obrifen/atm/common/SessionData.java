/*
 * Keeps app-wide session values in a private shared preferences file named after the class. The
 * token and line color are stored as primitives. Locations, stops, lines and vehicles are stored
 * as Gson JSON strings and rebuilt on each read, so callers get a fresh object that must be passed
 * back to a setter for changes to persist. All instances read the same file, while the time list
 * lives only in memory in a static field.
 */
package com.obrifen.atm.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.obrifen.atm.model.BusLine;
import com.obrifen.atm.model.BusStop;
import com.obrifen.atm.model.NearestVehicle;
import com.obrifen.atm.model.TimeBusStop;

import java.util.ArrayList;
import java.util.List;

public class SessionData {

    private static final String SESSION_DATA_SHARED_PREFS = 
            SessionData.class.getSimpleName();
    private static String KEY_TOKEN_ID = "KEY_TOKEN_ID";
    private static String KEY_USER_LOCATION = "KEY_USER_LOCATION";
    private static String KEY_MAP_CENTER = "KEY_MAP_CENTER";
    private static String KEY_BUSSTOP = "KEY_BUSSTOP";
    private static String KEY_BUSLINE = "KEY_BUSLINE";
    private static String KEY_NEAREST_VEHICLE = "KEY_NEAREST_VEHICLE";
    private static String KEY_LINE_COLOR = "KEY_LINE_COLOR";
    /**
     * This list is static and never saved to preferences, so every instance shares it and it is
     * lost when the process ends.
     */
    private static List<TimeBusStop> mTimeBusStopList = new ArrayList<TimeBusStop>();

    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefsEditor;
    private Gson gson;


    /**
     * A new wrapper is built on each call rather than cached; state lives in the preferences file,
     * so separate instances still agree.
     */
    public static SessionData getInstance(Context ctx) {

        return new SessionData(ctx);
    }

    private SessionData(Context ctx) {

        sharedPrefs = ctx.getSharedPreferences(
                SESSION_DATA_SHARED_PREFS,
                Context.MODE_PRIVATE);
        // One editor is kept for the instance's lifetime; each setter puts one value and commits
        // it synchronously.
        prefsEditor = sharedPrefs.edit();
        gson = new Gson();
    }

    public String getTokenId() {

        // Returns an empty string, not null, when no token was saved.
        return sharedPrefs.getString(KEY_TOKEN_ID, "");
    }
    
    public void setTokenId(String tokenId) {

        prefsEditor.putString(KEY_TOKEN_ID, tokenId);
        prefsEditor.commit();
    }

    public Location getUserLocation() {

        // An absent key returns null before any JSON parsing is tried.
        if (!sharedPrefs.contains(KEY_USER_LOCATION))
            return null;

        String json = sharedPrefs.getString(KEY_USER_LOCATION, "");

        return gson.fromJson(json, Location.class);        
    }
    
    public void setUserLocation(Location userLocation) {

        // Gson writes a null object as the JSON text null, so the key then exists and later reads
        // parse that text instead of taking the absent-key branch.
        prefsEditor.putString(KEY_USER_LOCATION, gson.toJson(userLocation));
        prefsEditor.commit();
    }
    
    public LatLng getMapCenter() {

        if (!sharedPrefs.contains(KEY_MAP_CENTER))
            return null;

        String json = sharedPrefs.getString(KEY_MAP_CENTER, "");

        return gson.fromJson(json, LatLng.class);        
    }
    
    public void setMapCenter(LatLng mapCenter) {

        prefsEditor.putString(KEY_MAP_CENTER, gson.toJson(mapCenter));
        prefsEditor.commit();
    }
    
    public BusStop getBusStop() {

        if (!sharedPrefs.contains(KEY_BUSSTOP))
            return null;

        String json = sharedPrefs.getString(KEY_BUSSTOP, "");

        return gson.fromJson(json, BusStop.class);        
    }
    
    public void setBusStop(BusStop busStop) {

        prefsEditor.putString(KEY_BUSSTOP, gson.toJson(busStop));
        prefsEditor.commit();
    }
    
    public BusLine getBusLine() {

        if (!sharedPrefs.contains(KEY_BUSLINE))
            return null;

        String json = sharedPrefs.getString(KEY_BUSLINE, "");

        return gson.fromJson(json, BusLine.class);        
    }
    
    public void setBusLine(BusLine busLine) {

        prefsEditor.putString(KEY_BUSLINE, gson.toJson(busLine));
        prefsEditor.commit();
    }
    
    public NearestVehicle getNearestVehicle() {

        if (!sharedPrefs.contains(KEY_NEAREST_VEHICLE))
            return null;

        String json = sharedPrefs.getString(KEY_NEAREST_VEHICLE, "");

        return gson.fromJson(json, NearestVehicle.class);        
    }
    
    public void setNearestVehicle(NearestVehicle vehicle) {

        prefsEditor.putString(KEY_NEAREST_VEHICLE, gson.toJson(vehicle));
        prefsEditor.commit();
    }
    
    public int getLineColor() {

        // Returns 0 when no color was saved; as an ARGB int, 0 is fully transparent black.
        return sharedPrefs.getInt(KEY_LINE_COLOR, 0);
    }
    
    public void setLineColor(int lineColor) {

        prefsEditor.putInt(KEY_LINE_COLOR, lineColor);
        prefsEditor.commit();
    }
    
    public List<TimeBusStop> getTimeBusStopList() {

        return mTimeBusStopList;
    }

    public void setTimeBusStopList(List<TimeBusStop> timeBusStopList) {

        // Stores the caller's list reference itself, which replaces the list seen by all
        // instances.
        mTimeBusStopList = timeBusStopList;
    }
}
