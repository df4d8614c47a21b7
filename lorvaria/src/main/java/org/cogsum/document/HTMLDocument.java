package org.cogsum.document;

import org.jsoup.Jsoup;

/** The text of an HTML page's body, split into sentences as a TXTDocument. */
public class HTMLDocument extends TXTDocument {

    public HTMLDocument(String html) {
        super(Jsoup.parse(html).body().text());
    }
}
