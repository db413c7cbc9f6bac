/*
 * Holds one worker's account snapshot as text: balances, contact and bank card details, rating,
 * state and city. Every field starts as an empty string and is read or replaced only through its
 * plain getter and setter, so a value never set reads back as "" rather than null.
 */
package com.midalor.worker.entity;

/**
 * @description: 账户信息
 */
public class AccountInfoEntity {
    private String UserId = "";// 用户主键
    /**
     * Amounts are kept as text, so any sum or comparison must parse them first. Nothing in this
     * class keeps ALLAmount equal to CanUseAmount plus the locked amount.
     */
    private String ALLAmount = "";// 账户可提现金额加锁定的金额
    private String CanUseAmount = "";// 账户可提现金额
    private String LockWithdrawAmount = "";// 待入账的金额
    private String DisplayName = "";// 显示名称
    private String Phone = "";// 手机号码
    private String CardNo = ""; // 银行卡号码
    private String BankNo = "";// 银行号码
    private String Bank = ""; // 银行名称
    /**
     * Rating and Statue are free text here, and no set of allowed values is checked.
     */
    private String Rating = "";// 工人等级
    private String Statue = ""; // 工人状态
    private String CityName = ""; // 城市
    private String Business = "";

    public String getUserId() {
        return UserId;
    }

    /**
     * Setters store the argument as given, so passing null replaces the empty-string default and
     * later getters return null.
     */
    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getALLAmount() {
        return ALLAmount;
    }

    public void setALLAmount(String aLLAmount) {
        ALLAmount = aLLAmount;
    }

    public String getCanUseAmount() {
        return CanUseAmount;
    }

    public void setCanUseAmount(String canUseAmount) {
        CanUseAmount = canUseAmount;
    }

    public String getLockWithdrawAmount() {
        return LockWithdrawAmount;
    }

    public void setLockWithdrawAmount(String lockWithdrawAmount) {
        LockWithdrawAmount = lockWithdrawAmount;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getCardNo() {
        return CardNo;
    }

    public void setCardNo(String cardNo) {
        CardNo = cardNo;
    }

    public String getBankNo() {
        return BankNo;
    }

    public void setBankNo(String bankNo) {
        BankNo = bankNo;
    }

    public String getBank() {
        return Bank;
    }

    public void setBank(String bank) {
        Bank = bank;
    }

    public String getRating() {
        return Rating;
    }

    public void setRating(String rating) {
        Rating = rating;
    }

    public String getStatue() {
        return Statue;
    }

    public void setStatue(String statue) {
        Statue = statue;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getBusiness() {
        return Business;
    }

    public void setBusiness(String business) {
        Business = business;
    }
}
