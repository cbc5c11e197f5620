/*
 * One equity trade record: seller, buyer, amounts, time, type and option stock as strings. The
 * numeric fields default to "0", so they still parse as numbers when unset.
 */
package org.tormerix;

/**
 * 股权交易记录
 */
public class EquityTransactionRecordItem {
    private String seller = "";
    private String buyer = "";
    private String number = "0";
    private String money = "0";
    private String time = "0";
    /**
     * An unset type stays empty and matches neither code.
     */
    private String type = "";//1 交易成功, 2 平台回购
    private String option_stock = "0";

    public String getSeller() {
        return seller;
    }

    public String getBuyer() {
        return buyer;
    }

    public String getNumber() {
        return number;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getOption_stock() {
        return option_stock;
    }
}
