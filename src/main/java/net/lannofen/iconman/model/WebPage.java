package net.lannofen.iconman.model;

import java.io.Serializable;

/**
 * A site in the browser grid: its name, its icon ("isid*" followed by a drawable id) and its url.
 */
public class WebPage implements Serializable {
    /**
     * All fields start null; the setters accept any value without checking it.
     */
    private String name;
    private String icon;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
