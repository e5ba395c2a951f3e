package net.lannofen.iconman.model;

import java.io.Serializable;

/**
 * An icon image on local storage, identified by its file path; passed to the preview in a Bundle.
 */
public class Icon implements Serializable {
    /**
     * Path of the image file; null until setImage is called.
     */
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
