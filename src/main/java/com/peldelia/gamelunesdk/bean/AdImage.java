package com.peldelia.gamelunesdk.bean;

/**
 * One ad of the server's ad config: its id, image and link.
 */
public class AdImage {
    private final String id;
    private final String img;
    private final String url;

    public AdImage(String id, String img, String url) {
        this.id = id;
        this.img = img;
        this.url = url;
    }

    public String getId() { return id; }
    public String getImg() { return img; }
    public String getUrl() { return url; }
}
