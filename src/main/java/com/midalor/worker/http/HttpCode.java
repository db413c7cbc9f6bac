/*
 * Constants shared by network code: service base addresses, handler paths, a parse-error message,
 * and codes for business results and network failures.
 */
package com.midalor.worker.http;

public interface HttpCode {
    String URL_HTTP_HOST = "https://m.service-host.example/DataService";

    String URL_GET_HTTP_HOST = "https://service.service-host.example/WebService/";

    String URL_GET_HTTP_ADDRESS_CHECK_SECURITY = "/SecurityService.ashx";
    String URL_GET_HTTP_ADDRESS_ORDER_AMOUNT = "/ReportService.ashx";
    String URL_GET_HTTP_ADDRESS_UPLOAD_PICTURE = "/UpLoadService.ashx";

    /**
     * No slash is added here because the base already ends with one, while the paths above start
     * with one.
     */
    String URL_HTTP_UPLOAD = URL_GET_HTTP_HOST + "UpLoadService.ashx";

    String MSG_DATA_RESOLVE_ERR = "数据解析错误！";

    int MSG_WHAT_BUSINESS_RESULT = 0;

    int MSG_WHAT_NETWORK_TIMEOUT_CONNECT = 255;

    int MSG_WHAT_NETWORK_TIMEOUT_READ = 254;

    int MSG_WHAT_NETWORK_ERROR = 253;
}
