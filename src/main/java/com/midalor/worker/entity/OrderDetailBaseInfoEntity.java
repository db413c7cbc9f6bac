/*
 * Holds the header of a work order detail view: order and customer data, dates, linked record ids,
 * status, and a list of OrderDetailItemEntity line items. It is a plain holder with no parsing of
 * its own. The constructor sets every string to "", numbers to zero and the item list to an empty
 * ArrayList, so a fresh instance never returns null from its getters until a setter stores null.
 */
package com.midalor.worker.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 订单详情基本信息
 */
public class OrderDetailBaseInfoEntity {
    private String WorkOrderID;
    private String Code;
    /**
     * Money is a float, which keeps about seven significant digits. For example, 1000000.01f is
     * stored as 1000000.0, so large amounts lose their cents.
     */
    private float TotalAmountCommission;
    private String CreateDate;
    private String CustomerName;
    private String CustomerPhone;
    private String CustomerAdress;
    private String AdmissionTime;//进场时间
    private String FinishedDate;//完工时间
    private int OrderType;
    /**
     * The working period is a float, so fractional days such as 2.5 can be held.
     */
    private float CycleDays;//工期
    private String ReceivingReportID;//验收报告主键
    private String ReplenishID;//补货单主键
    private String DuplWorkOrderID;//关联单号
    private int Statue;//状态
    /**
     * Kept as a string rather than a boolean, and no allowed values are checked here.
     */
    private String isEditBack;//是否可编辑回单
    /**
     * The list field is named WorkOrderDetail but is exposed through getItemList and setItemList;
     * any mapping by field name uses WorkOrderDetail.
     */
    private List<OrderDetailItemEntity> WorkOrderDetail;

    public OrderDetailBaseInfoEntity() {
        WorkOrderID = "";
        Code = "";
        TotalAmountCommission = 0.0f;
        CreateDate = "";
        CustomerName = "";
        CustomerPhone = "";
        CustomerAdress = "";
        AdmissionTime = "";
        FinishedDate = "";
        OrderType = 0;
        CycleDays = 0.0f;
        ReceivingReportID = "";
        ReplenishID = "";
        DuplWorkOrderID = "";
        Statue = 0;
        isEditBack = "";
        // Starting with an empty list lets callers iterate the items of a new instance without a
        // null check.
        WorkOrderDetail = new ArrayList<OrderDetailItemEntity>();
    }

    public String getWorkOrderID() {
        return WorkOrderID;
    }

    public void setWorkOrderID(String workOrderID) {
        WorkOrderID = workOrderID;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public float getTotalAmountCommission() {
        return TotalAmountCommission;
    }

    public void setTotalAmountCommission(float totalAmountCommission) {
        TotalAmountCommission = totalAmountCommission;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        CustomerName = customerName;
    }

    public String getCustomerPhone() {
        return CustomerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        CustomerPhone = customerPhone;
    }

    public String getCustomerAdress() {
        return CustomerAdress;
    }

    public void setCustomerAdress(String customerAdress) {
        CustomerAdress = customerAdress;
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

    public int getOrderType() {
        return OrderType;
    }

    public void setOrderType(int orderType) {
        OrderType = orderType;
    }

    public float getCycleDays() {
        return CycleDays;
    }

    public void setCycleDays(float cycleDays) {
        CycleDays = cycleDays;
    }

    public String getReceivingReportID() {
        return ReceivingReportID;
    }

    public void setReceivingReportID(String receivingReportID) {
        ReceivingReportID = receivingReportID;
    }

    public String getReplenishID() {
        return ReplenishID;
    }

    public void setReplenishID(String replenishID) {
        ReplenishID = replenishID;
    }

    public int getStatue() {
        return Statue;
    }

    public void setStatue(int statue) {
        Statue = statue;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes this entity.
     */
    public List<OrderDetailItemEntity> getItemList() {
        return WorkOrderDetail;
    }

    /**
     * Stores the reference as given, so passing null makes getItemList return null.
     */
    public void setItemList(List<OrderDetailItemEntity> itemList) {
        WorkOrderDetail = itemList;
    }

    public String getDuplWorkOrderID() {
        return DuplWorkOrderID;
    }

    public void setDuplWorkOrderID(String duplWorkOrderID) {
        DuplWorkOrderID = duplWorkOrderID;
    }

    public String getIsEditBack() {
        return isEditBack;
    }

    public void setIsEditBack(String isEditBack) {
        this.isEditBack = isEditBack;
    }
}
