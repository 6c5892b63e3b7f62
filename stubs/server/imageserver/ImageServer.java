// Stand-in for the app's image server: serves a library folder the way the app reads its answers.
// A category is a sub-folder with its .jpg images and an optional one-line "tags" file
// (comma-separated tags, URL-encoded as the app expects; the folder name when absent).
// today/1, today/2, ... are the day folders (the highest number is the newest); promo/ holds the
// promotion files. Run: java stubs/server/imageserver/ImageServer.java LIBRARY [PORT]
package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ImageServer {
    final File library;
    HttpServer server;

    public ImageServer(File library) {
        this.library = library;
    }

    public static void main(String[] args) throws IOException {
        ImageServer server = new ImageServer(new File(args[0]));
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("Serving " + args[0] + " on 127.0.0.1:" + server.server.getAddress().getPort());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            String query = exchange.getRequestURI().getRawQuery();
            if (path.startsWith("/promo/")) {
                sendFile(exchange, new File(new File(library, "promo"), path.substring("/promo/".length())));
            } else if (!path.startsWith("/android/")) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (exchange.getRequestMethod().equals("POST")) {
                receiveForm(exchange);
            } else if (path.equals("/android/index.php")) {
                String cat = query != null && query.startsWith("cat=") ? URLDecoder.decode(query.substring(4), "UTF-8") : null;
                String xml = cat == null ? categoryIndex() : imageIndex(cat);
                send(exchange, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
            } else {
                sendFile(exchange, imageFor(path.substring("/android/".length())));
            }
        } finally {
            exchange.close();
        }
    }

    List<File> categories() {
        List<File> result = new ArrayList<File>();
        File[] dirs = library.listFiles(File::isDirectory);
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File dir : dirs) {
                if (!dir.getName().equals("today") && !dir.getName().equals("promo")) {
                    result.add(dir);
                }
            }
        }
        return result;
    }

    List<File> days() {
        List<File> result = new ArrayList<File>();
        for (int n = 1; new File(library, "today/" + n).isDirectory(); n++) {
            result.add(new File(library, "today/" + n));
        }
        return result;
    }

    static File[] images(File dir) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    String tags(File category) throws IOException {
        File tags = new File(category, "tags");
        return tags.exists() ? new String(Files.readAllBytes(tags.toPath()), StandardCharsets.UTF_8).trim() : category.getName();
    }

    String categoryIndex() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<urls>\n");
        for (File category : categories()) {
            xml.append(entry(encode(category.getName()), tags(category), images(category).length));
        }
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        xml.append(entry("Today (" + today + ")", "1.Today's%20wallpapers", days().size()));
        return xml.append("</urls>\n").toString();
    }

    static String entry(String src, String tags, int count) {
        return "<url src=\"" + escape(src) + "\" tags=\"" + escape(tags) + "\" count=\"" + count + "\"/>\n";
    }

    String imageIndex(String cat) {
        File dir = cat.startsWith("today-") ? new File(library, "today/" + cat.substring(6)) : new File(library, cat);
        String prefix = cat.startsWith("today-") ? "today/" + cat.substring(6) : encode(cat);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<urls>\n");
        for (File image : images(dir)) {
            xml.append("<url src=\"").append(escape(prefix + "/" + encode(image.getName()))).append("\"/>\n");
        }
        return xml.append("</urls>\n").toString();
    }

    /** The file for a path under /android/, with a leading size folder such as 480x800/ or small2/ dropped. */
    File imageFor(String path) throws IOException {
        String[] parts = path.split("/", 2);
        if (parts.length == 2 && parts[0].matches("\\d+x\\d+|small\\d*")) {
            path = parts[1];
        }
        if (path.startsWith("supercategorii/") && path.endsWith(".jpg")) {
            String tag = path.substring("supercategorii/".length(), path.length() - 4);
            if (tag.equals(URLDecoder.decode("1.Today's%20wallpapers", "UTF-8"))) {
                List<File> days = days();
                return days.isEmpty() ? null : first(days.get(days.size() - 1));
            }
            for (File category : categories()) {
                for (String t : tags(category).split(",")) {
                    if (URLDecoder.decode(t, "UTF-8").equals(tag)) {
                        return first(category);
                    }
                }
            }
            return null;
        }
        if (path.endsWith("/icon.jpg")) {
            return first(new File(library, path.substring(0, path.length() - "/icon.jpg".length())));
        }
        return new File(library, path);
    }

    static File first(File dir) {
        File[] images = images(dir);
        return images.length == 0 ? null : images[0];
    }

    void receiveForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int eq = body.indexOf('=');
        String key = eq < 0 ? "form" : URLDecoder.decode(body.substring(0, eq), "UTF-8");
        String text = URLDecoder.decode(body.substring(eq + 1), "UTF-8");
        synchronized (this) {
            try (FileWriter out = new FileWriter(new File(library, "received.txt"), StandardCharsets.UTF_8, true)) {
                out.write(key + ": " + text + "\n");
            }
        }
        send(exchange, 200, "text/plain", "OK\n".getBytes(StandardCharsets.UTF_8));
    }

    void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = file.getName().endsWith(".jpg") ? "image/jpeg"
                    : file.getName().endsWith(".json") ? "application/json" : "text/html";
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String escape(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
