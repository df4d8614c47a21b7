/*
 * Runs the web application from target/daltavel in an embedded Jetty server on a loopback port and
 * posts raw bodies to its servlets over HTTP. Before any test, a TranslatorService HTTP server is
 * started and the bing.translator.url system property is pointed at it. The static fields are set
 * once in start, shared by every test and shut down in stop. Tests check status codes, the JSON of
 * SummarizerAnnotator, the WAV bytes of SpeakerServlet and the HTML of TranslatorServlet.
 */
package daltavel;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import stubs.TranslatorService;

/** The exploded war as web.xml joins it, served on loopback, with the translator stand-in behind it. */
class WebAppTest {

    /**
     * Set in start and stopped in stop; its real port is read back from its address.
     */
    static HttpServer translator;
    static Server server;
    static String base;

    @BeforeAll
    static void start() throws Exception {
        translator = TranslatorService.start(0);
        // Must come before server.start(), because BingAPITranslator reads bing.translator.url in
        // a field initializer, so an instance built during startup would otherwise keep the
        // default address.
        System.setProperty("bing.translator.url", "http://127.0.0.1:" + translator.getAddress().getPort() + "/V2/Http.svc");
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        WebAppContext app = new WebAppContext("target/daltavel", "/");
        // Classes are looked up in the test classpath before WEB-INF/lib.
        app.setParentLoaderPriority(true);
        server.setHandler(app);
        server.start();
        // The chosen port is known only after start, so it is read from the first connector.
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        translator.stop(0);
    }

    /**
     * A new client is made per call, and the body comes back as bytes whatever the status, so
     * callers must check the status themselves.
     */
    static HttpResponse<byte[]> post(String path, String type, byte[] body) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", type)
                .POST(BodyPublishers.ofByteArray(body)).build(), BodyHandlers.ofByteArray());
    }

    /**
     * The query is appended after "?"; a status other than 200 fails the test before any parsing.
     */
    static JsonObject summary(String query, String type, byte[] body) throws Exception {
        HttpResponse<byte[]> response = post("SummarizerAnnotator?" + query, type, body);
        assertEquals(200, response.statusCode());
        return JsonParser.parseString(new String(response.body(), UTF_8)).getAsJsonObject();
    }

    @Test
    void summarizesSwedishTextWithoutItsStopWords() throws Exception {
        byte[] text = Files.readAllBytes(Path.of("target/daltavel/WEB-INF/sv-space.txt"));
        JsonObject json = summary("source=string", "text/plain; charset=UTF-8", text);
        assertEquals("Skogen täcker mer än halva landet och ger virke, papper och arbete åt många människor.",
                json.getAsJsonArray("sentences").get(1).getAsString());
        // Distinct indices are counted, so a repeated index in rankOrdering would lower the count
        // below 17.
        assertEquals(17, json.getAsJsonArray("rankOrdering").asList().stream().distinct().count());
        // The JSON form quotes each keyword, so contains("\"och\"") matches only a whole keyword
        // and not "och" inside a longer word.
        String keywords = json.get("keywords").toString();
        assertEquals(20, json.getAsJsonArray("keywords").size());
        assertFalse(keywords.contains("\"och\"") || keywords.contains("\"är\""));
    }

    @Test
    void summarizesAnHtmlString() throws Exception {
        String html = "<h1>Weather report.</h1><p>The weather today is sunny. Tomorrow the weather turns cold.</p>";
        // Both requests must give the same result: the HTML sent as a string with format=html, and
        // as raw bytes with a text/html type.
        for (String query : new String[] {"source=string&format=html", "source=bin"}) {
            JsonObject json = summary(query, "text/html; charset=UTF-8", html.getBytes(UTF_8));
            // The heading ends with a period, so it comes back as a sentence of its own, ahead of
            // the two paragraph sentences.
            assertEquals("[\"Weather report.\",\"The weather today is sunny.\",\"Tomorrow the weather turns cold.\"]",
                    json.get("sentences").toString());
            assertEquals("weather", json.getAsJsonArray("keywords").get(0).getAsString());
        }
    }

    @Test
    void annotatesAnUploadedPdfWithTheSummaryUnlessAskedNotTo() throws Exception {
        byte[] pdf = getClass().getResourceAsStream("/example.pdf").readAllBytes();
        // The test expects five notes, half of the 9 sentences rounded up, as the assertion
        // message says.
        JsonObject json = summary("source=bin&level=50", "application/pdf", pdf);
        JsonArray bytes = json.getAsJsonArray("pdf");
        // The bytes arrive as a JSON array of numbers with a separate "length", and each number is
        // narrowed to a byte.
        byte[] annotated = new byte[json.get("length").getAsInt()];
        for (int i = 0; i < bytes.size(); i++) {
            annotated[i] = bytes.get(i).getAsByte();
        }
        Set<String> notes = new HashSet<String>();
        try (PDDocument saved = Loader.loadPDF(annotated)) {
            saved.getPage(0).getAnnotations().forEach(note -> notes.add(note.getContents()));
        }
        Set<String> best = new HashSet<String>();
        // The sets are compared, so the order of the notes on the page does not matter, only which
        // sentences were chosen.
        for (JsonElement index : json.getAsJsonArray("rankOrdering").asList().subList(0, 5)) {
            best.add(json.getAsJsonArray("sentences").get(index.getAsInt()).getAsString());
        }
        assertEquals(best, notes, "level 50 of 9 sentences");

        // The same upload with annotate=false must give the same sentences and no "pdf" field.
        JsonObject plain = summary("source=bin&annotate=false", "application/pdf", pdf);
        assertEquals(json.get("sentences"), plain.get("sentences"));
        assertFalse(plain.has("pdf"));
    }

    @Test
    void refusesToFetchALoopbackUrl() throws Exception {
        // The body is this application's own base address, sent with source=url.
        assertEquals(500, post("SummarizerAnnotator?source=url", "text/plain", base.getBytes(UTF_8)).statusCode());
    }

    @Test
    void speaksATextThroughTheService() throws Exception {
        HttpResponse<byte[]> response = post("SpeakerServlet", "text/plain; charset=UTF-8",
                "Det här är en mening på svenska om vädret i Stockholm.".getBytes(UTF_8));
        assertEquals(200, response.statusCode());
        // A WAV file begins with the ASCII tag "RIFF".
        assertEquals("RIFF", new String(response.body(), 0, 4, UTF_8));
    }

    @Test
    void translatesLineByLine() throws Exception {
        // Å is a single byte in ISO-8859-1, so the reply shows Å only if the body was decoded by
        // the declared charset and the reply was written in UTF-8.
        HttpResponse<byte[]> response = post("TranslatorServlet", "text/plain; charset=ISO-8859-1",
                "Good morning, Åsa.\nHow are you?".getBytes(ISO_8859_1));
        // Each input line becomes a p element followed by a newline; only the first line is
        // expected with the "[sv] " prefix.
        assertEquals("<p>[sv] Good morning, Åsa.</p>\n<p>How are you?</p>\n", new String(response.body(), UTF_8));
    }
}
