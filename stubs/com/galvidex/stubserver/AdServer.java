// Stand-in for the ad library's own ad server, which cannot be had. Its connect answer points the
// waterfall, click, impression, latency and branded-message tracking URLs back at this server; the
// waterfall offers one house image ad whose picture (a PNG made here) it serves; every call is
// counted by the last part of its path ("connect", "waterfall", "image.png", "impression", ...) and
// its query kept. A test may set the waterfall served for a screen (or a type) with serve(), and,
// with document(), what it answers for an ad network's server (whose fixed host the app reaches
// here through the JVM's http proxy setting), e.g. an HTML creative or a VAST document. For the story
// video SDK (its fixed https hosts reached here through the JVM's https proxy setting) it serves a
// config naming this server as the story ad server, the supported-devices list (the models a test
// gives with storyModels()), a VAST answer and its video: a 2 s MP4 of a movie header and no frames.
package com.galvidex.stubserver;

import static com.galvidex.stubserver.StubServers.arr;
import static com.galvidex.stubserver.StubServers.o;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServer {

    private final String base;
    private final Map<String, List<String>> queries = new HashMap<>();
    private final Map<String, JSONArray> waterfalls = new HashMap<>();
    private final Map<String, String> documents = new HashMap<>();
    private final byte[] image = png(320, 50);
    private final byte[] video = mp4(1000, 2000);
    private int refreshTime = 60;
    private final List<String> storyModels = new ArrayList<>();

    AdServer(String base) {
        this.base = base;
    }

    /** How many requests reached the path ending in name, e.g. "impression" or "click". */
    public synchronized int count(String name) {
        return queries(name).size();
    }

    /** The raw queries of the requests that reached the path ending in name, oldest first. */
    public synchronized List<String> queries(String name) {
        List<String> list = queries.get(name);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** Serves these entries as the waterfall asked for with this screenName (or, without one, this type). */
    public synchronized void serve(String screenOrType, JSONArray entries) {
        waterfalls.put(screenOrType, entries);
    }

    /** The ad refresh time (in seconds) the connect answer gives. */
    public synchronized void refreshTime(int seconds) {
        refreshTime = seconds;
    }

    /** Adds device models to the story SDK's supported-devices list. */
    public synchronized void storyModels(String... models) {
        storyModels.addAll(Arrays.asList(models));
    }

    /** Answers the path ending in name with this text (a creative's html, a VAST document). */
    public synchronized void document(String name, String text) {
        documents.put(name, text);
    }

    void handle(HttpExchange exchange, byte[] body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String raw = exchange.getRequestURI().getRawQuery();
        JSONArray served;
        String document;
        int refresh;
        JSONArray models;
        synchronized (this) {
            models = new JSONArray(storyModels);
            refresh = refreshTime;
            queries.computeIfAbsent(name, k -> new ArrayList<>()).add(raw == null ? "" : raw);
            document = documents.get(name);
            Map<String, String> query = StubServers.query(raw);
            served = waterfalls.get(query.containsKey("screenName") ? query.get("screenName") : query.get("type"));
        }
        if (document != null) {
            StubServers.send(exchange, 200, "text/html", document.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (name.equals("image.png")) {
            StubServers.send(exchange, 200, "image/png", image);
            return;
        }
        if (name.equals("landing")) {
            StubServers.send(exchange, 200, "text/html", "<html><body>House ad</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (name.equals("story")) {
            String vast = "<VAST version=\"2.0\"><Ad id=\"story-1\"><InLine><AdSystem>stub</AdSystem><AdTitle>House story</AdTitle>"
                    + "<Impression>" + base + "/ad/impression?adId=story-1</Impression><Creatives><Creative><Linear>"
                    + "<Duration>00:00:02</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"300\""
                    + " width=\"320\" height=\"240\">" + base + "/ad/story.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>"
                    + "</InLine></Ad></VAST>";
            StubServers.send(exchange, 200, "text/xml", vast.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (name.equals("story.mp4")) {
            StubServers.send(exchange, 200, "video/mp4", video);
            return;
        }
        JSONObject answer;
        if (name.startsWith("story_config_")) {
            answer = o("version", "1", "adUrl", base + "/ad/story");
        } else if (name.startsWith("story_supported_devices_")) {
            answer = o("version", "1", "models", models);
        } else if (name.equals("connect")) {
            answer = o("result", o("url", base + "/ad/waterfall", "clickURL", base + "/ad/click",
                    "impressionURL", base + "/ad/impression", "latencyReportURL", base + "/ad/latency",
                    "bsmURL", base + "/ad/bsm", "target", "src=stub", "clientIP", "127.0.0.1",
                    "adRefreshTime", refresh, "adFsTimeout", 5, "supportedNetworks", "inline"));
        } else if (name.equals("waterfall") && served != null) {
            answer = o("result", served);
        } else if (name.equals("waterfall")) {
            String type = StubServers.query(exchange.getRequestURI().getRawQuery()).get("type");
            answer = o("result", arr(o("adId", "house-" + type, "src", "inline", "type", type, "trackid", "house",
                    "linkurl", base + "/ad/landing", "imgurl", base + "/ad/image.png", "minDisplayTime", 30, "timeout", 10)));
        } else {
            answer = o("success", true);
        }
        StubServers.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    // An RGB picture with a horizontal gradient, as a PNG (signature, IHDR, IDAT, IEND).
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            rows.write(0);
            for (int x = 0; x < width; x++) {
                rows.write(0x20);
                rows.write(0x60 + x * 0x9f / width);
                rows.write(0xe0);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
            rows.writeTo(deflater);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    // An MP4 (ISO base media) file: its type box and a movie box holding only the movie header.
    private static byte[] mp4(int timescale, int duration) {
        ByteBuffer header = ByteBuffer.allocate(108).putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII))
                .putInt(0).putInt(0).putInt(0).putInt(timescale).putInt(duration).putInt(0x10000).putShort((short) 0x100)
                .put(new byte[10]).putInt(0x10000).putInt(0).putInt(0).putInt(0).putInt(0x10000).putInt(0).putInt(0).putInt(0)
                .putInt(0x40000000).put(new byte[24]).putInt(1);
        return ByteBuffer.allocate(20 + 8 + 108).putInt(20).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isom".getBytes(StandardCharsets.US_ASCII)).putInt(116).put("moov".getBytes(StandardCharsets.US_ASCII))
                .put(header.array()).array();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(name, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
