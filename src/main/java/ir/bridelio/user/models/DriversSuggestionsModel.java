/*
 * Describes one driver's offer on a load: price, driver and load ids, driver name, score, fleet
 * name, mobile number and a selected flag, all fixed at construction.
 */
package ir.bridelio.user.models;

public class DriversSuggestionsModel {

    int price;
    int driver_id;
    int load_id;
    String driverName;
    /**
     * Held as a float, unlike the int scores in the other load models, so fractional values are
     * kept.
     */
    float score;
    String fleetName;
    String mobileNumber;
    /**
     * Has no setter, so changing the selection means building a new instance.
     */
    boolean selected;

    public DriversSuggestionsModel(int price, int driver_id, int load_id,String driverName, float score, String fleetName, String mobileNumber, boolean selected) {

        this.price = price;
        this.driver_id = driver_id;
        this.load_id = load_id;
        this.driverName = driverName;
        this.score = score;
        this.fleetName = fleetName;
        this.mobileNumber = mobileNumber;
        this.selected = selected;
    }

    public int getPrice() {
        return price;
    }

    public int getLoad_id() {
        return load_id;
    }

    public int getDriver_id() {
        return driver_id;
    }

    public String getDriverName() {
        return driverName;
    }



    public float getScore() {
        return score;
    }

    public String getFleetName() {
        return fleetName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public boolean isSelected() {
        return selected;
    }
}
