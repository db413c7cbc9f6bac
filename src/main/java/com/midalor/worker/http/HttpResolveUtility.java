/*
 * Static helpers that turn server JSON text into app objects. Order, search and message lists are
 * parsed with org.json and each entity's getObj. Bill data is parsed with Gson into BillEntity,
 * and a receiving report becomes a Bundle keyed by operation code. On failure, some helpers return
 * null, some return a partly filled list, and resolveOrderInfoList returns an empty list.
 */
package com.midalor.worker.http;

import android.os.Bundle;

import com.google.gson.Gson;
import com.midalor.worker.entity.BillEntity;
import com.midalor.worker.entity.FileJsonEntity;
import com.midalor.worker.entity.MessageEntity;
import com.midalor.worker.entity.NodeJsonEntity;
import com.midalor.worker.entity.OrderInfoEntity;
import com.midalor.worker.entity.SearchOrderInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResolveUtility {
	/**
	 * Creates a new Gson on every call instead of sharing one.
	 */
	public static Gson getGsonInstance() {
		return new Gson();
	}
	/**
	 * Any JSONException discards the bundle and returns null, including a missing operations or
	 * resources array. The two ID strings default to empty and Statue to 0 when absent.
	 */
	public static Bundle resolveCertificationData(String strData){
		Bundle bundle = new Bundle();
		try{
			JSONObject jsonRoot = new JSONObject(strData);
			// 服务器给的 ReceivingReportID
			String receivingReportID = jsonRoot.optString("ReceivingReportID");
			bundle.putString("receivingReportID", receivingReportID);
			// 服务器给的 WorkOrderID
			String workOrderID =jsonRoot.optString("WorkOrderID");
			bundle.putString("workOrderID", workOrderID);
			// 收货单状态
			int statue =jsonRoot.optInt("Statue");
			bundle.putInt("statue", statue);
			// 返回的操作集合
			JSONArray jsonArr = jsonRoot.getJSONArray("WorkReceivingReportOperations");
			String strJson;
			NodeJsonEntity entity;
			for(int i=0;i<jsonArr.length();i++){
				// Each element is passed on as its JSON text.
				strJson = jsonArr.getString(i);
				entity = NodeJsonEntity.getObj(strJson);
				// Each operation is stored under its own code, so if two operations share a code
				// only the later one remains.
				bundle.putParcelable(entity.getCode(), entity);
			}
			// 资源文件集合
			JSONArray resources = jsonRoot.getJSONArray("WorkReceivingReportResources");
			FileJsonEntity fileJsonEntity;
			ArrayList<FileJsonEntity> listFile = new ArrayList<>();
			for(int i=0;i<resources.length();i++){
				fileJsonEntity = FileJsonEntity.getObj(resources.getString(i));
				listFile.add(fileJsonEntity);
			}
			bundle.putParcelableArrayList("resource", listFile);

		}catch(JSONException e){
			e.printStackTrace();
			bundle = null;
		}
		return bundle;
	}
	public static List<SearchOrderInfoEntity> resolveSearchOrderInfoList(String strList) {
		List<SearchOrderInfoEntity> list = null;
		// Null or empty input returns null. If parsing fails after the array is read, the entries
		// added so far are returned; for example, [{...}, 5] gives a one-item list.
		if (strList != null && !"".equals(strList)) {
			try {
				JSONArray jsonList = new JSONArray(strList);
				list = new ArrayList<>();
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject jsonObj = jsonList.getJSONObject(i);
					list.add(SearchOrderInfoEntity.getObj(jsonObj));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public static List<MessageEntity> resolveMessageEntityList(String strList) {
		List<MessageEntity> list = null;
		if (strList != null && !"".equals(strList)) {
			try {
				JSONArray jsonList = new JSONArray(strList);
				list = new ArrayList<>();
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject jsonObj = jsonList.getJSONObject(i);
					list.add(MessageEntity.getObj(jsonObj));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	public static  List<String> resolveParentDate(String json){
		Gson gson = new Gson();
		// The dates come out in the order of CommissionTotalList, with duplicates kept, unlike the
		// unordered map from resolveBillInfo.
		BillEntity billEntity = gson.fromJson(json,BillEntity.class);
		List<BillEntity.CommissionTotalList> lists = billEntity.getCommissionTotalList();
		List<String> dates = new ArrayList<>();
		for(BillEntity.CommissionTotalList commissionHistoryList:lists) {
			String s = commissionHistoryList.getDate();
			dates.add(s);
		}
		return dates;
	}
	public static  Map<String,List<BillEntity.CommissionTotalList.BillInfo>> resolveBillInfo(String json){
		Gson gson = new Gson();
		BillEntity billEntity = gson.fromJson(json,BillEntity.class);
		List<BillEntity.CommissionTotalList> lists = billEntity.getCommissionTotalList();
		Map<String,List<BillEntity.CommissionTotalList.BillInfo>> map = new HashMap<>();
		for(BillEntity.CommissionTotalList commissionHistoryList:lists){
			// A repeated date overwrites the earlier entry, so only the last group's bills are
			// kept.
			map.put(commissionHistoryList.getDate(),commissionHistoryList.getList());
		}
		return map;
	}
	public static List<OrderInfoEntity> resolveOrderInfoList(String data,String strListNodeKey) {
		// Never returns null. A missing or non-numeric PageCount, a PageCount of 0 or less, or bad
		// JSON all leave the list empty; a failure partway through the loop keeps the entries
		// already added.
		List<OrderInfoEntity> list = new ArrayList<>();
		try {
			JSONObject jsonRoot = new JSONObject(data);
			int intCount = jsonRoot.getInt("PageCount");
			if (intCount > 0) {
				// strListNodeKey names the node that holds the array; its text is read as a string
				// and then parsed again.
				String strList = jsonRoot.getString(strListNodeKey);
				if (strList != null && !"".equals(strList)) {
					JSONArray jsonList = new JSONArray(strList);
					for (int i = 0; i < jsonList.length(); i++) {
						JSONObject jsonObj = jsonList.getJSONObject(i);
						list.add(OrderInfoEntity.getObj(jsonObj));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
