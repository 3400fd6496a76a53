/*
 * Represents an entry in a list of chosen fleets. Every entry has an id and a title; depending on
 * the constructor it may also carry a picture, a fleet count, a remove-button flag, a parent id,
 * dimensions, capacity, a driver count and a driver fleet id. Each of the three constructors fills
 * its own subset, and the remaining fields keep 0, 0.0, false or null. There are no setters.
 */
package ir.bridelio.user.models;

public class SelectedFleetListModel {

    private int id;
    int parent_id;
    private String title;
    private String pic;
    private int numOfFleets;
    private boolean displayRemoveButton;

    double length;
    double width;
    double height;
    double capacity;
    int numOfDrivers;

    int driverFleetId;

    /**
     * Only this constructor sets driverFleetId; for instances built any other way,
     * getDriverFleetId returns 0.
     */
    public SelectedFleetListModel(int id, String pic, String title, int numOfFleets, boolean displayRemoveButton, int driverFleetId) {
        this.driverFleetId = driverFleetId;
        this.id = id;
        this.pic = pic;
        this.title = title;
        this.numOfFleets = numOfFleets;
        this.displayRemoveButton = displayRemoveButton;

    }

    /**
     * Fills the dimensions, capacity and driver count but leaves parent_id and driverFleetId at 0.
     */
    public SelectedFleetListModel(int id, String pic, String title, int numOfFleets, boolean displayRemoveButton,double length, double width, double height, double capacity, int numOfDrivers) {
        this.id = id;
        this.pic = pic;
        this.title = title;
        this.numOfFleets = numOfFleets;
        this.displayRemoveButton = displayRemoveButton;
        this.length = length;
        this.width = width;
        this.height = height;
        this.capacity = capacity;
        this.numOfDrivers = numOfDrivers;
    }

    /**
     * Sets only id, parent_id and title, so pic is null, numOfFleets is 0 and
     * getDisplayRemoveButton returns false.
     */
    public SelectedFleetListModel(int id, int parent_id, String title) {
        this.id = id;
        this.parent_id = parent_id;
        this.title = title;
    }

    public int getDriverFleetId() {
        return driverFleetId;
    }

    public int getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public int getNumOfFleets() {
        return numOfFleets;
    }

    public boolean getDisplayRemoveButton() {
        return displayRemoveButton;
    }

    public double getLength() {
        return length;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getCapacity() {
        return capacity;
    }

    public int getNumOfDrivers() {
        return numOfDrivers;
    }

    public int getParent_id() {
        return parent_id;
    }
}
