/*
 * Holds a video's path, title and cover image path as strings, each defaulting to empty.
 */
package org.tormerix;

/**
 * 视频
 */
public class BaseVideoItem {
    private String path = "";
    private String title = "";
    private String img = "";//封面

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }
}
