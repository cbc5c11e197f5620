/*
 * One row of a promotion ranking, held as strings with getters only; each field starts as an empty
 * string except sum, which starts at "0".
 */
package org.tormerix;

/**
 * 推广排行
 */
public class RankingItem {
    private String mobile = "";
    private String sum = "0";//邀请人数
    private String level = "";
    private String img = "";
    private String name = "";

    public String getMobile() {
        return mobile;
    }

    public String getSum() {
        return sum;
    }

    public String getLevel() {
        return level;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
}
