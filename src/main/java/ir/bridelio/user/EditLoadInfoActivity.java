package ir.bridelio.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;

public class EditLoadInfoActivity extends AppCompatActivity {
    public static TextView txtFleetTitle, txtOriginCity, txtDestinationCity;
    public static ImageView imgFleetPic;
    public static String originCityName, destinationCityName;
    public static int selectedTextViewSearchCity;
    public static double originLatitude, originLongitude, destinationLatitude, destinationLongitude;
    public static View newLoadView, fleetsList;

    public static void setFleet_id(int id) {
    }

    public static void setOrigin_city_id(int id) {
    }

    public static void setDestination_city_id(int id) {
    }

    public static void setFleetsListInfo(int parentId) {
    }

    public void showSteps(String step) {
    }

    public void selectCity(double lat, double lon, JSONArray boundingbox) {
    }
}
