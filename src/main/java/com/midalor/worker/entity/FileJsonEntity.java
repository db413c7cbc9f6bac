/*
 * Represents one report resource record (an id, a type and a URL) that moves between JSON and
 * Android Parcels. getJson builds a JSONObject under the KEY_ constants, and getObj parses a JSON
 * string through the shared Gson instance from HttpResolveUtility. writeToParcel, the Parcel
 * constructor and CREATOR let it be passed wherever a Parcelable is required.
 */
package com.midalor.worker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.midalor.worker.http.HttpResolveUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 文件json实体
 */
public class FileJsonEntity implements Parcelable {
    /**
     * A Type value for image resources. The KEY_ constants below are the JSON names getJson
     * writes, spelled the same as the fields.
     */
    public final static String FILE_TYPE_IMG = "IMG";
    public final static String KEY_REPORTRESOURCEID = "ReportResourceID";
    public final static String KEY_TYPE = "Type";
    public final static String KEY_RESOURCEURL = "ResourceURL";
    private String ReportResourceID;
    private String Type;
    private String ResourceURL;

    public FileJsonEntity() {
        ReportResourceID = "";
        Type = "";
        ResourceURL = "";
    }

    public FileJsonEntity(String reportResourceID, String type, String resourceURL) {
        ReportResourceID = reportResourceID;
        Type = type;
        ResourceURL = resourceURL;
    }

    public String getReportResourceID() {
        return ReportResourceID;
    }

    public void setReportResourceID(String reportResourceID) {
        ReportResourceID = reportResourceID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getResourceURL() {
        return ResourceURL;
    }

    public void setResourceURL(String resourceURL) {
        ResourceURL = resourceURL;
    }

    /**
     * Android's JSONObject.put drops a key whose value is null, so a field set to null through a
     * setter or the three-argument constructor is absent from the result. On a JSONException the
     * trace is printed and the partly filled object is still returned, not null.
     */
    public JSONObject getJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(KEY_REPORTRESOURCEID, getReportResourceID());
            jsonObject.put(KEY_TYPE, getType());
            jsonObject.put(KEY_RESOURCEURL, getResourceURL());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static FileJsonEntity getObj(String strJson) {
        return HttpResolveUtility.getGsonInstance().fromJson(strJson, FileJsonEntity.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor (id, type, URL), or
        // fields come back swapped.
        dest.writeString(ReportResourceID);
        dest.writeString(Type);
        dest.writeString(ResourceURL);
    }

    protected FileJsonEntity(Parcel in) {
        ReportResourceID = in.readString();
        Type = in.readString();
        ResourceURL = in.readString();
    }

    public static final Creator<FileJsonEntity> CREATOR = new Parcelable.Creator<FileJsonEntity>() {
        @Override
        public FileJsonEntity createFromParcel(Parcel in) {
            return new FileJsonEntity(in);
        }

        @Override
        public FileJsonEntity[] newArray(int size) {
            return new FileJsonEntity[size];
        }
    };
}
