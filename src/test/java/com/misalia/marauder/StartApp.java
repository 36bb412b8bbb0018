package com.misalia.marauder;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.misalia.marauder.activity.TracingActivity;
import com.misalia.marauder.http.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import tracker.TrackerServer;

/**
 * The start: runs the app in Robolectric, its host, with the server stand-in on this machine, opens
 * the tracing screen and saves a picture of it under target/. `mvn test -Dtest=StartApp`
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Points the app's two server hosts at the server stand-in on this machine; the URLs stay. */
    public static void pointAppAt(final int port) {
        OkHttpClient.Builder builder = HttpUtil.client.newBuilder();
        builder.interceptors().clear();
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (url.host().equals("tracker.example") || url.host().equals("www.tracker-server.example")) {
                request = request.newBuilder().url(url.newBuilder().host("127.0.0.1").port(port).build()).build();
            }
            return chain.proceed(request);
        });
        HttpUtil.client = builder.build();
    }

    @Test
    public void start() throws Exception {
        TrackerServer server = new TrackerServer(0);
        pointAppAt(server.getPort());
        View screen = Robolectric.buildActivity(TracingActivity.class).setup().get().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/tracing-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The tracing screen: " + png.getAbsolutePath());
        server.stop();
    }
}
