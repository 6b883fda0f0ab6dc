/*
 * Maps a place's attribute code to the id of the string resource with the same name, so the caller
 * can pass it to getString. Matching is exact and case-sensitive: "bunker_abandoned" gives
 * R.string.bunker_abandoned, while "Bunker" or "bunker " gives R.string.other. The class holds no
 * state, so any instance gives the same answer.
 */
package com.quaverex.urbexguidepremium.models;

import com.quaverex.urbexguidepremium.R;

/**
 * Turns a place's attribute value (its kind of place, e.g. "bunker_abandoned") into the string
 * resource of the same name. Any other value, including null and "error", gives R.string.other.
 */
public class LocationAttributes {

    /**
     * Returns a resource id, not text; for example, "tunnel" returns R.string.tunnel, which
     * getString then turns into the label. To support a new code, a case and a string resource of
     * that name are both needed, or the code keeps falling into default.
     */
    public int getResourceString(String attribute) {
        // Needed because a switch on a null String throws NullPointerException instead of reaching
        // default.
        if (attribute == null) {
            return R.string.other;
        }
        // A String switch compares with equals after a hash lookup, so each code must match one
        // case label exactly.
        switch (attribute) {
            case "airplane_abandoned":
                return R.string.airplane_abandoned;
            case "airport_abandoned":
                return R.string.airport_abandoned;
            case "barracks_abandoned":
                return R.string.barracks_abandoned;
            // Most kinds come in a plain and an _abandoned form, and each form has its own case
            // and its own string.
            case "beach":
                return R.string.beach;
            case "block_of_flats_abandoned":
                return R.string.block_of_flats_abandoned;
            case "bridge":
                return R.string.bridge;
            case "bridge_abandoned":
                return R.string.bridge_abandoned;
            case "bunker":
                return R.string.bunker;
            case "bunker_abandoned":
                return R.string.bunker_abandoned;
            case "cabin":
                return R.string.cabin;
            case "cabin_abandoned":
                return R.string.cabin_abandoned;
            case "castle":
                return R.string.castle;
            case "castle_abandoned":
                return R.string.castle_abandoned;
            case "church":
                return R.string.church;
            case "church_abandoned":
                return R.string.church_abandoned;
            // Some kinds exist only in the abandoned form; for example, "city" has no case of its
            // own and gives R.string.other.
            case "city_abandoned":
                return R.string.city_abandoned;
            case "factory":
                return R.string.factory;
            case "factory_abandoned":
                return R.string.factory_abandoned;
            case "garage_abandoned":
                return R.string.garage_abandoned;
            case "hospital":
                return R.string.hospital;
            case "hospital_abandoned":
                return R.string.hospital_abandoned;
            case "hotel":
                return R.string.hotel;
            case "hotel_abandoned":
                return R.string.hotel_abandoned;
            case "house_abandoned":
                return R.string.house_abandoned;
            case "industry_abandoned":
                return R.string.industry_abandoned;
            case "island":
                return R.string.island;
            case "island_abandoned":
                return R.string.island_abandoned;
            // Nature kinds such as lake, mountain, nature, peak and river have no _abandoned case,
            // so "lake_abandoned" falls through to R.string.other.
            case "lake":
                return R.string.lake;
            case "military_abandoned":
                return R.string.military_abandoned;
            case "mine":
                return R.string.mine;
            case "mine_abandoned":
                return R.string.mine_abandoned;
            case "mountain":
                return R.string.mountain;
            case "nature":
                return R.string.nature;
            // These two have their own strings, separate from the plain R.string.other of the
            // default.
            case "other_abandoned":
                return R.string.other_abandoned;
            case "other_abandoned_building":
                return R.string.other_abandoned_building;
            case "palace":
                return R.string.palace;
            case "palace_abandoned":
                return R.string.palace_abandoned;
            case "park":
                return R.string.park;
            case "park_abandoned":
                return R.string.park_abandoned;
            case "peak":
                return R.string.peak;
            case "power_plant":
                return R.string.power_plant;
            case "power_plant_abandoned":
                return R.string.power_plant_abandoned;
            case "prison":
                return R.string.prison;
            case "prison_abandoned":
                return R.string.prison_abandoned;
            case "quarry_abandoned":
                return R.string.quarry_abandoned;
            case "railway_system":
                return R.string.railway_system;
            case "railway_system_abandoned":
                return R.string.railway_system_abandoned;
            case "restaurant":
                return R.string.restaurant;
            case "restaurant_abandoned":
                return R.string.restaurant_abandoned;
            case "river":
                return R.string.river;
            case "road":
                return R.string.road;
            case "road_abandoned":
                return R.string.road_abandoned;
            // ruin, urban and viewpoint also have only the plain form.
            case "ruin":
                return R.string.ruin;
            case "school":
                return R.string.school;
            case "school_abandoned":
                return R.string.school_abandoned;
            case "ship":
                return R.string.ship;
            case "ship_abandoned":
                return R.string.ship_abandoned;
            case "shop_abandoned":
                return R.string.shop_abandoned;
            case "swimming_pool":
                return R.string.swimming_pool;
            case "swimming_pool_abandoned":
                return R.string.swimming_pool_abandoned;
            case "tower":
                return R.string.tower;
            case "tower_abandoned":
                return R.string.tower_abandoned;
            case "tunnel":
                return R.string.tunnel;
            case "tunnel_abandoned":
                return R.string.tunnel_abandoned;
            case "urban":
                return R.string.urban;
            case "vehicle":
                return R.string.vehicle;
            case "vehicle_abandoned":
                return R.string.vehicle_abandoned;
            case "viewpoint":
                return R.string.viewpoint;
            case "village":
                return R.string.village;
            case "village_abandoned":
                return R.string.village_abandoned;
            // Any code not listed, and the plain value "other", ends up here.
            default:
                return R.string.other;
        }
    }
}
