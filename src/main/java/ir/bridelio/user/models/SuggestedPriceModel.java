/*
 * Pairs an integer price with a bearing title; both are fixed by the constructor and exposed only
 * through getters.
 */
package ir.bridelio.user.models;

public class SuggestedPriceModel {

    int price;
    String bearingTitle;

    public SuggestedPriceModel(int price, String bearingTitle) {
        this.price = price;
        this.bearingTitle = bearingTitle;
    }

    public int getPrice() {
        return price;
    }

    public String getBearingTitle() {
        return bearingTitle;
    }
}
