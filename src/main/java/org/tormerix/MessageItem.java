/*
 * One notification: its type code, time and text, as strings.
 */
package org.tormerix;

/**
 * 消息
 */
public class MessageItem {
    /**
     * The time defaults to "0", so it parses as a number when unset.
     */
    private String type = "";//2 订单通知, 6 股权交易通知
    private String time = "0";
    private String content = "";

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
