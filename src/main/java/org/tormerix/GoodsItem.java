/*
 * Holds one goods record as strings, plus a selection flag that is not among the goods fields.
 * Fields start as empty strings, except the price, and getters return them unchanged unless a
 * setter stored null.
 */
package org.tormerix;

public class GoodsItem {
    private String goods_id = "";
    private String goods_name = "";
    private String goods_price = "0.0";
    private String img_thumb = "";
    private String time = "";
    private String goods_state = "";
    /**
     * False until setSelected is called; it is not one of the goods fields.
     */
    private boolean isSelected = false;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    /**
     * A null or empty price reads as "0", so setGoods_price("") returns "0". An item whose price
     * was never set still returns the field default "0.0".
     */
    public String getGoods_price() {
        return goods_price != null && !goods_price.equals("") ? goods_price : "0";
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getImg_thumb() {
        return img_thumb;
    }

    public void setImg_thumb(String img_thumb) {
        this.img_thumb = img_thumb;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getGoods_state() {
        return goods_state;
    }

    public void setGoods_state(String goods_state) {
        this.goods_state = goods_state;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

}
