/*
 * One news article: id, title, banner image, time, view count and body, as strings. CaseItem
 * reuses these fields by extending this class.
 */
package org.tormerix;

/**
 * 资讯
 */
public class NewsItem {
    private String id = "";
    private String title = "";
    private String banner = "";
    /**
     * Numeric fields default to "0", so they still parse as numbers when unset.
     */
    private String time = "0";
    private String times = "0";//浏览次数
    private String content = "";

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBanner() {
        return banner;
    }

    public String getTime() {
        return time;
    }

    public String getTimes() {
        return times;
    }

    public String getContent() {
        return content;
    }
}
