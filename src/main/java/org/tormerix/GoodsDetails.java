/*
 * Goods detail data: basic goods info, an image list, the favourite flag and the cart count. Every
 * field starts non-null, so callers can chain getters without checks when nothing was set.
 * ImageGroup is Serializable, so the picture list can be passed to another screen as an Intent
 * extra.
 */
package org.tormerix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情
 */
public class GoodsDetails {
    /**
     * Starts as an empty GoodsInfo, so getGoods_info().getName() returns an empty string rather
     * than throwing.
     */
    private GoodsInfo goods_info = new GoodsInfo();
    /**
     * Starts as an empty list, so a pager built from it has zero pages.
     */
    private List<ImageGroup> img_group = new ArrayList<>();
    /**
     * Only "1" means collected; the empty default reads as not collected.
     */
    private String collect = "";//1 已收藏
    private String cart = "0";//购物车数量

    public GoodsInfo getGoods_info() {
        return goods_info;
    }

    public List<ImageGroup> getImg_group() {
        return img_group;
    }

    public String getCollect() {
        return collect;
    }

    public String getCart() {
        return cart;
    }

    /**
     * 商品信息
     */
    public static class GoodsInfo {
        private String goods_id = "";
        private String name = "";
        /**
         * The price and stock default to "0", so they still parse as numbers when unset.
         */
        private String price = "0";
        private String number = "0";//库存
        private String business = "";
        private String business_img = "";
        private String desc = "";

        public String getGoods_id() {
            return goods_id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getNumber() {
            return number;
        }

        public String getBusiness() {
            return business;
        }

        public String getBusiness_img() {
            return business_img;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * 商品图片
     */
    public static class ImageGroup implements Serializable {
        /**
         * The image path only; the caller prefixes the host.
         */
        private String img = "";

        public String getImg() {
            return img;
        }
    }
}
