/*
 * Holds one carousel image path as a string, empty by default, read through its getter.
 */
package org.tormerix;

/**
 * 轮播图
 */
public class BannerItem {
    private String banner_img = "";

    public String getBanner_img() {
        return banner_img;
    }
}
