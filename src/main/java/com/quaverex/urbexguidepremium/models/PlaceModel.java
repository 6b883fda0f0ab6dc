/*
 * Holds one place as ten values fixed at construction; nothing changes them afterwards. access and
 * lastVisit are kept as raw strings and are not parsed here.
 */
package com.quaverex.urbexguidepremium.models;

/**
 * One place from the places file. access is one of allowed, entranceFee, possible, forbidden;
 * attribute is the kind of place (see LocationAttributes); lastVisit is a date like 12.03.2021.
 */
public class PlaceModel {
    private final String id;
    private final String access;
    private final String attribute;
    private final String description;
    private final double latitude;
    private final double longitude;
    private final String link;
    private final String title;
    private final String lastVisit;
    private final String placeId;

    /**
     * Eight of the ten parameters are Strings in a fixed order (link comes before title), so
     * swapped arguments still compile; callers must keep this order.
     */
    public PlaceModel(String id, String access, String attribute, String description, double latitude, double longitude,
                      String link, String title, String lastVisit, String placeId) {
        this.id = id;
        this.access = access;
        this.attribute = attribute;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.link = link;
        this.title = title;
        this.lastVisit = lastVisit;
        this.placeId = placeId;
    }

    public String getId() {
        return id;
    }

    public String getAccess() {
        return access;
    }

    /**
     * Raw code meant for LocationAttributes.getResourceString, which turns unknown or null codes
     * into the "other" label.
     */
    public String getAttribute() {
        return attribute;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getLastVisit() {
        return lastVisit;
    }

    public String getPlaceId() {
        return placeId;
    }
}
