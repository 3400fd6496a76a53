package ir.bridelio.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LoadInfoActivity extends AppCompatActivity {
    public static int fleet_id;
    public static TextView txtFleetTitle;
    public static ImageView imgFleetPic;
    public static View displayAddFleetForm, fleetsList;

    public static void setFleetsListInfo(int parentId) {
    }
}
