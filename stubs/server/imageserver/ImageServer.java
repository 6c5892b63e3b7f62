// Stand-in for the app's image server, a small HTTP/1.1 server on a socket: it serves a library
// folder the way the app reads its answers.
// A category is a sub-folder with its .jpg images and an optional one-line "tags" file
// (comma-separated tags, URL-encoded as the app expects; the folder name when absent).
// today/1, today/2, ... are the day folders (the highest number is the newest); promo/ holds the
// promotion files. Run: java stubs/server/imageserver/ImageServer.java LIBRARY [PORT]
package imageserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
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
    ServerSocket socket;

    public ImageServer(File library) {
        this.library = library;
    }

    public static void main(String[] args) throws IOException {
        ImageServer server = new ImageServer(new File(args[0]));
        server.start(args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("Serving " + args[0] + " on 127.0.0.1:" + server.socket.getLocalPort());
    }

    public void start(int port) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        // Binds to the loopback address only, so unlike a reachable server it accepts connections
        // from this machine alone.
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "image-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request a connection; the whole answer goes out in one write, as a small server's does. */
    void serve(Socket client) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
            String[] requestLine = readLine(in).split(" ");
            // The body is sized only by Content-Length; unlike an HTTP/1.1 server, a chunked
            // request body is not decoded, so length stays 0 and that body is left unread.
            int length = 0;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            in.readFully(body);
            URI uri = URI.create(requestLine[1]);
            Answer answer = answer(requestLine[0], uri.getPath(), uri.getRawQuery(), new String(body, StandardCharsets.UTF_8));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Any status other than 200 gets the reason phrase Not Found; fileAnswer's 404 is the
            // only other status answer() produces. A request that throws, such as a bad request
            // line or Content-Length, gets no response at all: the stack trace is printed and the
            // connection is closed.
            out.write(("HTTP/1.1 " + answer.status + (answer.status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: "
                    + answer.type + "\r\nContent-Length: " + answer.body.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(answer.body);
            c.getOutputStream().write(out.toByteArray());
            c.getOutputStream().flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        // Each byte becomes one char, so header bytes above 127 are read as Latin-1 rather than as
        // UTF-8.
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    static class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Answer(String type, String text) {
            this(200, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    Answer answer(String method, String path, String query, String body) throws IOException {
        if (path.startsWith("/promo/")) {
            return fileAnswer(new File(new File(library, "promo"), path.substring("/promo/".length())));
        } else if (!path.startsWith("/android/")) {
            return fileAnswer(null);
        } else if (method.equals("POST")) {
            return receiveForm(body);
        } else if (path.equals("/android/index.php")) {
            String cat = query != null && query.startsWith("cat=") ? URLDecoder.decode(query.substring(4), "UTF-8") : null;
            return new Answer("text/xml", cat == null ? categoryIndex() : imageIndex(cat));
        } else {
            return fileAnswer(imageFor(path.substring("/android/".length())));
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

    Answer receiveForm(String body) throws IOException {
        int eq = body.indexOf('=');
        String key = eq < 0 ? "form" : URLDecoder.decode(body.substring(0, eq), "UTF-8");
        String text = URLDecoder.decode(body.substring(eq + 1), "UTF-8");
        synchronized (this) {
            try (FileWriter out = new FileWriter(new File(library, "received.txt"), StandardCharsets.UTF_8, true)) {
                out.write(key + ": " + text + "\n");
            }
        }
        return new Answer("text/plain", "OK\n");
    }

    static Answer fileAnswer(File file) throws IOException {
        if (file == null || !file.isFile()) {
            return new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        String type = file.getName().endsWith(".jpg") ? "image/jpeg"
                : file.getName().endsWith(".json") ? "application/json" : "text/html";
        return new Answer(200, type, Files.readAllBytes(file.toPath()));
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
