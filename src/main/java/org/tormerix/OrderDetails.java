/*
 * Full order data: order id, state, shipping contact and address, total price, time, courier name
 * and tracking number, plus the goods in the order. Text fields default to empty and numeric ones
 * to "0". The goods list starts non-null, so a screen can loop over it even when no goods were
 * set.
 */
package org.tormerix;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetails {
    private String order_id = "";
    /**
     * Defaults to "0" rather than empty; its codes are not defined here.
     */
    private String state = "0";
    private String shipping_name = "";
    private String shipping_address = "";
    private String shipping_mobile = "";
    private String total_prices = "0";
    private String time = "0";
    private String express_name = "";
    private String express_number = "";
    /**
     * Starts empty, so iterating the goods works without a null check.
     */
    private List<Goods> goods = new ArrayList<>();

    public String getOrder_id() {
        return order_id;
    }

    public String getState() {
        return state;
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public String getShipping_mobile() {
        return shipping_mobile;
    }

    public String getTotal_prices() {
        return total_prices;
    }

    public String getTime() {
        return time;
    }

    public String getExpress_name() {
        return express_name;
    }

    public String getExpress_number() {
        return express_number;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    /**
     * 订单商品
     */
    public static class Goods {
        /**
         * Each order line's fields: id, image path, name, price and number.
         */
        private String id = "";
        private String img = "";
        private String name = "";
        /**
         * The price and number default to "0", so they still parse as numbers when unset.
         */
        private String price = "0";
        private String number = "0";

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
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
    }
}
