/*
 * Data holder for a promotion summary: spending totals, remaining commission, and counts of shared
 * members by channel. All of these are strings that default to "0". It also holds a list of member
 * entries, each with a mobile number and an id. Getters have no fallback, so storing null through
 * a setter makes the getter return null.
 */
package org.tormerix;

import java.util.ArrayList;
import java.util.List;

public class MyPromote {
    private String total_spend = "0";//累计消费
    private String year_spend = "0";//年度消费
    private String max_spend = "0";
    private String bonuses = "0";//剩余佣金

    private String member_total = "0";//分享成员数
    private String member_sms = "0";//点击短信
    private String member_qq = "0";//QQ
    private String member_wx = "0";//微信 (注册用户数)
    /**
     * Starts as an empty mutable list. setMember stores the passed reference itself, so the caller
     * and this object share that list.
     */
    private List<MemberItem> member = new ArrayList<>();

    public String getTotal_spend() {
        return total_spend;
    }

    public void setTotal_spend(String total_spend) {
        this.total_spend = total_spend;
    }

    public String getYear_spend() {
        return year_spend;
    }

    public void setYear_spend(String year_spend) {
        this.year_spend = year_spend;
    }

    public String getMax_spend() {
        return max_spend;
    }

    public void setMax_spend(String max_spend) {
        this.max_spend = max_spend;
    }

    public String getBonuses() {
        return bonuses;
    }

    public void setBonuses(String bonuses) {
        this.bonuses = bonuses;
    }

    public String getMember_total() {
        return member_total;
    }

    public void setMember_total(String member_total) {
        this.member_total = member_total;
    }

    public String getMember_sms() {
        return member_sms;
    }

    public void setMember_sms(String member_sms) {
        this.member_sms = member_sms;
    }

    public String getMember_qq() {
        return member_qq;
    }

    public void setMember_qq(String member_qq) {
        this.member_qq = member_qq;
    }

    public String getMember_wx() {
        return member_wx;
    }

    public void setMember_wx(String member_wx) {
        this.member_wx = member_wx;
    }

    /**
     * Returns the live list, so adding to it changes this object's members.
     */
    public List<MemberItem> getMember() {
        return member;
    }

    public void setMember(List<MemberItem> member) {
        this.member = member;
    }

    /**
     * One shared member, holding a mobile and an id that both default to empty strings.
     */
    public static class MemberItem {
        private String mobile = "";
        private String id = "";

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
