/*
 * Holds one entry in a ranked bearing list for a load: bearing and load ids, suggested price,
 * title, score, grade and status. The constructor sets all seven fields, and there are no setters.
 */
package ir.bridelio.user.models;

public class TopBearingListModel {

    int bearing_id;
    int suggestedPrice;
    int load_id;
    String title;
    int score;
    int grade;
    int status;

    /**
     * Three int parameters come first and three more follow the title, so swapped arguments
     * compile silently; keep the declared order.
     */
    public TopBearingListModel(int bearing_id, int suggestedPrice, int load_id, String title, int score, int grade, int status) {
        this.bearing_id = bearing_id;
        this.suggestedPrice = suggestedPrice;
        this.load_id = load_id;
        this.title = title;
        this.score = score;
        this.grade = grade;
        this.status = status;
    }



    public int getGrade() {
        return grade;
    }

    public int getBearing_id() {
        return bearing_id;
    }

    public int getSuggestedPrice() {
        return suggestedPrice;
    }

    public int getLoad_id() {
        return load_id;
    }

    public int getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }
}
