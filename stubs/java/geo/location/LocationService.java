// Stand-in for the location lookup: tells the continent from the device's time zone region.
package geo.location;

import android.content.Context;

import java.util.TimeZone;

public class LocationService {
    public static String continent;

    public static void refresh(Context context) {
        String id = TimeZone.getDefault().getID();
        String region = id.indexOf('/') > 0 ? id.substring(0, id.indexOf('/')) : "";
        if (region.equals("America")) {
            continent = "North America";
        } else if (region.equals("Europe")) {
            continent = "Europe";
        } else if (region.equals("Asia")) {
            continent = "Asia";
        } else if (region.equals("Africa")) {
            continent = "Africa";
        } else if (region.equals("Australia") || region.equals("Pacific")) {
            continent = "Oceania";
        } else {
            continent = null;
        }
    }
}
