package com.fendano.mrbullet.classes;

/**
 * One row of the games table; type names the table the row was read from.
 */
public class Game {
    private int id;
    private String name;
    private String description;
    private String url;
    private String image;
    private String type;

    public Game(int id, String name, String description, String url, String image, String type) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.url = url;
        this.image = image;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
