/*
 * Maps one notification to a row of the xUtils table message_info and builds it from a JSONObject
 * through the shared Gson instance. The no-argument constructor fills every field with an empty
 * string or zero, matching the NOT NULL property each column declares.
 */
package com.midalor.worker.entity;

import com.google.gson.Gson;
import com.midalor.worker.http.HttpResolveUtility;

import org.json.JSONObject;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * @description: 消息实体
 */
@Table(name = "message_info")
public class MessageEntity {
    /**
     * NoticeId is the primary key with autoGen false, so its value must come from the data rather
     * than from the database. Two messages with the same NoticeId cannot be stored as separate
     * rows.
     */
    @Column(name = "_id", isId = true, autoGen = false, property="NOT NULL")
    private String NoticeId; // 通知的主键

    @Column(name = "title", property="NOT NULL")
    private String Title; // 标题

    @Column(name = "content", property="NOT NULL")
    private String Content; // 内容

    @Column(name = "time_create", property="NOT NULL")
    private String CreateTime; // 创建时间

    @Column(name = "code_mode", property="NOT NULL")
    private int ModelCode; // 模块

    @Column(name = "key_business", property="NOT NULL")
    private String BusinessKey; // 业务主键

    public MessageEntity() {
        NoticeId = "";
        Title = "";
        Content = "";
        CreateTime = "";
        ModelCode = 0;
        BusinessKey = "";
    }

    public String getNoticeId() {
        return NoticeId;
    }

    public void setNoticeId(String noticeId) {
        NoticeId = noticeId;
    }

    public int getModelCode() {
        return ModelCode;
    }

    public void setModelCode(int modelCode) {
        ModelCode = modelCode;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getBusinessKey() {
        return BusinessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.BusinessKey = businessKey;
    }

    /**
     * Returns null for a null argument. Otherwise the object is turned back into a string and
     * handed to Gson, so JSON keys reach fields under whatever naming the shared instance applies.
     */
    public static MessageEntity getObj(JSONObject jsonObj) {
        MessageEntity messageEntity = null;
        if (jsonObj != null) {
            Gson gson = HttpResolveUtility.getGsonInstance();
            messageEntity = gson.fromJson(jsonObj.toString(), MessageEntity.class);
        }
        return messageEntity;
    }
}
