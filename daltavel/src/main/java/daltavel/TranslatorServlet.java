/*
 * Translates posted text. The body is read in the request's encoding, or in UTF-8 when none is
 * given, and handed to BingAPITranslator.translateToSwedish. Each line of the result is written
 * back wrapped in p tags.
 */
package daltavel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TranslatorServlet extends HttpServlet {

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String reqString = "";
        BufferedReader breader = new BufferedReader(new InputStreamReader(req.getInputStream(),
                req.getCharacterEncoding() == null ? "UTF-8" : req.getCharacterEncoding()));
        String line = "";
        while ((line = breader.readLine()) != null) {
            reqString += line + "\n";
        }

        BingAPITranslator transl = new BingAPITranslator();
        String translated = transl.translateToSwedish(reqString);

        // split drops trailing empty strings, so a result "a\nb\n" yields two lines and two
        // paragraphs.
        String[] lines = translated.split("\n");

        resp.setCharacterEncoding("utf-8");
        resp.setContentType("text/plain");
        for (String l : lines) {
            resp.getWriter().println("<p>" + l + "</p>");
        }
    }
}
