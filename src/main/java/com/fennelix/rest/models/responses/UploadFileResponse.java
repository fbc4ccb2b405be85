/*
 * Gson maps the reply's "data" JSON array onto a list of file entries, each with a path, a type
 * and a name.
 */
package com.fennelix.rest.models.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadFileResponse extends BaseResponse {

    @SerializedName("data")
    public List<Data> dataList;

    public class Data {

        @SerializedName("path")
        public String filePath;

        @SerializedName("type")
        public String type;

        @SerializedName("name")
        public String name;
    }

    /**
     * Returns the same list that Gson filled.
     */
    public List<Data> getDataList() {
        return dataList;
    }
}
