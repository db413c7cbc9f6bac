/*
 * Sends requests to the backend with the xUtils HTTP client and turns each JSON reply into a
 * Message on the caller's Handler. Every public method builds RequestParams from a URL passed
 * through getUrl, which may swap in another host from a system property, and hands a
 * ResultCallback to x.http(). ResultCallback sets what and obj from the reply's Success, Message,
 * Data and Key fields. A post (isPost true) yields the server message and saved key; other
 * requests yield Data. Requests are asynchronous, so results arrive later through the Handler.
 */
package com.midalor.worker.http;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * 后台服务的网络请求
 * 服务端的应答：{"Success":true|false, "Message":"..", "Data":.., "Key":".."}
 * 结果以Message发给调用者的Handler：what为调用者的msgWhat，失败时为0，网络错误时为253、254、255
 */
public class HttpHelper {

    /**
     * 系统属性worker.backend（如http://127.0.0.1:8080）设置后，替换HttpCode中主机的协议和地址
     */
    private static final String PROPERTY_BACKEND = "worker.backend";

    /**
     * 按id获取一条数据，obj为数据的JSON
     */
    public static void httpGet(String model, String id, Handler handler, int msgWhat) {
        // Builds host/model/id, e.g. model "A" and id "7" give URL_HTTP_HOST + "/A/7".
        RequestParams params = new RequestParams(getUrl(HttpCode.URL_HTTP_HOST + "/" + model + "/" + id));
        x.http().get(params, new ResultCallback(handler, msgWhat, false));
    }

    /**
     * 分页获取列表，obj为列表的JSON
     */
    public static void httpList(String model, int pageIndex, String filter, Handler handler, int msgWhat) {
        RequestParams params = new RequestParams(getUrl(HttpCode.URL_HTTP_HOST + "/" + model));
        // Both values go in the query string; filter is sent as given.
        params.addQueryStringParameter("pageIndex", pageIndex);
        params.addQueryStringParameter("filter", filter);
        x.http().get(params, new ResultCallback(handler, msgWhat, false));
    }

    /**
     * 提交一条数据的操作，obj为服务端的提示，保存的主键在getData()的"key"中
     */
    public static void httpPost(String model, String operation, String json, Handler handler, int msgWhat) {
        RequestParams params = new RequestParams(getUrl(HttpCode.URL_HTTP_HOST + "/" + model + "/" + operation));
        // The JSON is sent as the raw request body rather than as form fields.
        params.setBodyContent(json);
        // isPost true makes the callback hand back Message and Key instead of Data.
        x.http().post(params, new ResultCallback(handler, msgWhat, true));
    }

    /**
     * 提交一组数据的操作
     */
    public static void postList(String model, String operation, String jsonArray, Handler handler, int msgWhat) {
        // The same request as httpPost: the array text becomes the body, and the callback treats
        // the reply as a post.
        httpPost(model, operation, jsonArray, handler, msgWhat);
    }

    /**
     * WebService的get请求，path如/ReportService.ashx
     */
    public static void httpGet(String path, Map<String, String> params, Handler handler, int msgWhat) {
        String host = HttpCode.URL_GET_HTTP_HOST;
        RequestParams requestParams = new RequestParams(getUrl(host.substring(0, host.length() - 1) + path));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        x.http().get(requestParams, new ResultCallback(handler, msgWhat, false));
    }

    /**
     * 上传文件，obj为文件的地址
     */
    public static void upLoadFiles(String url, Map<String, String> params, Map<String, File> files,
                                   Handler handler, int msgWhat) throws IOException {
        RequestParams requestParams = new RequestParams(getUrl(url));
        // Multipart puts the text fields and the files in one body; each File is added under its
        // map key.
        requestParams.setMultipart(true);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        // isPost false, so the reply's Data, the file address per the doc above, goes to obj.
        x.http().post(requestParams, new ResultCallback(handler, msgWhat, false));
    }

    /**
     * 按设置替换主机
     */
    private static String getUrl(String url) {
        // Read on every call, so setting the property affects the next request.
        String backend = System.getProperty(PROPERTY_BACKEND);
        if (backend == null || "".equals(backend)) {
            return url;
        }
        return backend + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /**
     * 把服务端的应答转给Handler
     */
    private static class ResultCallback implements Callback.CommonCallback<String> {
        private final Handler mHandler;
        private final int mMsgWhat;
        private final boolean mIsPost;

        ResultCallback(Handler handler, int msgWhat, boolean isPost) {
            mHandler = handler;
            mMsgWhat = msgWhat;
            mIsPost = isPost;
        }

        @Override
        public void onSuccess(String result) {
            // The message starts with the caller's msgWhat; only the failure paths below change
            // it.
            Message msg = mHandler.obtainMessage(mMsgWhat);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getBoolean throws if Success is missing or can't be read as a boolean, which
                // lands in the catch just like unparsable text.
                if (!jsonObject.getBoolean("Success")) {
                    msg.what = HttpCode.MSG_WHAT_BUSINESS_RESULT;
                    msg.obj = jsonObject.optString("Message");
                } else if (mIsPost) {
                    msg.obj = jsonObject.optString("Message");
                    // isNull is true for both a missing Key and a JSON null, so callers must allow
                    // for a null "key".
                    msg.getData().putString("key", jsonObject.isNull("Key") ? null : jsonObject.getString("Key"));
                } else {
                    // getString returns the text of Data, so an object or array arrives as its
                    // JSON text; a missing or null Data becomes "".
                    msg.obj = jsonObject.isNull("Data") ? "" : jsonObject.getString("Data");
                }
            } catch (JSONException e) {
                // Unparsable replies are reported like a business failure, with a fixed error text
                // in obj.
                msg.what = HttpCode.MSG_WHAT_BUSINESS_RESULT;
                msg.obj = HttpCode.MSG_DATA_RESOLVE_ERR;
            }
            // Posting through the Handler runs the caller's handling on the Handler's own thread.
            mHandler.sendMessage(msg);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            int what = HttpCode.MSG_WHAT_NETWORK_ERROR;
            if (ex instanceof SocketTimeoutException) {
                // 连接超时与读取超时的异常相同，以其信息区分
                String message = String.valueOf(ex.getMessage());
                what = message.contains("connect") ? HttpCode.MSG_WHAT_NETWORK_TIMEOUT_CONNECT
                        : HttpCode.MSG_WHAT_NETWORK_TIMEOUT_READ;
            }
            // Network errors carry only what, with no obj.
            mHandler.sendEmptyMessage(what);
        }

        /**
         * Cancelled requests send nothing, so the Handler gets no message for them.
         */
        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
