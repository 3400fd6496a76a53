/*
 * Holder for one packing type: its id, title and picture value, set once in the constructor and
 * read through getters.
 */
package ir.bridelio.user.models;

public class PackingTypeModel {
    int id;
    String title;
    String pic;

    public PackingTypeModel(int id, String title, String pic) {
        this.id = id;
        this.title = title;
        this.pic = pic;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }
}
