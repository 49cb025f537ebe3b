package vps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the app's server, which can't be had: it answers, on 127.0.0.1 only, what the app
 * reads under public_html/android_ads/, computing every list from the files of a data folder.
 *
 *   java stubs/server/vps/VpsServer.java DATA_FOLDER PORT
 *
 * The data folder stands at public_html/android_ads/, and every file below it is served as itself.
 * The lists (success 1, ids counted from 1, files in name order):
 *   get_all_music.php         table_music: {id, link} for each audio file in sound/
 *   get_all_theme_love.php    table_theme_love: {id, icon, link} for each theme in LOVE_THEME/;
 *                             the icon of theme NAME is icon_NAME beside it
 *   get_all_effect_video.php  table_effect_video: {id, icon, link, lenght} for each .mp4 clip in
 *                             Effect_Video/; the icon of BASE.mp4 is BASE.png beside it, and lenght
 *                             is the clip's length in whole seconds, read from its mvhd box
 *   get_all_products.php      table_ads: {name, image, link} for each icon in image/icon/
 *   get_all_baner.php         table_baner: {name, baner, link} for each banner in image/baner/
 *                             name and link of an app are its file's name less the extension
 *                             (its package id)
 * Anything else answers 404; query parameters are ignored.
 */
public class VpsServer {

    static final String ROOT = "/public_html/android_ads/";

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(folder, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static void answer(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(ROOT)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = path.substring(ROOT.length());
        String list = list(folder, name);
        if (list != null) {
            send(exchange, 200, "application/json", list.getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, name);
        if (name.isEmpty() || !file.isFile()
                || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    static String list(File folder, String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        switch (name) {
            case "get_all_music.php":
                for (File f : files(new File(folder, "sound"))) {
                    if (f.getName().matches("(?i).*\\.(mp3|aac|mid|ogg|wav)")) {
                        rows.add(new String[]{"link", f.getName()});
                    }
                }
                return table("table_music", rows, true);
            case "get_all_theme_love.php":
                for (File f : files(new File(folder, "LOVE_THEME"))) {
                    if (!f.getName().startsWith("icon_")) {
                        rows.add(new String[]{"icon", "icon_" + f.getName(), "link", f.getName()});
                    }
                }
                return table("table_theme_love", rows, true);
            case "get_all_effect_video.php":
                for (File f : files(new File(folder, "Effect_Video"))) {
                    if (f.getName().endsWith(".mp4")) {
                        String base = f.getName().substring(0, f.getName().length() - 4);
                        rows.add(new String[]{"icon", base + ".png", "link", f.getName(), "lenght", "" + seconds(f)});
                    }
                }
                return table("table_effect_video", rows, true);
            case "get_all_products.php":
                return apps(new File(folder, "image/icon"), "table_ads", "image");
            case "get_all_baner.php":
                return apps(new File(folder, "image/baner"), "table_baner", "baner");
            default:
                return null;
        }
    }

    static String apps(File dir, String table, String key) {
        List<String[]> rows = new ArrayList<>();
        for (File f : files(dir)) {
            String id = f.getName().replaceFirst("\\.[^.]*$", "");
            rows.add(new String[]{"name", id, key, f.getName(), "link", id});
        }
        return table(table, rows, false);
    }

    static File[] files(File dir) {
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    static String table(String table, List<String[]> rows, boolean withId) {
        StringBuilder json = new StringBuilder("{\"success\":1,\"" + table + "\":[");
        for (int i = 0; i < rows.size(); i++) {
            json.append(i == 0 ? "{" : ",{");
            if (withId) {
                json.append("\"id\":\"").append(i + 1).append("\",");
            }
            String[] row = rows.get(i);
            for (int k = 0; k < row.length; k += 2) {
                json.append(k == 0 ? "" : ",").append(quote(row[k])).append(':');
                json.append(row[k].equals("lenght") ? row[k + 1] : quote(row[k + 1]));
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /**
     * The length of an MP4 file in whole seconds, from the duration and time scale of its moov/mvhd
     * box; 0 when it has none.
     */
    static long seconds(File mp4) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(mp4, "r")) {
            long pos = 0, end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, StandardCharsets.US_ASCII);
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (type.equals("moov")) {
                    end = pos + size;
                    pos += header;
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3);
                    if (version == 1) {
                        in.skipBytes(16);
                        long scale = in.readInt() & 0xffffffffL;
                        return in.readLong() / scale;
                    }
                    in.skipBytes(8);
                    long scale = in.readInt() & 0xffffffffL;
                    return (in.readInt() & 0xffffffffL) / scale;
                }
                if (size < header) {
                    return 0;
                }
                pos += size;
            }
            return 0;
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at http://127.0.0.1:" + args[1] + "/");
    }
}
