/*
 * Describes one withdrawal record: code, bank name and number, remark, amount, state, and creation
 * and audit dates, all kept as strings. It is built either from a JSONObject through getObj or
 * from an Android Parcel, and it can be written back to a Parcel, so instances can be carried in a
 * Bundle or Intent. The Parcel constructor and writeToParcel must handle the eight fields in the
 * same order.
 */
package com.midalor.worker.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WithdrawItemEntity implements Parcelable {

    /**
     * CashAmount and the dates are strings too; they are stored as the server sends them, with no
     * number or date parsing.
     */
    private String Code = "";
    private String BankName = "";
    private String BankNo = "";
    private String Remark = "";
    private String CashAmount = "";
    private String State = "";
    private String CreateDate = "";
    private String AuditDate = "";

    /**
     * Used by getObj; it leaves every field as an empty string.
     */
    public WithdrawItemEntity() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. If two lines are swapped
     * here but not there, values land in the wrong fields, for example BankName ends up in Code.
     */
    protected WithdrawItemEntity(Parcel in) {
        Code = in.readString();
        BankName = in.readString();
        BankNo = in.readString();
        Remark = in.readString();
        CashAmount = in.readString();
        State = in.readString();
        CreateDate = in.readString();
        AuditDate = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild single instances and arrays when
     * unparceling.
     */
    public static final Creator<WithdrawItemEntity> CREATOR = new Creator<WithdrawItemEntity>() {
        @Override
        public WithdrawItemEntity createFromParcel(Parcel in) {
            return new WithdrawItemEntity(in);
        }

        @Override
        public WithdrawItemEntity[] newArray(int size) {
            return new WithdrawItemEntity[size];
        }
    };

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public String getBankNo() {
        return BankNo;
    }

    public void setBankNo(String bankNo) {
        BankNo = bankNo;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getCashAmount() {
        return CashAmount;
    }

    public void setCashAmount(String cashAmount) {
        CashAmount = cashAmount;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getAuditDate() {
        return AuditDate;
    }

    public void setAuditDate(String auditDate) {
        AuditDate = auditDate;
    }

    /**
     * Returns null for a null object. Missing keys come back from optString as empty strings,
     * which matches the field defaults.
     */
    public static WithdrawItemEntity getObj(JSONObject jsonObj) {
        WithdrawItemEntity withdrawItemEntity = null;
        if (jsonObj != null) {
            withdrawItemEntity = new WithdrawItemEntity();
            withdrawItemEntity.setCode(jsonObj.optString("Code"));
            withdrawItemEntity.setBankName(jsonObj.optString("BankName"));
            withdrawItemEntity.setBankNo(jsonObj.optString("BankNo"));
            withdrawItemEntity.setRemark(jsonObj.optString("Remark"));
            withdrawItemEntity.setCashAmount(jsonObj.optString("CashAmount"));
            withdrawItemEntity.setState(jsonObj.optString("State"));
            withdrawItemEntity.setCreateDate(jsonObj.optString("CreateDate"));
            withdrawItemEntity.setAuditDate(jsonObj.optString("AuditDate"));
        }
        return withdrawItemEntity;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Code);
        dest.writeString(BankName);
        dest.writeString(BankNo);
        dest.writeString(Remark);
        dest.writeString(CashAmount);
        dest.writeString(State);
        dest.writeString(CreateDate);
        dest.writeString(AuditDate);
    }
}
