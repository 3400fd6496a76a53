package ir.bridelio.user.models;

import org.json.JSONArray;

/**
 * Search result. ciry is the place name. boundingbox holds the caller's JSONArray reference, not a
 * copy.
 */
public class SearchCityModel {

    String ciry;
    double lat;
    double lon;
    JSONArray boundingbox;

    public SearchCityModel(String ciry, double lat, double lon, JSONArray boundingbox) {
        this.ciry = ciry;

        this.lat = lat;
        this.lon = lon;
        this.boundingbox = boundingbox;
    }

    /**
     * Leaves boundingbox null, so getBoundingbox callers must handle null.
     */
    public SearchCityModel(String ciry, double lat, double lon) {
        this.ciry = ciry;

        this.lat = lat;
        this.lon = lon;
    }

    public String getCiry() {
        return ciry;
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
