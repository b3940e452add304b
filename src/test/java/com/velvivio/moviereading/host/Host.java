package com.velvivio.moviereading.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velvivio.stubs.server.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;

/**
 * Runs the app the way its host would: the content server stand-in on this machine, Picasso's
 * provider, the main looper turned while background work finishes, and screens drawn to PNG.
 */
public final class Host {
    private static HttpServer contentServer;
    private static File contentServerData;

    private Host() {
    }

    /**
     * Starts the stand-in once per process on the loopback port that moviereading.api_url_site
     * names (set for every test run by the pom, so no run reaches the real server), serving a
     * copy of its data folder, as signups and purchases write to it.
     */
    public static synchronized String startContentServer() throws IOException {
        if (contentServer == null) {
            contentServerData = Files.createTempDirectory("server-data").toFile();
            FileUtils.copyDirectory(new File("stubs/server-data"), contentServerData);
            contentServer = ContentServer.start(contentServerData, URI.create(System.getProperty("moviereading.api_url_site")).getPort());
        }
        return System.getProperty("moviereading.api_url_site");
    }

    /**
     * The folder the started stand-in serves from; the MD5s it announces are those of the files
     * there at its start.
     */
    public static File contentServerData() {
        return contentServerData;
    }

    /**
     * Until the context is removed (removeAnswer), the stand-in answers the API call (such as
     * "message_list") with the handler; answer sends a status and a body.
     */
    public static HttpContext answerInstead(String call, HttpHandler handler) {
        return contentServer.createContext("/devices/api/" + call, handler);
    }

    public static HttpContext answerInstead(String call, int status, String body) {
        return answerInstead(call, exchange -> answer(exchange, status, body));
    }

    public static void answer(HttpExchange exchange, int status, String body) throws IOException {
        ContentServer.send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static void removeAnswer(HttpContext context) {
        contentServer.removeContext(context);
    }

    public static void setupPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Turns the main looper, moving the clock on by the real time passed since the last turn so
     * that delayed work on other loopers comes due, until the condition holds; false when the
     * time ran out.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
        long last = System.currentTimeMillis();
        long end = last + timeoutMillis;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * The texts of the visible text views below the view, in drawing order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    public static void savePng(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        }
    }
}
