package org.cogsum.document;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class TXTDocumentTest {

    @Test
    void splitsWhereEndPunctuationAndSpaceMeetAnUppercaseLetterOrDigit() {
        TXTDocument doc = new TXTDocument("Hej där! Åsa kom hem, t.ex. i går. 3 katter sov: Alla var trötta.\nSlut");
        assertArrayEquals(new String[] {"Hej där!", "Åsa kom hem, t.ex. i går.", "3 katter sov:", "Alla var trötta.", "Slut"},
                doc.getSentences());
    }

    @Test
    void splitsTheBodyTextOfAPageGivenOrFetched() throws IOException {
        String html = "<html><head><title>Titel</title></head><body><p>Första meningen.</p><p>Andra <b>meningen</b>?</p></body></html>";
        String[] sentences = {"Första meningen.", "Andra meningen?"};
        assertArrayEquals(sentences, new HTMLDocument(html).getSentences());

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(html.getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
            assertArrayEquals(sentences, HTMLDocument.fromURL(url).getSentences());
        } finally {
            server.stop(0);
        }
    }
}
