package ir.bridelio.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;

public class CreateNewLoadActivity extends AppCompatActivity {
    // extra: true for a load offered to transport companies, false for one offered to drivers
    public static final String FOR_TRANSPORTATION_COMPANIES = "forTransportationCompanies";
    public static TextView txtFleetTitle, txtOriginCity, txtDestinationCity, txtPackingTypeTitle;
    public static ImageView imgFleetPic, imgPackingTypePic;
    public static String fleetNamePreview, originCityName, destinationCityName;
    public static int selectedTextViewSearchCity;
    public static double originLatitude, originLongitude, destinationLatitude, destinationLongitude;
    public static View newLoadView, packingTypesList;

    public static void setFleet_id(int id) {
    }

    public static void setOrigin_city_id(int id) {
    }

    public static void setDestination_city_id(int id) {
    }

    public static void setPacking_type_id(int id) {
    }

    public static void setFleetsListInfo(int parentId) {
    }

    public static void setSelectedFleetsList() {
    }

    public void showSteps(String step) {
    }

    public void selectCity(double lat, double lon, JSONArray boundingbox) {
    }
}
