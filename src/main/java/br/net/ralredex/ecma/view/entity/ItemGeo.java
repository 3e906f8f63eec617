/*
 * Map item that extends ItemLine with a position, title, snippet, icon id or icon file name and an
 * arbitrary tag, and exposes itself through IItemGeo. Every constructor chains to the
 * eleven-argument one, which hands the four labels to ItemLine and builds the LatLng. Line getters
 * fall back to computed text when a label is null, and the fourth line shows the distance to
 * GeoBroker.currentLocation. Distance is cached in a field that both getDistance and
 * calculateDistance write, and 0 there means not yet computed.
 */
package br.net.ralredex.ecma.view.entity;

import android.location.Location;

import br.net.ralredex.api.location.GeoBroker;
import br.net.ralredex.api.slf4j.Logs;
import br.net.ralredex.ecma.view.interfaces.IItemGeo;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public class ItemGeo extends ItemLine implements IItemGeo {

    private final static Logger LOG = Logs.of(ItemGeo.class);

    /**
     * Built from the constructor's latitude and longitude with no setter; calculateDistance
     * measures from it.
     */
    private LatLng position;
    private String title;
    private String snippet;
    /**
     * Also passed to ItemLine as its icon, so this field and the inherited one start equal;
     * constructors without an int icon pass Integer.MIN_VALUE.
     */
    private int icon;
    private String iconFileName;
    /**
     * Cached distance in whole metres; getDistance treats 0 as not yet computed.
     */
    private int distance;
    private Object tag;

    public ItemGeo(String title, String snippet, double latitude, double longitude, Object tag) {
        this(title, snippet, latitude, longitude, Integer.MIN_VALUE, tag, null, null, null, null);
    }

    public ItemGeo(String title, String snippet, double latitude, double longitude, int icon, Object tag) {
        this(title, snippet, latitude, longitude, icon, tag, null, null, null, null);
    }

    public ItemGeo(String title, String snippet, double latitude, double longitude, int icon, Object tag, String label1) {
        this(title, snippet, latitude, longitude, icon, tag, label1, null, null, null);
    }

    public ItemGeo(String title, String snippet, double latitude, double longitude, int icon, Object tag, String label1, String label2) {
        this(title, snippet, latitude, longitude, icon, tag, label1, label2, null, null);
    }

    public ItemGeo(String title, String snippet, double latitude, double longitude, int icon, Object tag, String label1, String label2, String label3) {
        this(title, snippet, latitude, longitude, icon, tag, label1, label2, label3, null);
    }

    public ItemGeo(String title, String snippet, double latitude, double longitude, int icon, Object tag, String label1, String label2, String label3, String label4) {
        // Constructors taking an int icon reach the main constructor with a null iconFileName.
        this(title, snippet, latitude, longitude, icon, null, tag, label1, label2, label3, label4);
    }

    public ItemGeo(String title, String snippet, double latitude, double longitude, String iconFileName, Object tag ) {
        this(title, snippet, latitude, longitude, Integer.MIN_VALUE, iconFileName, tag, null, null, null, null);
    }


    public ItemGeo(String title, String snippet, double latitude, double longitude, String iconFileName, Object tag, String label1) {
        this(title, snippet, latitude, longitude, Integer.MIN_VALUE, iconFileName, tag, label1, null, null, null);
    }

    public ItemGeo(String title, String snippet, double latitude, double longitude, String iconFileName, Object tag, String label1, String label2) {
        this(title, snippet, latitude, longitude, Integer.MIN_VALUE, iconFileName, tag, label1, label2, null, null);
    }

    public ItemGeo(String title, String snippet, double latitude, double longitude, String iconFileName, Object tag, String label1, String label2, String label3) {
        this(title, snippet, latitude, longitude, Integer.MIN_VALUE, iconFileName, tag, label1, label2, label3, null);
    }

    public ItemGeo(String title, String snippet, double latitude, double longitude, String iconFileName, Object tag, String label1, String label2, String label3, String label4) {
        this(title, snippet, latitude, longitude, Integer.MIN_VALUE, iconFileName, tag, label1, label2, label3, label4);
    }

    public ItemGeo(String title, String snippet, double latitude, double longitude, int icon, String iconFileName, Object tag, String label1, String label2, String label3, String label4) {
        // ItemLine gets a null entity and the raw labels, which may be null; the getters below
        // supply the fallbacks.
        super(null, icon, label1, label2, label3, label4);
        this.title = title;
        this.snippet = snippet;
        this.position = new LatLng(latitude, longitude);
        this.icon = icon;
        this.tag = tag;
        this.iconFileName = iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getTag() {
        return tag;
    }

    public String getLine1() {
        // Falls back to the title, so an item built without label1 still shows a first line.
        return line1 == null ? getTitle() : line1;
    }

    public String getLine2() {
        // Null second and third lines read as empty strings.
        return line2 == null ? "" : line2;
    }

    public String getLine3() {
        return line3 == null ? "" : line3;
    }

    public String getLine4() {
        // Without label4 the line is built from getDistanceFormat, which may trigger the distance
        // calculation; with no current location it reads "0 (metros)".
        return line4 == null ? String.format("Distância: %s", this.getDistanceFormat()) : line4;
    }

    public static List<ItemGeo> createArrayList() {
        return new ArrayList<ItemGeo>();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * Computes lazily against GeoBroker.currentLocation and caches the result. When the location
     * is null the result is 0 and nothing is cached, and a true distance of 0 metres is recomputed
     * on every call. A cached value ignores later location changes unless calculateDistance runs
     * again.
     */
    public int getDistance() {
        if (this.distance == 0 && GeoBroker.currentLocation != null) {
            this.distance = calculateDistance(GeoBroker.currentLocation.getLatitude(),GeoBroker.currentLocation.getLongitude());
        }
        return this.distance;
    }

    public String getDistanceFormat() {
        int distance = this.getDistance();
        // Integer division truncates, so 1999 m gives "1 (km)". Exactly 1000 m is not above the
        // threshold and gives "1000 (metros)".
        if (distance > 1000) {
            return String.format("%s (km)", distance / 1000);
        } else {
            return String.format("%s (metros)", distance);
        }

    }

    /**
     * Location.distanceTo returns metres as a float and the cast truncates, so 12.9 m becomes 12.
     * The result also overwrites the cache that getDistance reads.
     */
    public int calculateDistance(double lat, double lng) {
        Location locationA = new Location("A");
        locationA.setLatitude(position.latitude);
        locationA.setLongitude(position.longitude);
        Location locationB = new Location("B");
        locationB.setLatitude(lat);
        locationB.setLongitude(lng);
        this.distance = (int) locationA.distanceTo(locationB);
        return this.distance;
    }

    @Override
    public String getResumo() {
        // The summary is the title, not line1 as in ItemLine.
        return title;
    }

    @Override
    public ItemGeo getItemGeo() {
        return this;
    }
}
