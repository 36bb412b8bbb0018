/*
 * Posts a text body on a new background thread through one static OkHttp client and passes
 * successful responses to parseResponseBody, which is empty here. makeRequest wraps the content as
 * a UTF-8 text/html body and calls httpPost. The url field must be set before that call, because
 * the worker thread reads it when it runs.
 */
package com.misalia.marauder.http;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {

    public static OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    protected Response responce = null;
    private RequestBody requestBody = null;
    public String url = null;


    private void httpPost() {

        responce = null;

        // makeRequest returns at once, before any response arrives, and any exception in the
        // worker is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Request request = new Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .build();

                    responce = client.newCall(request).execute();
                    // parseResponseBody runs only for 2xx codes and before close, so the body can
                    // still be read.
                    if (responce.isSuccessful()) {

                        parseResponseBody();

                    }
                    responce.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }


    public void makeRequest(String content) {

        requestBody = null;
        requestBody = RequestBody.create(
                MediaType.parse("text/html; charset=utf-8"), content);
        httpPost();

    }


    public void parseResponseBody() {

    }

}
