// Part of the stand-in for the Baidu LBS SDK's search services (the SDK and its servers can't be had): the small
// table of places that the stand-in reverse geocoder, city POI search and location client answer from. It is read
// once from places.csv next to this class (stubs/resources), and distances are great-circle (haversine) ones.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceData {
    /** Farther than this from every place, a point is not in the table's area. */
    public static final double MAX_NEAREST_METERS = 50000;
    private static final double EARTH_RADIUS_METERS = 6371008.8;
    private static List<Place> places;

    private PlaceData() {
    }

    public static final class Place {
        public final String name, province, city, district, street, streetNumber;
        public final PoiInfo.POITYPE type;
        public final LatLng location;

        Place(String[] f) {
            name = f[0];
            province = f[1];
            city = f[2];
            district = f[3];
            street = f[4];
            streetNumber = f[5];
            type = PoiInfo.POITYPE.valueOf(f[6]);
            location = new LatLng(Double.parseDouble(f[7]), Double.parseDouble(f[8]));
        }

        /** The address as written in China, the province left out where it is the city itself. */
        public String address() {
            String region = province.equals(city) ? city : province + city;
            return region + district + street + streetNumber;
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.city = city;
            info.address = address();
            info.location = location;
            info.type = type;
            return info;
        }
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<Place>();
            InputStream in = PlaceData.class.getResourceAsStream("/com/baidu/mapapi/search/places.csv");
            if (in == null) {
                throw new IllegalStateException("places.csv is missing from the class path");
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    list.add(new Place(line.split(",", -1)));
                }
            } catch (IOException e) {
                throw new IllegalStateException("can't read places.csv", e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** The place nearest to point, or null when none is within MAX_NEAREST_METERS. */
    public static Place nearest(LatLng point) {
        Place best = null;
        double bestDistance = MAX_NEAREST_METERS;
        for (Place place : all()) {
            double d = distance(point, place.location);
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
