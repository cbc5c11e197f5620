/*
 * One order in a list: ids, total price, number, state and the goods image paths. Numeric fields
 * default to "0", and the image list starts empty rather than null.
 */
package org.tormerix;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单
 */
public class OrdersItem {
    private String id = "";
    private String order_id = "";
    private String total_prices = "0";
    private String number = "0";
    private String state = "0";
    /**
     * Image paths only, with no host prefix; an unset list has zero entries.
     */
    private List<Img> img_group = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getTotal_prices() {
        return total_prices;
    }

    public String getNumber() {
        return number;
    }

    public String getState() {
        return state;
    }

    public List<Img> getImg_group() {
        return img_group;
    }

    /**
     * 订单商品图片
     */
    public static class Img {
        private String img = "";

        public String getImg() {
            return img;
        }
    }
}
