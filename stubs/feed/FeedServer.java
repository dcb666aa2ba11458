// Stand-in for the app's feed server and media server, which can't be had here: a JDK HttpServer on
// loopback. Articles and recommended apps come from a JSON data file, read again on each request.
// Arguments: port (8731), data file (stubs/feed.json), auth key (the app's auth_key setting).
package feed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FeedServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8731;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/feed.json");
        String authKey = args.length > 2 ? args[2] : "local-feed-key";
        JsonArray emails = new JsonArray();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String email = parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8)).get("email");
            JsonObject feed = new JsonParser().parse(Files.readString(data)).getAsJsonObject();
            JsonArray answer = new JsonArray();
            int status = 200;
            if (!authKey.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
            } else if (path.equals("/articles")) {
                for (JsonElement article : feed.getAsJsonArray("articles")) {
                    if (article.getAsJsonObject().get("publishDate").getAsInt() >= Integer.parseInt(query.get("date"))) {
                        answer.add(article);
                    }
                }
            } else if (path.equals("/recommendedApps")) {
                answer = feed.getAsJsonArray("apps");
            } else if (email == null || email.isEmpty()) {
                status = 400;
            } else {
                emails.add(new JsonPrimitive(email));
                answer = emails;
            }
            JsonObject body = new JsonObject();
            body.add("data", answer);
            send(exchange, status, body.toString().getBytes(UTF_8));
        });
        server.createContext("/media", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            try {
                BufferedImage image = ImageIO.read(new URL(query.get("url")));
                int size = Math.round(64 * Float.parseFloat(query.get("d")));
                BufferedImage thumb = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
                thumb.createGraphics().drawImage(image, 0, 0, size, size, null);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(thumb, "png", png);
                send(exchange, image == null ? 404 : 200, png.toByteArray());
            } catch (IOException e) {
                send(exchange, 404, "no image".getBytes(UTF_8));
            }
        });
        server.start();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            values.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
