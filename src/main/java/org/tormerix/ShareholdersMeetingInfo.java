/*
 * Details of one shareholders' meeting: a title, its content and a list of vote counts, all kept
 * as strings.
 */
package org.tormerix;

import java.util.ArrayList;
import java.util.List;

/**
 * 股东大会详情
 */
public class ShareholdersMeetingInfo {
    private String title = "";
    private String content = "";
    /**
     * Starts empty rather than null, so reading index 1 needs a filled list with at least two
     * entries; each count defaults to "0".
     */
    private List<Count> count = new ArrayList<>();//0 赞成, 1 反对

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<Count> getCount() {
        return count;
    }

    /**
     * 票数
     */
    public static class Count {
        private String count = "0";

        public String getCount() {
            return count;
        }
    }
}
