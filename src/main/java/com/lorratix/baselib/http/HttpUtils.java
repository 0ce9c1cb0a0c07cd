/*
 * Sends blocking HTTP requests with the client from HttpClientFactory and turns the JSON reply
 * into clazz with one shared Gson. get, post and update only build the request. execute sends it
 * and turns a non-2xx status, a missing body, an I/O error or a parse error into null. Android
 * rejects network calls on the main thread, so callers run these methods from a worker thread.
 */
package com.lorratix.baselib.http;

import com.google.gson.Gson;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking requests through the shared OkHttp client; the JSON reply is parsed into clazz.
 * Each returns null when the request or the parsing fails.
 */
public class HttpUtils {

    private static final Gson GSON = new Gson();

    public static <T> T get(String url, Class<T> clazz) {
        return execute(new Request.Builder().url(url).get().build(), clazz);
    }

    public static <T> T post(String url, Map<String, String> params, Class<T> clazz) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null value are left out, so {a=1, b=null} sends only a=1; a null
                // map sends an empty form.
                if (entry.getValue() != null) {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return execute(new Request.Builder().url(url).post(body.build()).build(), clazz);
    }

    /**
     * Uploads the files at paths as the multipart parts "file", with params as the other parts.
     */
    public static <T> T update(String url, List<String> paths, Class<T> clazz, Map<String, String> params) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Each path adds its own part named "file" with the file's name, so two paths give two
        // parts under the same field name; paths itself must not be null.
        for (String path : paths) {
            File file = new File(path);
            body.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        // Text fields follow the files and again skip null values.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    body.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
        }
        return execute(new Request.Builder().url(url).post(body.build()).build(), clazz);
    }

    private static <T> T execute(Request request, Class<T> clazz) {
        // try-with-resources closes the response on every path, including after the body has been
        // read.
        try (Response response = HttpClientFactory.createClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // string() reads the whole body into memory before Gson parses it.
            return GSON.fromJson(response.body().string(), clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
