/*
 * A process-wide list of chosen fleets, shared by the screens that build a load and reached
 * through a single instance created on first use. Entries are looked up by id with a linear scan.
 * Parent totals are summed from the children that share a parent_id. Entries stay until they are
 * removed, so they outlive any one screen.
 */
package ir.bridelio.user.utility;

import ir.bridelio.user.models.FleetModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The child fleets chosen for a new load, each with its number of required drivers.
 */
public class SingleTonSelectedFleetsList {

    private static SingleTonSelectedFleetsList instance;
    private final List<FleetModel> selectedFleetList = new ArrayList<>();

    private SingleTonSelectedFleetsList() {
    }

    public static synchronized SingleTonSelectedFleetsList getInstance() {
        if (instance == null)
            instance = new SingleTonSelectedFleetsList();
        return instance;
    }

    public List<FleetModel> getSelectedFleetList() {
        return selectedFleetList;
    }

    public void setSelectedFleetList(int id, int parent_id, String title, int numOfDrivers, double capacity) {
        // Adds without checking the id, so callers should test
        // checkItemIsExistFromSelectedFleetList first to avoid duplicates.
        selectedFleetList.add(new FleetModel(id, parent_id, title, numOfDrivers, capacity));
    }

    public void removeItemFromSelectedFleetList(int id) {
        // For an unknown id, find returns null, and removing null leaves the list unchanged.
        selectedFleetList.remove(find(id));
    }

    public boolean checkItemIsExistFromSelectedFleetList(int id) {
        return find(id) != null;
    }

    public int getNumOfRequiredDrivers(int id) {
        FleetModel fleet = find(id);
        // An unknown id counts as 0 drivers.
        return fleet == null ? 0 : fleet.getNumOfDrivers();
    }

    public void changeNumOfDriver(int id, int numOfDrivers) {
        FleetModel fleet = find(id);
        if (fleet != null)
            fleet.setNumOfDrivers(numOfDrivers);
    }

    public List<FleetModel> getChildrenOfParent(int parentId) {
        List<FleetModel> children = new ArrayList<>();
        for (FleetModel fleet : selectedFleetList)
            if (fleet.getParent_id() == parentId)
                children.add(fleet);
        return children;
    }

    /**
     * Two children with 3 and 1 drivers under the same parent give a total of 4.
     */
    public int getRequiredDriversOfChild(int parentId) {
        int sum = 0;
        for (FleetModel fleet : getChildrenOfParent(parentId))
            sum += fleet.getNumOfDrivers();
        return sum;
    }

    private FleetModel find(int id) {
        for (FleetModel fleet : selectedFleetList)
            if (fleet.getId() == id)
                return fleet;
        return null;
    }
}
