/*
 * Holds one income detail line as a name and an amount, both kept as text; they start as empty
 * strings, so getters return "" until a setter stores something else.
 */
package com.midalor.worker.entity;

/**
 * @description: 收益明细（名称和金额）
 */
public class PayAndIncomeDetailEntity {

    private String DetailName = "";// 明细名称
    private String DetailValue = "";// 明细金额

    public String getDetailName() {
        return DetailName;
    }

    public void setDetailName(String detailName) {
        DetailName = detailName;
    }

    public String getDetailValue() {
        return DetailValue;
    }

    public void setDetailValue(String detailValue) {
        DetailValue = detailValue;
    }
}
