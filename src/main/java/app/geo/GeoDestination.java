package app.geo;

import com.google.android.gms.maps.model.LatLng;

/**
 *  The method returns the destination point from the given point having travelled the given distance (in meters) on the
 *  given initial bearing (bearing may vary before destination is reached)
 */
public class GeoDestination {

    /**
     * Example: origin (0,0), bearing 90, distance 10,007,557 m (a quarter of the circumference)
     * gives (0,90). A distance of 0 returns the origin.
     */
    public static LatLng destination(LatLng origin, double distance, double bearing) {
        // Mean Earth radius in meters, so the distance argument must also be in meters.
        double radius = 6371009;
        double delta = distance / radius; // angular distance in radians
        double theta = Math.toRadians(bearing);

        double lat1 = Math.toRadians(origin.latitude);
        double lon1 = Math.toRadians(origin.longitude);

        double delta_lat = Math.sin(delta) * Math.cos(lat1);
        double sinLat2 = Math.cos(delta) * Math.sin(lat1) + Math.cos(theta) * delta_lat; // sine of the destination latitude
        double delta_lon = Math.cos(delta) - Math.sin(lat1) * sinLat2;
        double lat2 = Math.asin(sinLat2);
        double lon2 = Math.atan2(Math.sin(theta) * delta_lat, delta_lon);
        // The sum can go past ±180 degrees; the LatLng constructor normalizes longitude.
        lon2 = lon1 + lon2;

        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2));
    }
}
