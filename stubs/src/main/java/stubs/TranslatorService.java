// Stand-in for the online Microsoft Translator service (V2 HTTP interface), which can't be reached here.
// Speak answers espeak-ng's WAV; Translate (no machine translation is served here) answers the text it
// was given, marked with the language asked for.
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TranslatorService {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Translator stand-in at http://localhost:" + server.getAddress().getPort() + "/V2/Http.svc");
    }

    /** Serves on this machine's loopback; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Requests are served without checking an appid or Authorization header, whereas the real
        // service turns away calls that lack valid credentials.
        server.createContext("/V2/Http.svc/Translate", exchange -> {
            Map<String, String> query = query(exchange);
            String text = ("[" + query.get("to") + "] " + query.get("text"))
                    .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            answer(exchange, 200, "application/xml; charset=utf-8",
                    ("<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">" + text + "</string>").getBytes(UTF_8));
        });
        server.createContext("/V2/Http.svc/Speak", exchange -> {
            Map<String, String> query = query(exchange);
            Path wav = Files.createTempFile("speak", ".wav");
            try {
                // Any format parameter is ignored, so the answer is always WAV, while the real
                // Speak call can also return MP3 when asked.
                Process espeak = new ProcessBuilder("espeak-ng", "-v", query.get("language"), "-w", wav.toString(), "--stdin")
                        .redirectErrorStream(true).start();
                espeak.getOutputStream().write(query.get("text").getBytes(UTF_8));
                espeak.getOutputStream().close();
                byte[] output = espeak.getInputStream().readAllBytes();
                if (espeak.waitFor() == 0) {
                    answer(exchange, 200, "audio/wav", Files.readAllBytes(wav));
                } else {
                    answer(exchange, 400, "text/plain; charset=utf-8", output);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                Files.delete(wav);
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
