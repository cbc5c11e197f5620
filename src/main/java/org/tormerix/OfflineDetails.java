/*
 * Describes a store and its rebate records: name, image, level and total, plus a list of Rebates
 * entries. Each entry holds a user's uid and parent_id, a name and mobile, a level, a rebate
 * amount, timing fields, and name/mobile pairs for son and grandson levels. Every value is a
 * string. Level fields default to "1", and amount and time fields default to "0". Only getTotal
 * applies a fallback when reading.
 */
package org.tormerix;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店及其返利
 */

public class OfflineDetails {
    /**
     * An empty list at first, so getData is non-null unless setData was given null. setData keeps
     * the passed list itself rather than a copy.
     */
    private List<Rebates> data = new ArrayList<>();
    private String img = "";
    private String name = "";
    private String level = "1";
    private String total = "0";

    public List<Rebates> getData() {
        return data;
    }

    public void setData(List<Rebates> data) {
        this.data = data;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Maps null and the literal text "null" to "0", so setTotal("null") reads back "0". An empty
     * string is returned unchanged, unlike GoodsItem.getGoods_price.
     */
    public String getTotal() {
        return total != null && !total.equals("null") ? total : "0";
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * One rebate entry. uid_level defaults to "1" like the store level, while rebates, sure_time
     * and return_period default to "0".
     */
    public static class Rebates {
        private String uid = "";
        private String parent_id = "";
        private String name = "";
        private String mobile = "";
        private String uid_level = "1";
        private String rebates = "0";
        private String sure_time = "0";
        private String return_period = "0";

        /**
         * Name and mobile pairs for the son and grandson levels, empty until set.
         */
        private String son_name = "";
        private String son_mobile = "";
        private String grandson_name = "";
        private String grandson_mobile = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUid_level() {
            return uid_level;
        }

        public void setUid_level(String uid_level) {
            this.uid_level = uid_level;
        }

        public String getRebates() {
            return rebates;
        }

        public void setRebates(String rebates) {
            this.rebates = rebates;
        }

        public String getSure_time() {
            return sure_time;
        }

        public void setSure_time(String sure_time) {
            this.sure_time = sure_time;
        }

        public String getReturn_period() {
            return return_period;
        }

        public void setReturn_period(String return_period) {
            this.return_period = return_period;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getParent_id() {
            return parent_id;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getSon_name() {
            return son_name;
        }

        public void setSon_name(String son_name) {
            this.son_name = son_name;
        }

        public String getSon_mobile() {
            return son_mobile;
        }

        public void setSon_mobile(String son_mobile) {
            this.son_mobile = son_mobile;
        }

        public String getGrandson_name() {
            return grandson_name;
        }

        public void setGrandson_name(String grandson_name) {
            this.grandson_name = grandson_name;
        }

        public String getGrandson_mobile() {
            return grandson_mobile;
        }

        public void setGrandson_mobile(String grandson_mobile) {
            this.grandson_mobile = grandson_mobile;
        }
    }
}
