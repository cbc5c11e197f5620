/*
 * Summary of one shareholders' meeting for a list, with getter-only strings.
 */
package org.tormerix;

/**
 * 股东大会
 */
public class ShareholdersMeetingItem {
    private String id = "";
    private String title = "";
    /**
     * Defaults to "0" rather than empty, so parsing it as a number yields zero while unset.
     */
    private String meeting_time = "0";
    private String state = "";//0 进行中

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMeeting_time() {
        return meeting_time;
    }

    public String getState() {
        return state;
    }
}
