package com.quaverex.urbexguidepremium.models;

/** One page of the image slider: the url of its image. */
public class SliderItem {
    private final String url;

    public SliderItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
