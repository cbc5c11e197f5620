/*
 * The logged-in user's profile as strings. Token, mobile, level and image have only getters, while
 * name, sex, QQ, email and real-name state have setters, so profile edits can change only those
 * five.
 */
package org.tormerix;

/**
 * 登录用户
 */
public class User {
    /**
     * Every field starts as an empty string; AccountTest ends a session by putting a fresh User
     * into the Global, which resets all of them at once.
     */
    private String token = "";
    private String mobile = "";
    private String level = "";//1 会员, 2 消费商, 3 推广商, 4 一般消费者
    private String name = "";
    private String sex = "";
    private String qq = "";
    private String email = "";
    private String img = "";
    private String real_info = "";//1 已实名并绑定支付宝

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImg() {
        return img;
    }

    public String getReal_info() {
        return real_info;
    }

    public void setReal_info(String real_info) {
        this.real_info = real_info;
    }
}
