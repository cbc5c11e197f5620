/*
 * List entry holding an id, image, title and city as getter-only strings, each starting as an
 * empty string.
 */
package org.tormerix;

/**
 * 养生馆/疗养馆
 */
public class RecuperatePavilionItem {
    private String id = "";
    private String img = "";
    private String title = "";
    private String city = "";

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getCity() {
        return city;
    }
}
