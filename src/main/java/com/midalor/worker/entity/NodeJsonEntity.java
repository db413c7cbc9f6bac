/*
 * Carries one operation node value (a code, a value and the id named WorkReceOpeationID) between
 * JSON and Android Parcels. getJson writes the three fields under the KEY_ constants, and getObj
 * parses a JSON string with the shared Gson instance from HttpResolveUtility. writeToParcel pairs
 * with the protected Parcel constructor used by CREATOR.
 */
package com.midalor.worker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.midalor.worker.http.HttpResolveUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 节点json实体
 */
public class NodeJsonEntity implements Parcelable {
    /**
     * The constant's name differs from its value. The value is what appears in JSON, and it
     * matches the field name WorkReceOpeationID.
     */
    public final static String KEY_WORKRECEOPERATIONID = "WorkReceOpeationID";
    public final static String KEY_CODE = "Code";
    public final static String KEY_VALUE = "Value";
    private String WorkReceOpeationID;
    private String Code;
    private String Value;

    public NodeJsonEntity() {
        WorkReceOpeationID = "";
        Code = "";
        Value = "";
    }

    /**
     * Argument order is code, value, id, unlike the id-first order of the JSON keys, so callers
     * must not pass the id first.
     */
    public NodeJsonEntity(String code, String value, String workReceOpeationID) {
        Code = code;
        Value = value;
        WorkReceOpeationID = workReceOpeationID;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getWorkReceOpeationID() {
        return WorkReceOpeationID;
    }

    public void setWorkReceOpeationID(String workReceOpeationID) {
        WorkReceOpeationID = workReceOpeationID;
    }

    /**
     * JSONObject.put drops a null field rather than writing it. On a JSONException the partly
     * filled object is returned.
     */
    public JSONObject getJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(KEY_WORKRECEOPERATIONID, getWorkReceOpeationID());
            jsonObject.put(KEY_CODE, getCode());
            jsonObject.put(KEY_VALUE, getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static NodeJsonEntity getObj(String strJson) {
        return HttpResolveUtility.getGsonInstance().fromJson(strJson, NodeJsonEntity.class);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel order (code, value, id) must match the reads in the Parcel constructor, or
        // fields come back swapped.
        dest.writeString(Code);
        dest.writeString(Value);
        dest.writeString(WorkReceOpeationID);
    }

    protected NodeJsonEntity(Parcel in) {
        Code = in.readString();
        Value = in.readString();
        WorkReceOpeationID = in.readString();
    }

    public static final Creator<NodeJsonEntity> CREATOR = new Creator<NodeJsonEntity>() {
        @Override
        public NodeJsonEntity createFromParcel(Parcel in) {
            return new NodeJsonEntity(in);
        }

        @Override
        public NodeJsonEntity[] newArray(int size) {
            return new NodeJsonEntity[size];
        }
    };
}
