package com.video.love.lib;

/**
 * An effect clip from the server: its length in whole seconds, its icon and its video file name.
 */
public class ItemEffect {
    public int lenght;
    public String icon;
    public String linkVideo;

    public ItemEffect(int lenght, String icon, String linkVideo) {
        this.lenght = lenght;
        this.icon = icon;
        this.linkVideo = linkVideo;
    }
}
