/*
 * Carries one city's name, numeric id, state and coordinates, all set by the constructor and read
 * through getters; there are no setters.
 */
package ir.bridelio.user.models;

public class CitiesListModel {

    String cityName;
    int city_id;
    String state;
    /**
     * Latitude and longitude are stored as strings, exactly as passed in, so callers must parse
     * them before any numeric use.
     */
    String latitude;
    String longitude;

    public CitiesListModel(String cityName, int city_id, String state, String latitude, String longitude) {
        this.cityName = cityName;

        this.city_id = city_id;

        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCityName() {
        return cityName;
    }

    public int getCity_id() {
        return city_id;
    }



    public String getLongitude() {
        return longitude;
    }

    public String getState() {
        return state;
    }

    public String getLatitude() {
        return latitude;
    }
}
