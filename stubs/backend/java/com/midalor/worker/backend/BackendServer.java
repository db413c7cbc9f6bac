/*
 * Stand-in for the app's backend (the DataService and the WebService .ashx host), which can't be had
 * here. A plain HTTP server on 127.0.0.1 that answers the calls HttpHelper makes, in the wire format
 * of the team contract, from the in-memory state of BackendData. It also stands in for the SMS
 * gateway (codes are printed and kept for getLastSmsCode) and for the upload service's file store.
 * Run alone: java ... com.midalor.worker.backend.BackendServer PORT [SEED_PATH]
 */
package com.midalor.worker.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** 上传文件的访问路径 */
    static final String UPLOAD_PATH = "/WebService/UpLoad/";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** 种子验收单图片用的 1x1 PNG */
    private static final byte[] SEED_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final BackendData mData;
    private final File mUploadDir;
    private final String mBaseUrl;
    private int mUploadCount = 0;

    private BackendServer(int port, File seed) throws IOException {
        if (seed == null) {
            seed = new File("stubs/backend/seed.json");
        }
        String seedText = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mData = new BackendData(BackendData.parseObject(seedText), mBaseUrl);
        mUploadDir = Files.createTempDirectory("worker-backend-upload").toFile();
        for (String name : mData.seedImageNames()) {
            Files.write(new File(mUploadDir, name).toPath(), SEED_PNG);
            Files.write(new File(mUploadDir, "YT" + name).toPath(), SEED_PNG);
        }
        mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * 启动替身服务器
     *
     * @param port 端口，0 为任一空闲端口
     * @param seed 种子数据文件，null 时为 stubs/backend/seed.json
     */
    public static BackendServer start(int port, File seed) {
        try {
            return new BackendServer(port, seed);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start: " + e.getMessage(), e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** 短信网关替身最近发给该手机号的验证码，没有时为 null */
    public String getLastSmsCode(String phone) {
        return mData.lastSmsCode(phone);
    }

    /** 服务器为该工单存下的签到记录（JSON 数组文本），没有该工单时为 null */
    public String getCheckIns(String workOrderId) {
        return mData.checkIns(workOrderId);
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 1) {
            System.err.println("usage: BackendServer PORT [SEED_PATH]");
            System.exit(2);
        }
        final BackendServer server = start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Backend stand-in listening on " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    // ************************************************************************************ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith(UPLOAD_PATH) && "GET".equals(method)) {
                serveFile(exchange, decode(path.substring(UPLOAD_PATH.length())));
                return;
            }
            BackendData.Answer answer;
            if (path.startsWith("/DataService/")) {
                String[] parts = path.substring("/DataService/".length()).split("/");
                String model = decode(parts[0]);
                if (parts.length == 1 && "GET".equals(method)) {
                    answer = mData.list(model, toInt(query.get("pageIndex")), query.get("filter"));
                } else if (parts.length == 2 && "GET".equals(method)) {
                    answer = mData.get(model, decode(parts[1]));
                } else if (parts.length == 2 && "POST".equals(method)) {
                    answer = mData.post(model, decode(parts[1]), new String(body, StandardCharsets.UTF_8));
                } else {
                    answer = new BackendData.Answer(false, "不支持的请求", null, null);
                }
            } else if (path.startsWith("/WebService/")) {
                String service = path.substring("/WebService/".length()).toLowerCase(Locale.ROOT);
                if ("uploadservice.ashx".equals(service) && "POST".equals(method)) {
                    answer = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                } else if ("securityservice.ashx".equals(service)) {
                    answer = mData.security(query);
                } else if ("reportservice.ashx".equals(service)) {
                    answer = mData.report(query);
                } else {
                    answer = new BackendData.Answer(false, "不支持的服务：" + service, null, null);
                }
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("Success", answer.success);
            envelope.addProperty("Message", answer.message == null ? "" : answer.message);
            envelope.add("Data", answer.data == null ? JsonNull.INSTANCE : answer.data);
            envelope.addProperty("Key", answer.key == null ? "" : answer.key);
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(mUploadDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) ? "image/jpeg" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    // ************************************************************************************ 上传

    /**
     * UpLoadService.ashx：multipart/form-data，字段 userid、ex、model、code、to 和一个文件（字段名即文件名）。
     * 保存文件并回答它在本服务器上的地址；to 为 1 时另存一份 "YT" 开头的原图。
     */
    private BackendData.Answer upload(String contentType, byte[] body) throws IOException {
        String boundary = null;
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = p.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            return new BackendData.Answer(false, "上传格式不正确", null, null);
        }
        Map<String, String> fields = new HashMap<String, String>();
        String fileName = null;
        byte[] fileBytes = null;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // 去掉分隔符前的 CRLF
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            if (filename != null) {
                fileName = filename;
                fileBytes = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, fileBytes, 0, fileBytes.length);
            } else if (name != null) {
                fields.put(name, new String(body, contentStart, contentEnd - contentStart, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        if (fileBytes == null) {
            return new BackendData.Answer(false, "没有上传文件", null, null);
        }
        String ext = "";
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0) {
            ext = fileName.substring(dot);
        } else if (fields.containsKey("ex") && !fields.get("ex").isEmpty()) {
            ext = fields.get("ex").startsWith(".") ? fields.get("ex") : "." + fields.get("ex");
        }
        String stored;
        synchronized (this) {
            mUploadCount++;
            stored = "up" + System.currentTimeMillis() + "_" + mUploadCount + ext.toLowerCase(Locale.ROOT);
        }
        Files.write(new File(mUploadDir, stored).toPath(), fileBytes);
        if ("1".equals(fields.get("to"))) {
            Files.write(new File(mUploadDir, "YT" + stored).toPath(), fileBytes);
        }
        String url = mBaseUrl + UPLOAD_PATH + stored;
        return new BackendData.Answer(true, "上传成功", new com.google.gson.JsonPrimitive(url), stored);
    }

    private static String headerParam(String headers, String param) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
                continue;
            }
            for (String piece : line.split(";")) {
                String p = piece.trim();
                if (p.startsWith(param + "=")) {
                    return p.substring(param.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ************************************************************************************ 工具

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<String, String>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decodeQuery(key), decodeQuery(value));
        }
        return params;
    }

    private static String decodeQuery(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** 路径段解码（'+' 保持原样） */
    private static String decode(String text) {
        return decodeQuery(text.replace("+", "%2B"));
    }

    private static int toInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
