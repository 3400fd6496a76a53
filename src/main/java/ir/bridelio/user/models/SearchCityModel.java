/*
 * Holds a searched place's name, latitude and longitude, plus an optional bounding-box array, all
 * set by the constructors and read through getters.
 */
package ir.bridelio.user.models;

import org.json.JSONArray;

/**
 * Search result. city is the place name. boundingbox holds the caller's JSONArray reference, not a
 * copy.
 */
public class SearchCityModel {

    String city;
    double lat;
    double lon;
    JSONArray boundingbox;

    public SearchCityModel(String city, double lat, double lon, JSONArray boundingbox) {
        this.city = city;

        this.lat = lat;
        this.lon = lon;
        this.boundingbox = boundingbox;
    }

    /**
     * Leaves boundingbox unset, so getBoundingbox returns null for instances built here.
     */
    public SearchCityModel(String city, double lat, double lon) {
        this.city = city;

        this.lat = lat;
        this.lon = lon;
    }

    public String getCity() {
        return city;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public JSONArray getBoundingbox() {
        return boundingbox;
    }
}
