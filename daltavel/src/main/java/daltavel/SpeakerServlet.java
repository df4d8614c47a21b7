/*
 * Turns posted text into speech. init builds one LanguageDetector from the WEB-INF/profiles
 * directory. Each POST reads the UTF-8 body, detects its language, passes the text and language
 * code to BingAPITranslator.speak, and writes the returned bytes unchanged as the response.
 */
package daltavel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SpeakerServlet extends HttpServlet {

    BingAPITranslator translator;
    LanguageDetector detector;
    
    @Override
    public void init() throws ServletException {
        super.init();
        detector = new LanguageDetector(getServletContext().getRealPath("/WEB-INF/profiles"));
        detector.init();
    }
    
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        translator = new BingAPITranslator();
        
        String language = "english";
        if(req.getParameter("lang")!=null){
            language = req.getParameter("lang");
        }
        
        // get string to speak
        String line, requestString="";
        BufferedReader breader = 
                new BufferedReader(new InputStreamReader(req.getInputStream(),"UTF-8"));
        while((line = breader.readLine())!=null){
            // Each line gets its newline back, so a body "hi\nyo" becomes "hi\nyo\n".
            requestString += line + "\n";
        }
        // Null when detection fails, and that null is passed to speak as is.
        String lang = detector.detect(requestString);
        System.out.println("SPEAKING: "+requestString);
        byte[] bytes = translator.speak(requestString, lang);
        resp.getOutputStream().write(bytes);
    }
}
