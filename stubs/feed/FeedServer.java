// Stand-in for the app's feed and media servers, which can't be had here: a JDK HttpServer on loopback
// serving a JSON data file, read for each feed answer. Arguments: port, data file, auth key.
package feed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
            String query = exchange.getRequestURI().getRawQuery();
            String email = param(new String(exchange.getRequestBody().readAllBytes(), UTF_8), "email");
            JsonArray answer = new JsonArray();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int status = 200;
            if (path.equals("/media")) {
                BufferedImage image = null;
                try {
                    image = ImageIO.read(new URL(param(query, "url")));
                } catch (IOException e) {
                    // answered as not found
                }
                int size = Math.round(64 * Float.parseFloat(param(query, "d")));
                BufferedImage thumb = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
                thumb.createGraphics().drawImage(image, 0, 0, size, size, null);
                ImageIO.write(thumb, "png", body);
                status = image == null ? 404 : 200;
            } else if (!authKey.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
            } else if (path.equals("/articles")) {
                for (JsonElement article : read(data, "articles")) {
                    if (article.getAsJsonObject().get("publishDate").getAsInt() >= Integer.parseInt(param(query, "date"))) {
                        answer.add(article);
                    }
                }
            } else if (path.equals("/recommendedApps")) {
                answer = read(data, "apps");
            } else if (email == null) {
                status = 400;
            } else {
                emails.add(new JsonPrimitive(email));
                answer = emails;
            }
            if (body.size() == 0) {
                body.writeBytes(("{\"data\":" + answer + "}").getBytes(UTF_8));
            }
            exchange.sendResponseHeaders(status, body.size());
            body.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        server.start();
    }

    private static JsonArray read(Path data, String name) throws IOException {
        return new JsonParser().parse(Files.readString(data)).getAsJsonObject().getAsJsonArray(name);
    }

    private static String param(String query, String name) {
        Matcher matcher = Pattern.compile("(^|&)" + name + "=([^&]+)").matcher(query == null ? "" : query);
        return matcher.find() ? URLDecoder.decode(matcher.group(2), UTF_8) : null;
    }
}
