/*
 * Holds one load listing with its route, status, prices, fleet name, pricing basis, two
 * timestamps, a loading date and a driver visit count. Score is the only field that can change
 * after construction. getStoredTime appends a Persian "time ago" label to the loading date.
 */
package ir.bridelio.user.models;

public class LoadsModel {

    int id;
    String title;
    String from;
    String to;
    int status;
    int score;
    int proposedPriceForDriver;
    int suggestedPrice;
    String fleetName;
    String priceBased;
    int time;
    int currentTime;
    String loadingDate;

    int driverVisitCount;

    public LoadsModel(int id, String title, String from, String to, int status, int score, int proposedPriceForDriver, int suggestedPrice, String fleetName, String priceBased, int time, int currentTime, String loadingDate, int driverVisitCount) {
        this.id = id;
        this.title = title;
        this.from = from;
        this.to = to;
        this.status = status;
        this.score = score;
        this.proposedPriceForDriver = proposedPriceForDriver;
        this.suggestedPrice = suggestedPrice;
        this.fleetName = fleetName;
        this.priceBased = priceBased;
        this.time = time;
        this.currentTime = currentTime;
        this.loadingDate = loadingDate;
        this.driverVisitCount = driverVisitCount;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public int getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getProposedPriceForDriver() {
        return proposedPriceForDriver;
    }

    public int getSuggestedPrice() {
        return suggestedPrice;
    }

    public String getFleetName() {
        return fleetName;
    }

    public String getPriceBased() {
        return priceBased;
    }

    public String getStoredTime() {

        // Subtracts time from currentTime and divides by 60 using integer division; the thresholds
        // below treat the result as minutes. Example: a gap of 7200 gives diff 120, which fails
        // the first four tests and yields the loading date, then 2, then the hours-ago label.
        int diff = (currentTime - time) / 60;

        if(diff < 15) {
            return loadingDate + " " + "دقایقی پیش";
        } else if(diff < 30) {
            return loadingDate + " " + "یک ربع پیش";
        } else if(diff < 60) {
            return loadingDate + " " + "نیم ساعت پیش";
        } else if(diff > 1440) {
            return loadingDate + " " + diff/1440 + " " + "روز پیش";
        } else {
            return loadingDate + " " + diff/60 + " " + "ساعت پیش";
        }

    }

    public int getDriverVisitCount() {
        return driverVisitCount;
    }
}
