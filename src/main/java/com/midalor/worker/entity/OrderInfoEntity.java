/*
 * Maps one work order summary to a row of the xUtils table order_info and builds it by hand from a
 * JSONObject. getObj reads each key with optString or optInt, trims CreateDate to its date part
 * and parses the commission into a float. Every column is declared NOT NULL, and the constructor
 * starts strings at "" and numbers at zero to match.
 */
package com.midalor.worker.entity;

import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * @description: 订单信息
 */
@Table(name = "order_info")
public class OrderInfoEntity {

    /**
     * WorkOrderID is the primary key with autoGen false, so the id from the data is the row key,
     * and two orders with the same id cannot be separate rows.
     */
    @Column(name = "_id", isId = true, autoGen = false, property = "NOT NULL")
    private String WorkOrderID; // 工单Id
    @Column(name = "code", property = "NOT NULL")
    private String Code; // 工单号
    @Column(name = "commission", property = "NOT NULL")
    private float TotalAmountCommission; // 佣金
    @Column(name = "type", property = "NOT NULL")
    private int OrderType;//还单类型
    @Column(name = "date", property = "NOT NULL")
    private String CreateDate; // 创建时间
    @Column(name = "certification_id", property = "NOT NULL")
    private String ReceivingReportID;//验收报告主键
    @Column(name = "replenish_id", property = "NOT NULL")
    private String ReplenishID;//补货单主键
    @Column(name = "apply_id", property = "NOT NULL")
    private String DuplWorkOrderID;// 关联单主键
    @Column(name = "customer_name", property = "NOT NULL")
    private String CustomerName; // 客户名
    @Column(name = "customer_phone", property = "NOT NULL")
    private String CustomerPhone; // 客户电话
    @Column(name = "customer_address", property = "NOT NULL")
    private String CustomerAdress; // 地址
    /**
     * An int flag read with optInt; no allowed values are checked here.
     */
    @Column(name = "evaluate", property = "NOT NULL")
    private int Evaluate;//是否已评价
    /**
     * A string flag, unlike the int Evaluate; whatever text the JSON holds is stored.
     */
    @Column(name = "is_changing", property = "NOT NULL")
    private String isEditBack;//是否是修改退单

    public OrderInfoEntity() {
        WorkOrderID = "";
        Code = "";
        TotalAmountCommission = 0.0f;
        OrderType = 0;
        CreateDate = "";
        ReceivingReportID = "";
        DuplWorkOrderID = "";
        ReplenishID = "";
        CustomerName = "";
        CustomerPhone = "";
        CustomerAdress = "";
        Evaluate = 0;
        isEditBack = "";
    }

    public String getReplenishID() {
        return ReplenishID;
    }

    public void setReplenishID(String replenishID) {
        ReplenishID = replenishID;
    }

    public String getCode() {
        return Code;
    }

    public void setReceivingReportID(String receivingReportID) {
        ReceivingReportID = receivingReportID;
    }

    public String getReceivingReportID() {
        return ReceivingReportID;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getWorkOrderID() {
        return WorkOrderID;
    }

    public void setWorkOrderID(String workOrderID) {
        WorkOrderID = workOrderID;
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

    public float getTotalAmountCommission() {
        return TotalAmountCommission;
    }

    public void setTotalAmountCommission(float totalAmountCommission) {
        TotalAmountCommission = totalAmountCommission;
    }

    public String getCustomerAdress() {
        return CustomerAdress;
    }

    public void setCustomerAdress(String customerAdress) {
        CustomerAdress = customerAdress;
    }

    public int getOrderType() {
        return OrderType;
    }

    public void setOrderType(int orderType) {
        OrderType = orderType;
    }

    public String getDuplWorkOrderID() {
        return DuplWorkOrderID;
    }

    public void setDuplWorkOrderID(String duplWorkOrderID) {
        DuplWorkOrderID = duplWorkOrderID;
    }

    public int getEvaluate() {
        return Evaluate;
    }

    public void setEvaluate(int evaluate) {
        Evaluate = evaluate;
    }

    public String getIsEditBack() {
        return isEditBack;
    }

    public void setIsEditBack(String isEditBack) {
        this.isEditBack = isEditBack;
    }

    public static OrderInfoEntity getObj(JSONObject jsonObj) {
        // A null argument yields null. Otherwise a new entity is filled key by key: missing string
        // keys come back from optString as "" and missing int keys from optInt as 0.
        OrderInfoEntity orderInfoEntity = null;
        if (jsonObj != null) {
            orderInfoEntity = new OrderInfoEntity();
            orderInfoEntity.setCode(jsonObj.optString("Code"));
            // keep only the date part, e.g. "2016/1/2 10:00" -> "2016.1.2"
            String strDate = jsonObj.optString("CreateDate").split(" ")[0].replace("/", ".");
            orderInfoEntity.setCreateDate(strDate);
            orderInfoEntity.setCustomerName(jsonObj.optString("CustomerName"));
            orderInfoEntity.setCustomerPhone(jsonObj.optString("CustomerPhone"));
            orderInfoEntity.setCustomerAdress(jsonObj.optString("CustomerAdress"));
            // optString turns a numeric JSON value into text, so 12.5 becomes "12.5" and parses to
            // 12.5f. A missing or non-numeric value makes parseFloat throw NumberFormatException
            // out of getObj.
            orderInfoEntity.setTotalAmountCommission(Float.parseFloat(jsonObj.optString("TotalAmountCommission")));
            orderInfoEntity.setWorkOrderID(jsonObj.optString("WorkOrderID"));
            orderInfoEntity.setReceivingReportID(jsonObj.optString("ReceivingReportID"));
            // optInt also converts a numeric string such as "2" to 2, and yields 0 when the key is
            // missing or not a number.
            orderInfoEntity.setOrderType(jsonObj.optInt("OrderType"));
            orderInfoEntity.setReplenishID(jsonObj.optString("ReplenishID"));
            orderInfoEntity.setDuplWorkOrderID(jsonObj.optString("DuplWorkOrderID"));
            orderInfoEntity.setEvaluate(jsonObj.optInt("Evaluate"));
            // The JSON key here is the lower-case isEditBack, unlike the capitalized keys read
            // above.
            orderInfoEntity.setIsEditBack(jsonObj.optString("isEditBack"));
        }
        return orderInfoEntity;
    }
}
