/*
 * One equity order, with every field a string. Time, number and price default to "0", so they
 * still parse as numbers when unset. The state and offer_state codes are not defined in this
 * class.
 */
package org.tormerix;

/**
 * 股权订单
 */
public class EquityOrderItem {
    private String id = "";
    private String realname = "";
    private String time = "0";
    private String number = "0";
    private String price = "0";
    /**
     * Both state fields default to empty, unlike the numeric ones.
     */
    private String state = "";
    private String offer_state = "";

    public String getId() {
        return id;
    }

    public String getRealname() {
        return realname;
    }

    public String getTime() {
        return time;
    }

    public String getNumber() {
        return number;
    }

    public String getPrice() {
        return price;
    }

    public String getState() {
        return state;
    }

    public String getOffer_state() {
        return offer_state;
    }
}
