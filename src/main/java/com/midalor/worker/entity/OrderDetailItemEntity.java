/*
 * Holds one line item of a work order detail: name, unit, quantity, per-unit and subtotal
 * commission, a compensation amount, entry and finish times and a remark. The constructor sets
 * strings to "" and numbers to 0.0f, and the rest is plain getters and setters.
 */
package com.midalor.worker.entity;

/**
 * @description: 订单详情项目信息
 */
public class OrderDetailItemEntity {
    private String Name;
    private String UnitCode;// 单位
    /**
     * Quantity is a float, so fractional amounts like 2.5 are allowed, and no check keeps it
     * non-negative.
     */
    private float Quantity;// 数量
    private float UnitCommission;
    /**
     * Nothing here computes the subtotal from Quantity times UnitCommission; it holds whatever
     * value is set. For example, 3 units at 12.5 read back as 37.5 only if a caller stored 37.5.
     */
    private float AmountCommission;// 小计
    /**
     * Compensation is kept apart from the commission subtotal and is not added into it here.
     */
    private float AmountCompensate;
    private String AdmissionTime;//进场时间
    private String FinishedDate;//完工时间
    private String Remark;// 备注

    public OrderDetailItemEntity() {
        Name = "";
        UnitCode = "";
        Quantity = 0.0f;
        UnitCommission = 0.0f;
        AmountCommission = 0.0f;
        AmountCompensate = 0.0f;
        AdmissionTime = "";
        FinishedDate = "";
        Remark = "";
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUnitCode() {
        return UnitCode;
    }

    public void setUnitCode(String unitCode) {
        UnitCode = unitCode;
    }

    public float getQuantity() {
        return Quantity;
    }

    public void setQuantity(float quantity) {
        Quantity = quantity;
    }

    public float getUnitCommission() {
        return UnitCommission;
    }

    public void setUnitCommission(float unitCommission) {
        UnitCommission = unitCommission;
    }

    public float getAmountCommission() {
        return AmountCommission;
    }

    public void setAmountCommission(float amountCommission) {
        AmountCommission = amountCommission;
    }

    public float getAmountCompensate() {
        return AmountCompensate;
    }

    public void setAmountCompensate(float amountCompensate) {
        AmountCompensate = amountCompensate;
    }

    public String getAdmissionTime() {
        return AdmissionTime;
    }

    public void setAdmissionTime(String admissionTime) {
        AdmissionTime = admissionTime;
    }

    public String getFinishedDate() {
        return FinishedDate;
    }

    public void setFinishedDate(String finishedDate) {
        FinishedDate = finishedDate;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
