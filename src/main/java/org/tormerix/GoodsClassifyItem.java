/*
 * One goods category: its variety id, display name and image path, all strings with empty
 * defaults.
 */
package org.tormerix;

/**
 * 商品分类
 */
public class GoodsClassifyItem {
    private String variety_id = "";
    private String name = "";
    private String img = "";

    public String getVariety_id() {
        return variety_id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }
}
