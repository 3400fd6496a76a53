/*
 * Bundles one driver's details for a given load: the driver and load ids, name, picture, fleet
 * title, an FCM token, two server key strings and two integer version values. The single
 * constructor sets every field and getters read them back. There are no setters, but the fields
 * are package-private, so code in the same package can still change them.
 */
package ir.bridelio.user.models;

public class DriverLoadModel {

    int id;
    int load_id;
    String name;
    String lastName;
    String pic;
    String fleetTitle;
    String FCM_token;

    String serverKeyDriver;
    String serverKeyTransportationCompanies;

    int version;

    int versionWithFleetControl;

    /**
     * Several parameters in a row share a type, so swapping two strings or two ints still
     * compiles. Keep the declared order; swapping the two server key arguments would silently
     * exchange the values returned by getServerKeyDriver and getServerKeyTransportationCompanies.
     */
    public DriverLoadModel(int id, int load_id, String name, String lastName, String pic, String fleetTitle, String FCM_token, String serverKeyDriver,String serverKeyTransportationCompanies, int version, int versionWithFleetControl) {
        this.id = id;
        this.load_id = load_id;
        this.name = name;
        this.lastName = lastName;
        this.pic = pic;
        this.fleetTitle = fleetTitle;
        this.FCM_token = FCM_token;
        this.serverKeyDriver = serverKeyDriver;
        this.serverKeyTransportationCompanies = serverKeyTransportationCompanies;
        this.version = version;
        this.versionWithFleetControl = versionWithFleetControl;
    }

    public int getId() {
        return id;
    }

    public int getLoad_id() {
        return load_id;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPic() {
        return pic;
    }

    public String getFleetTitle() {
        return fleetTitle;
    }

    public String getFCM_token() {
        return FCM_token;
    }

    public String getServerKeyDriver() {
        return serverKeyDriver;
    }

    public String getServerKeyTransportationCompanies() {
        return serverKeyTransportationCompanies;
    }

    public int getVersion() {
        return version;
    }

    public int getVersionWithFleetControl() {
        return versionWithFleetControl;
    }
}
