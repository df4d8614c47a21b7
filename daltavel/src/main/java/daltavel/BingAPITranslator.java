package daltavel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Client of the online Microsoft Translator service, its V2 HTTP interface. The system property
 * bing.translator.url names the service's address, and bing.translator.key the application id.
 */
public class BingAPITranslator {

    private final String serviceUrl = System.getProperty("bing.translator.url", "http://api.microsofttranslator.com/V2/Http.svc");
    private final String key = System.getProperty("bing.translator.key", "");

    private InputStream call(String method, String text, String parameters) throws IOException {
        return new URL(serviceUrl + "/" + method + "?appid=" + URLEncoder.encode(key, "UTF-8")
                + "&text=" + URLEncoder.encode(text, "UTF-8") + parameters).openStream();
    }

    /** The service answers the translation as an XML string. */
    public String translateToSwedish(String text) throws IOException {
        try (InputStream in = call("Translate", text, "&to=sv")) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement().getTextContent();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
    }

    /** WAV audio of the text spoken in the language. */
    public byte[] speak(String text, String lang) throws IOException {
        try (InputStream in = call("Speak", text, "&language=" + lang + "&format=audio%2Fwav")) {
            return in.readAllBytes();
        }
    }
}
