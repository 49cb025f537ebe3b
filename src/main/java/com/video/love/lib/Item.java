package com.video.love.lib;

/**
 * One cell of SelectImageActivity's grid: id 1 marks the add tile, any other id a picture.
 */
public class Item {
    private int id;
    private String path;

    public Item(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
