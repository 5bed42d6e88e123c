// Stand-in for the game's dump server (the game's server is not rebuilt): it takes the Lua log
// that the app uploads at start, a multipart/form-data POST with one part named "file", saves that
// part's content under its file name in a folder and answers 200.
// Run: java stubs/DumpServer.java [port] [folder]   (by default 18765 and dumps)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DumpServer {

    private static final Pattern FILE_PART = Pattern.compile("name=\"file\"; filename=\"([^\"/\\\\]+)\"");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        Path folder = Paths.get(args.length > 1 ? args[1] : "dumps");
        Files.createDirectories(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> save(exchange, folder));
        server.start();
        System.out.println("dump server on http://localhost:" + port + "/dump, saving to " + folder);
    }

    private static void save(HttpExchange exchange, Path folder) throws IOException {
        int status = 400;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if ("POST".equals(exchange.getRequestMethod()) && type != null && type.contains("boundary=")) {
            String delimiter = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
            Matcher part = FILE_PART.matcher(body);
            int start = part.find() ? body.indexOf("\r\n\r\n", part.end()) : -1;
            int end = start < 0 ? -1 : body.indexOf(delimiter, start);
            if (end >= 0) {
                Path file = folder.resolve(part.group(1));
                Files.write(file, body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1));
                System.out.println("saved " + file + " (" + (end - start - 4) + " bytes)");
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
