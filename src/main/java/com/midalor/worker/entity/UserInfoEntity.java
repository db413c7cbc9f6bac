/*
 * Carries a worker's login data. getObj parses the server's JSON into it, and the Parcelable
 * methods let it travel in an Intent or Bundle. Fields are set only by getObj or the Parcel
 * constructor; the class has getters but no setters. writeToParcel and the Parcel constructor
 * handle the eight strings in the same order, so a new field means changing both in step, and
 * Android uses CREATOR to rebuild the object.
 */
package com.midalor.worker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 工人登录信息（LoginInfo/LoginOperation 的返回数据）
 */
public class UserInfoEntity implements Parcelable {

    private String UserName = "";// 用户名（手机号码）
    private String PassWord = "";// 登录密码
    private String UserId = "";// 用户主键
    private String PayPassWord = "";// 支付密码，未设置时为""
    private String DisplayName = "";// 显示名称
    private String OrganDisplayName = "";// 所属公司
    private String Rating = "";// 工人等级
    private String Photo = "";// 头像地址

    public UserInfoEntity() {
    }

    public String getUserName() {
        return UserName;
    }

    public String getPassWord() {
        return PassWord;
    }

    public String getUserId() {
        return UserId;
    }

    public String getPayPassWord() {
        return PayPassWord;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public String getOrganDisplayName() {
        return OrganDisplayName;
    }

    public String getRating() {
        return Rating;
    }

    public String getPhoto() {
        return Photo;
    }

    /**
     * 解析登录返回的数据
     *
     * @param strJson Json数据
     * @return 用户信息；Json格式错误时为null
     */
    public static UserInfoEntity getObj(String strJson) {
        // Stays null if the text can't be parsed as a JSON object, which is how callers see a
        // format error.
        UserInfoEntity userInfoEntity = null;
        try {
            JSONObject jsonObj = new JSONObject(strJson);
            // Created only after the text parses, so a JSON array or malformed string returns null
            // rather than a half-filled object.
            userInfoEntity = new UserInfoEntity();
            // optString gives "" for a missing key, but the text "null" for a JSON null.
            userInfoEntity.UserName = jsonObj.optString("UserName");
            userInfoEntity.PassWord = jsonObj.optString("PassWord");
            userInfoEntity.UserId = jsonObj.optString("UserId");
            userInfoEntity.PayPassWord = jsonObj.optString("PayPassWord");
            userInfoEntity.DisplayName = jsonObj.optString("DisplayName");
            userInfoEntity.OrganDisplayName = jsonObj.optString("OrganDisplayName");
            userInfoEntity.Rating = jsonObj.optString("Rating");
            userInfoEntity.Photo = jsonObj.optString("Photo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfoEntity;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value into the wrong field.
     */
    protected UserInfoEntity(Parcel in) {
        UserName = in.readString();
        PassWord = in.readString();
        UserId = in.readString();
        PayPassWord = in.readString();
        DisplayName = in.readString();
        OrganDisplayName = in.readString();
        Rating = in.readString();
        Photo = in.readString();
    }

    /**
     * Android calls createFromParcel to rebuild one object from a Parcel and newArray to make
     * arrays of them.
     */
    public static final Creator<UserInfoEntity> CREATOR = new Creator<UserInfoEntity>() {
        @Override
        public UserInfoEntity createFromParcel(Parcel in) {
            return new UserInfoEntity(in);
        }

        @Override
        public UserInfoEntity[] newArray(int size) {
            return new UserInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the object holds only strings and no file descriptors.
        return 0;
    }

    /**
     * The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UserName);
        dest.writeString(PassWord);
        dest.writeString(UserId);
        dest.writeString(PayPassWord);
        dest.writeString(DisplayName);
        dest.writeString(OrganDisplayName);
        dest.writeString(Rating);
        dest.writeString(Photo);
    }
}
