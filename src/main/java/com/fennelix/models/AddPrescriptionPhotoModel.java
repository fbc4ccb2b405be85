package com.fennelix.models;

/**
 * One prescription image to upload, by its local file path.
 */
public class AddPrescriptionPhotoModel {

    private String filePath;

    public AddPrescriptionPhotoModel(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
