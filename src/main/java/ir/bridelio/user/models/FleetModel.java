/*
 * Represents a fleet type that can sit under a parent through parent_id, with a title, picture,
 * dimensions, capacity and driver count. The three constructors fill different subsets of fields.
 * Any field a constructor skips keeps Java's default of 0, 0.0 or null. Only expanded and
 * numOfDrivers can change after construction.
 */
package ir.bridelio.user.models;

public class FleetModel {

    int id;
    int parent_id;
    /**
     * Public and mutable with no setter; it starts false and is read through isExpanded, so code
     * that toggles it writes the field directly.
     */
    public boolean expanded;
    String title;
    int numOfDrivers;
    double capacity;
    String pic;
    double length;
    double width;
    double height;


    public FleetModel(int id, int parent_id, String title, String pic, double length, double width, double height, double  capacity, int numOfDrivers) {
        this.id = id;
        this.parent_id = parent_id;
        this.title = title;
        this.pic = pic;
        this.length = length;
        this.width = width;
        this.height = height;
        this.capacity = capacity;
        this.numOfDrivers = numOfDrivers;
    }

    /**
     * Sets only id and title, so getPic returns null and parent_id, the dimensions, capacity and
     * numOfDrivers all read as zero.
     */
    public FleetModel(int id, String title) {
        this.id = id;
        this.title = title;
    }
    public FleetModel(int id, int parent_id, String title, int numOfDrivers, double  capacity) {
        this.id = id;
        this.parent_id = parent_id;
        this.title = title;
        this.numOfDrivers = numOfDrivers;
        this.capacity = capacity;
    }

    public int getId() {
        return id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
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

    public void setNumOfDrivers(int numOfDrivers) {
        this.numOfDrivers = numOfDrivers;
    }
}
