package com.galsavik.lbs.mhere.pojos;

/**
 * One part of a multipart/form-data body. For an image part, value is the path of the file to
 * send and fileName the name the part carries; for any other part value is the text sent.
 */
public class MultiPartItem {

    String name;
    String value;
    String fileName;
    boolean isImage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setIsImage(boolean isImage) {
        this.isImage = isImage;
    }
}
