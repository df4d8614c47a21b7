/*
 * Summarizes posted documents over HTTP. init reads a language-to-space properties file and
 * builds, for each language code, a text Summarizer and a PDFSummarizer that share one Settings
 * object. doPost gets the document from a fetched URL, from the body as a string, or from the body
 * as a raw file. It picks the summarizer for the language detected in the text, falling back to
 * "en", and answers with JSON holding the sentences, their rank order and keywords. For PDFs,
 * processPDFFile can also annotate the summary sentences in the file and add the saved PDF bytes
 * to the JSON, and every outbound fetch goes through checkedConnection, which checks each URL and
 * redirect target.
 */
package daltavel;

import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.cogsum.document.HTMLDocument;
import org.cogsum.document.IDocument;
import org.cogsum.document.PDFDocument;
import org.cogsum.document.RankedDocument;
import org.cogsum.document.TXTDocument;
import org.cogsum.summarizer.CogSum;
import org.cogsum.summarizer.PDFSummarizer;
import org.cogsum.summarizer.Settings;
import org.cogsum.summarizer.Summarizer;
import org.jsoup.Jsoup;
import org.pdfclown.bytes.Buffer;
import org.pdfclown.files.File;
import org.pdfclown.files.SerializationModeEnum;

public class SummarizerAnnotator extends HttpServlet {

    /**
     * Shared by all requests and built once in initSummarizers from the WEB-INF/profiles
     * directory.
     */
    private LanguageDetector langDetector;

    // the summarizers to be used (identified by language)
    private ConcurrentHashMap<String, Summarizer> summarizers = new ConcurrentHashMap<String, Summarizer>();
    /**
     * Keyed, like summarizers, by the language code the detector returns; the PDF branches of
     * doPost and processPDFFile read from this map.
     */
    private ConcurrentHashMap<String, PDFSummarizer> pdfSummarizers = new ConcurrentHashMap<String, PDFSummarizer>();
    
    /**
     * On a read failure the error is logged and an empty Properties is returned, so later
     * getProperty calls give null and entrySet is empty.
     */
    private Properties loadProperties(String path){
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(path)) {
            prop.load(in);
        } catch (IOException ex) {
            Logger.getLogger(SummarizerAnnotator.class.getName()).log(Level.SEVERE, null, ex);
        }
        return prop;
    }
    
    private static URL checkedURL(String spec) throws IOException {
        URL u = new URL(spec);
        String protocol = u.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new IOException("URL protocol not supported: " + protocol);
        }
        for (InetAddress a : InetAddress.getAllByName(u.getHost())) {
            if (a.isLoopbackAddress() || a.isAnyLocalAddress() || a.isLinkLocalAddress()
                    || a.isSiteLocalAddress() || a.isMulticastAddress()) {
                throw new IOException("URL host not allowed: " + u.getHost());
            }
        }
        return u;
    }

    /** A connection to the checked URL, following each redirect only to a checked URL. */
    private static HttpURLConnection checkedConnection(String spec) throws IOException {
        // Follows at most 20 redirects, and each hop runs checkedURL on its target, so a redirect
        // to a refused host fails with an IOException before that host is requested.
        for (int hops = 0; hops < 20; hops++) {
            URL u = checkedURL(spec);
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            // Automatic redirect following is turned off so that every Location is checked here
            // before it is requested.
            c.setInstanceFollowRedirects(false);
            // getResponseCode sends the request. Only a 3xx status with a Location header counts
            // as a redirect, and a 3xx without one is returned like any other response.
            String location = c.getResponseCode() / 100 == 3 ? c.getHeaderField("Location") : null;
            if (location == null) {
                return c;
            }
            c.disconnect();
            spec = new URL(u, location).toString();
        }
        // Reached only after 20 redirects without a final response.
        throw new IOException("Too many redirects: " + spec);
    }

    /**
     * Must finish before any request, because doPost reads langDetector and both maps without
     * checking them.
     */
    private void initSummarizers(){
        langDetector = new LanguageDetector(getServletContext().getRealPath("/WEB-INF/profiles"));
        langDetector.init();
        
        Properties summarizerProp = loadProperties(getServletContext().getRealPath("/WEB-INF/summarizer.properties"));
        // One stop list, named by the swe-stoplist property, is used for every language.
        String stopPath = getServletContext().getRealPath("/WEB-INF/"+summarizerProp.getProperty("swe-stoplist"));
        
        Properties langProp = loadProperties(getServletContext().getRealPath("/WEB-INF/lang-space.properties"));
        // Each entry maps a language code to a space file under WEB-INF; an empty value means that
        // language is summarized without an outside space.
        for(Map.Entry e : langProp.entrySet()){
            Settings s = new Settings();
            System.out.println(e.getValue());
            // A language with an empty value gets setUseOutsideSpace(false) and
            // setRemoveDocumentVector(false); the others use their space file as training file.
            boolean useSpace = e.getValue()!=null && !((String)e.getValue()).isEmpty();
            if(!useSpace){
                s.setUseOutsideSpace(false);
            }else{
                String spacePath = getServletContext().getRealPath("/WEB-INF/"+e.getValue());
                System.out.println("loading space for "+e.getKey()+": "+spacePath);
                
                s.setUseOutsideSpace(true);
                s.setTrainingFile(spacePath);
            }
            s.setShouldUpdate(true);
            s.setStopWordFile(stopPath);
            s.setRemoveStopWords(true);
            if(!useSpace) s.setRemoveDocumentVector(false);
            
            CogSum c = new CogSum(s);
            // Both summarizers receive the same Settings instance.
            PDFSummarizer pdfsum =  new PDFSummarizer(s);
            
            // initSpace is called only when a space file is configured.
            if(useSpace) {
                pdfsum.initSpace();
                c.initSpace();
            }
            // Keys are stored as the properties file spells them, so they must match the codes the
            // detector returns, such as en.
            summarizers.put((String)e.getKey(), c);
            pdfSummarizers.put((String)e.getKey(), pdfsum);
           
        }
        System.out.println("summarizers created for languages: "+summarizers.keySet().toString()+"...");
    }
    
    @Override
    public void init() throws ServletException {
        super.init();
        initSummarizers();
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Default summary share; level is passed on only to processPDFFile, so it changes only PDF
        // requests.
        double level = 0.1; // 10 %
        
        // source says where the document comes from: url means the body holds a URL to fetch,
        // string means the body is the text itself, and bin means the body is the raw file.
        boolean urlSource = req.getParameter("source").equals("url");
        boolean stringSource = req.getParameter("source").equals("string");
        boolean binSource = req.getParameter("source").equals("bin");
        boolean textFormat = "text".equals(req.getParameter("format"));
        boolean pdfFormat = "pdf".equals(req.getParameter("format"));
        boolean htmlFormat = "html".equals(req.getParameter("format"));
        // A missing format counts as auto, which lets a content type choose html, pdf or text.
        boolean autoFormat = "auto".equals(req.getParameter("format")) || !req.getParameterMap().containsKey("format");
        // Annotation is on unless the annotate parameter is exactly false.
        boolean annotate = !req.getParameterMap().containsKey("annotate")
                || !req.getParameter("annotate").equals("false");
        
        
        System.out.println("ANNOTATING: "+annotate);
        
         String urlString = null;
        if (req.getParameter("level") != null) {
            try {
                int clientLevel = Integer.parseInt(req.getParameter("level"));
                System.out.println("clientLevel: "+clientLevel);
                // Out-of-range values throw NumberFormatException into the same catch as
                // non-numbers, so level keeps its default of 0.1.
                if (clientLevel < 0 || clientLevel > 100) {
                    System.out.println("clientLevel: "+clientLevel);
                    System.out.println("level: "+level);
                    throw new NumberFormatException();
                }
                // Turns a percent into a fraction, so level=30 gives 0.3 and level=0 gives 0.0.
                level = clientLevel / 100.0;
                System.out.println("level: "+level);
            } catch (Exception e) {
                System.err.println("level parameter must be " + "int between 0 and 100, using default " + level);
            }
        }

        Summarizer currentSum = null;
        IDocument doc = null;

        if (urlSource) {
            // The body is the URL itself, decoded with the request's character encoding.
            urlString = Utils.readString(req.getInputStream(), req.getCharacterEncoding());
            if (autoFormat) {
                System.out.println("url/auto");
                // This first connection only reads the Content-Type and is then closed; the
                // document itself is fetched again below.
                HttpURLConnection uc = checkedConnection(urlString);
                String cType = uc.getContentType();
                uc.disconnect();
                // A substring test, so text/html; charset=UTF-8 also matches; any type other than
                // HTML or PDF ends the request with an IOException.
                if (cType.contains("text/html")) {
                    htmlFormat = true;
                } else if (cType.contains("application/pdf")) {
                    pdfFormat = true;
                } else {
                    throw new IOException("Mime-Type not supported.");
                }
            }

            if (pdfFormat) {
                req.setCharacterEncoding("UTF8");
                System.out.println("REQ STRING: "+urlString);
               
                System.out.println("Attempting to fetch pdf from: " + urlString);
                // The PDF is fetched through checkedConnection again, so redirects are checked
                // again on this second request.
                InputStream in = checkedConnection(urlString).getInputStream();
   
                // The Buffer is filled from the stream before the stream is closed, and the
                // pdfclown File is then built from that buffer.
                Buffer buffer = new Buffer(in);
                in.close();
                File file = new File(buffer);
            
                doc = new PDFDocument(file.getDocument());
                currentSum = pdfSummarizers.get(langDetector.detect(doc.getText()));

            } else if(htmlFormat){
                System.out.println("url from: " + urlString);
                String htmlUrl = urlString.replace(".html", "");
                // With a null charset Jsoup detects the page's encoding itself, and the URL is the
                // base for relative links; the parsed page is written back out as HTML for
                // HTMLDocument.
                doc = new HTMLDocument(Jsoup.parse(checkedConnection(htmlUrl).getInputStream(), null, htmlUrl).html());
                currentSum = summarizers.get(langDetector.detect(doc.getText()));
            }

        } else if (stringSource) {
            // Text or auto format wraps the body as plain text; html format wraps it as an
            // HTMLDocument.
            if (textFormat || autoFormat) {
                String requestText = Utils.readString(req.getInputStream(), req.getCharacterEncoding());
                doc = new TXTDocument(requestText);
            } else if (htmlFormat) {
                System.out.println("string/html");
                String requestText = Utils.readString(req.getInputStream(), req.getCharacterEncoding());
                doc = new HTMLDocument(requestText);
                System.out.println("ENCODING: "+req.getCharacterEncoding());
                
            }
            // Null when detection fails or the language has no configured summarizer; the en
            // fallback below covers both cases.
            currentSum = summarizers.get(langDetector.detect(doc.getText()));
        } else if (binSource) {
            if (autoFormat) {
                // The request's own Content-Type chooses the format by prefix, so
                // text/plain;charset=UTF-8 selects text.
                String cType = req.getContentType();
                if (cType.startsWith("text/html")) {
                    htmlFormat = true;
                } else if(cType.startsWith("text/plain")) {
                    textFormat = true;
                } else if(cType.startsWith("application/pdf")) {
                    pdfFormat = true;
                }
            }
            if(pdfFormat){
                // The whole request body is read into a pdfclown Buffer.
                Buffer buffer = new Buffer(req.getInputStream());
                File file = new File(buffer);
                doc = new PDFDocument(file.getDocument());
                currentSum = pdfSummarizers.get(langDetector.detect(doc.getText()));
            } else if(textFormat){
                String requestText = Utils.readString(req.getInputStream(), req.getCharacterEncoding());
                doc = new TXTDocument(requestText);
                currentSum = summarizers.get(langDetector.detect(doc.getText()));
            } else if(htmlFormat){
                String requestText = Utils.readString(req.getInputStream(), req.getCharacterEncoding());
                doc = new HTMLDocument(requestText);
                currentSum = summarizers.get(langDetector.detect(doc.getText()));
            }
        }

        // PDFs take their own path, which writes the response itself; every other format is ranked
        // here and answered as JSON.
        if (pdfFormat) {
            processPDFFile((PDFDocument) doc, level, resp, annotate);
        } else {
            // Falls back to the English summarizer when none matched the detected language.
            if(currentSum==null) currentSum = summarizers.get("en");
            RankedDocument ranked = currentSum.rank(doc);
            System.out.println("Sentence ranks: "+Arrays.toString(ranked.getSentenceRanks()));
            // The response uses the request's encoding, and Content-Length is counted from the
            // same encoded bytes that are written, so header and body agree.
            resp.setCharacterEncoding(req.getCharacterEncoding());
            resp.setContentType("application/json");
            
            String json = getJSON(doc, ranked, currentSum);
            
            resp.setContentLength(json.getBytes(resp.getCharacterEncoding()).length);
            
            OutputStream os = resp.getOutputStream();
            os.write(json.getBytes(resp.getCharacterEncoding()));
            os.flush();
            
        }
    }

    /**
     * Writes three named arrays into an object the caller has already begun: sentences in document
     * order, rankOrdering holding getSortedSentenceIndices, and keywords from getKeywords with a
     * limit of 20.
     */
    private void summaryJson(JsonWriter w, IDocument doc, RankedDocument rdoc, Summarizer sum) {
        System.out.println(Arrays.toString(rdoc.getSentenceRanks()));
        try {
            w.name("sentences");
            w.beginArray();
            for (int i = 0; i < doc.getSentences().length; i++) {
                w.value(doc.getSentence(i));
            }
            w.endArray();

            w.name("rankOrdering");
            w.beginArray();
            for (int i = 0; i < rdoc.getSortedSentenceIndices().length; i++) {
                w.value(rdoc.getSortedSentenceIndices()[i]);
            }
            w.endArray();
            
            w.name("keywords");
            w.beginArray();
            for(String word : sum.getKeywords(rdoc, doc, 20)){
                w.value(word);
            }
            w.endArray();
            
        } catch (IOException ex) {
            Logger.getLogger(SummarizerAnnotator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds a length field and a pdf array with one JSON number per byte. Java bytes are signed, so
     * the values run from -128 to 127 and a byte 0xFF is written as -1.
     */
    private void pdfJson(JsonWriter w, byte[] contents) {
        try {
            w.name("length").value(contents.length);
            w.name("pdf");
            w.beginArray();
            for (int i = 0; i < contents.length; i++) {
                w.value(contents[i]);
            }
            w.endArray();
        } catch (IOException ex) {
            Logger.getLogger(SummarizerAnnotator.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Wraps summaryJson in one top-level object and returns its text, or null if the writer
     * throws.
     */
    private String getJSON(IDocument doc, RankedDocument rdoc, Summarizer sum) {
        try {
            StringWriter sw = new StringWriter();
            JsonWriter w = new JsonWriter(sw);
            w.beginObject();
            summaryJson(w, doc, rdoc, sum);
            w.endObject();
            w.flush();

            return sw.toString();

        } catch (IOException e) {
            System.err.println(e);
            return null;
        }
    }

    /**
     * Detects the language of the PDF text again and falls back to en when no PDF summarizer
     * matches.
     */
    private void processPDFFile(PDFDocument doc, double level, HttpServletResponse resp, boolean annotate) throws IOException {
        System.out.println("Fetching pdf bytes...");

        
        PDFSummarizer sum = pdfSummarizers.get(langDetector.detect(doc.getText()));
        if(sum == null) sum = pdfSummarizers.get("en");
        RankedDocument rDoc = sum.rank(doc);
        // level is the fraction from doPost, for example 0.3 for level=30.
        List<Integer> sumInd = sum.getSummaryIndices(rDoc, level);
        if(annotate){
            // annotate changes the document in place, so the file saved below carries the marks
            // for the summary sentences.
            sum.annotate(doc, sumInd);
        }
        
        byte[] contents = null;
        if(annotate){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            org.pdfclown.bytes.OutputStream outstream
                    = new org.pdfclown.bytes.OutputStream(baos);
            // Reaches the pdfclown file that owns this document through its map and saves it
            // whole, in Standard serialization mode, into memory.
            doc.getMap().getDocument().getFile().save(outstream, SerializationModeEnum.Standard);

            contents = baos.toByteArray();
        }
        
        // we got the data, now make a JSON object of it
        StringWriter sw = new StringWriter();
        JsonWriter w = new JsonWriter(sw);
        // The object holds the summary fields and, only when annotating, the saved PDF bytes.
        w.beginObject();
        summaryJson(w, doc, rDoc, sum);
        // now add JSON array of byte[] 
        if(annotate) pdfJson(w, contents);
        w.endObject();
        w.flush();

        // done, now send the JSON string
        resp.setContentType("application/json");
        // Unlike the non-PDF path, this response is always UTF-8, and its length is taken from the
        // UTF-8 bytes of the JSON.
        resp.setCharacterEncoding("utf-8");
        resp.setContentLength(sw.toString().getBytes("utf-8").length);
        OutputStream os = resp.getOutputStream();
        os.write(sw.toString().getBytes("utf-8"));
        os.flush();

        System.out.println("Content sent...");
    }

    private String postSomething(String path, String msg) {
        try {
            URL url = new URL(path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestMethod("POST");

            con.getOutputStream().write(msg.getBytes());

            String line;
            String resp = "";
            BufferedReader breader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            while ((line = breader.readLine()) != null) {
                resp += line;
            }

            return resp;

        } catch (IOException ex) {
            Logger.getLogger(SummarizerAnnotator.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

}
