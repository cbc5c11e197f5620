/*
 * Detail data for two venues, museum and vacationing, each a Pavilion with title, address, phone
 * and description, plus a shared image list. Both venues and the list start non-null, so a screen
 * can read either venue's fields without null checks, even when only one was set.
 */
package org.tormerix;

import java.util.ArrayList;
import java.util.List;

/**
 * 养生馆/疗养馆详情
 */
public class PavilionDetails {
    private Pavilion museum = new Pavilion();
    private Pavilion vacationing = new Pavilion();
    /**
     * One image list serves both venues.
     */
    private List<Img> img_group = new ArrayList<>();

    public Pavilion getMuseum() {
        return museum;
    }

    public Pavilion getVacationing() {
        return vacationing;
    }

    public List<Img> getImg_group() {
        return img_group;
    }

    /**
     * 馆信息
     */
    public static class Pavilion {
        private String title = "";
        private String address = "";
        private String tel = "";
        private String desc = "";

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }

        public String getTel() {
            return tel;
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * 馆图片
     */
    public static class Img {
        private String img = "";

        public String getImg() {
            return img;
        }
    }
}
