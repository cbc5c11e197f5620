/*
 * Serializable holder for one delivery address: id, consignee, phone, main and detail address, and
 * state, all strings with empty defaults and getters only.
 */
package org.tormerix;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressItem implements Serializable {
    private String id = "";
    private String consignee = "";
    private String mobile = "";
    private String main_address = "";
    private String detail_address = "";
    /**
     * Only "1" has a stated meaning; the empty default is not "1".
     */
    private String state = "";//1 默认地址

    public String getId() {
        return id;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMain_address() {
        return main_address;
    }

    public String getDetail_address() {
        return detail_address;
    }

    public String getState() {
        return state;
    }
}
