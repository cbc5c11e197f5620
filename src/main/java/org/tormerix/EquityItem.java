/*
 * One equity sale listing, with every field a string. The id and name default to empty, and the
 * option stock amount and add time default to "0", so they still parse as numbers when unset.
 */
package org.tormerix;

/**
 * 股权出售信息
 */
public class EquityItem {
    private String id = "";
    private String name = "";
    private String option_stock = "0";
    private String add_time = "0";
    /**
     * An unset state stays empty, which matches none of the three codes.
     */
    private String state = "";//1 可购买, 2 重新竞价, 3 自己的

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOption_stock() {
        return option_stock;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getState() {
        return state;
    }
}
