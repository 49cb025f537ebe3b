package com.video.love;

/**
 * A border frame: the file name of its icon and of the frame itself on the server.
 */
public class ItemFrame {
    public String icon;
    public String link;

    public ItemFrame(String icon, String link) {
        this.icon = icon;
        this.link = link;
    }
}
