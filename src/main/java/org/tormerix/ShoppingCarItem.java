/*
 * One shopping-cart line: product id, name, thumbnail, price and quantity as strings, plus a
 * selection flag, each with a getter and a setter. Being Serializable, an instance can be put into
 * an Intent or Bundle as an extra.
 */
package org.tormerix;

import java.io.Serializable;

/**
 * 购物车商品
 */
public class ShoppingCarItem implements Serializable {
    private String goods_id = "";
    private String goods_name = "";
    private String img_thumb = "";
    /**
     * Price and quantity are decimal strings defaulting to "0", so a line total needs both parsed
     * first, e.g. "12.5" and "2" give 25.0.
     */
    private String price = "0";
    private String cart_number = "0";//数量
    /**
     * Starts unselected and, not being transient, is written out with the rest of the item when
     * serialised.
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

    public String getImg_thumb() {
        return img_thumb;
    }

    public void setImg_thumb(String img_thumb) {
        this.img_thumb = img_thumb;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCart_number() {
        return cart_number;
    }

    public void setCart_number(String cart_number) {
        this.cart_number = cart_number;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
