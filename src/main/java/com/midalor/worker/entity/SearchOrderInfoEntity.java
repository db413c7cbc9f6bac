/*
 * Holds one work order from an order search: order and receiving-report IDs, evaluation and order
 * type as integers, customer name, phone and address, and a status string. The static getObj
 * factory fills each field from a JSONObject whose keys match the field names exactly, including
 * the spellings CustomerAdress and Statue. If a key is renamed on either side, that field silently
 * keeps its default.
 */
package com.midalor.worker.entity;

import org.json.JSONObject;

public class SearchOrderInfoEntity {

    /**
     * Fields start as empty strings or 0. These are the same values optString and optInt return
     * for a missing key, so an entity parsed from JSON that lacks a field looks the same as a
     * newly built one.
     */
    private String WorkOrderID = "";
    private int Evaluate = 0;
    private int OrderType = 0;
    private String CustomerName = "";
    private String CustomerPhone = "";
    private String CustomerAdress = "";
    private String Statue = "";
    private String ReceivingReportID = "";

    public String getWorkOrderID() {
        return WorkOrderID;
    }

    public void setWorkOrderID(String workOrderID) {
        WorkOrderID = workOrderID;
    }

    public int getEvaluate() {
        return Evaluate;
    }

    public void setEvaluate(int evaluate) {
        Evaluate = evaluate;
    }

    public int getOrderType() {
        return OrderType;
    }

    public void setOrderType(int orderType) {
        OrderType = orderType;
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

    public String getStatue() {
        return Statue;
    }

    public void setStatue(String statue) {
        Statue = statue;
    }

    public String getReceivingReportID() {
        return ReceivingReportID;
    }

    public void setReceivingReportID(String receivingReportID) {
        ReceivingReportID = receivingReportID;
    }

    /**
     * Returns null for a null object and a new entity otherwise. Keys absent from the JSON keep ""
     * or 0: for example, {"OrderType":2} yields OrderType 2 with every string field empty and
     * Evaluate 0.
     */
    public static SearchOrderInfoEntity getObj(JSONObject jsonObj) {
        SearchOrderInfoEntity searchOrderInfoEntity = null;
        if (jsonObj != null) {
            searchOrderInfoEntity = new SearchOrderInfoEntity();
            searchOrderInfoEntity.setWorkOrderID(jsonObj.optString("WorkOrderID"));
            searchOrderInfoEntity.setEvaluate(jsonObj.optInt("Evaluate"));
            searchOrderInfoEntity.setOrderType(jsonObj.optInt("OrderType"));
            searchOrderInfoEntity.setCustomerName(jsonObj.optString("CustomerName"));
            searchOrderInfoEntity.setCustomerPhone(jsonObj.optString("CustomerPhone"));
            searchOrderInfoEntity.setCustomerAdress(jsonObj.optString("CustomerAdress"));
            searchOrderInfoEntity.setStatue(jsonObj.optString("Statue"));
            searchOrderInfoEntity.setReceivingReportID(jsonObj.optString("ReceivingReportID"));
        }
        return searchOrderInfoEntity;
    }
}
