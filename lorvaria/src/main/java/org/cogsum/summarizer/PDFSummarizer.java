package org.cogsum.summarizer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cogsum.document.PDFDocument;
import org.cogsum.document.RankedDocument;
import org.lorvaria.DocumentMapping;
import org.pdfclown.documents.Page;
import org.pdfclown.documents.contents.ITextString;
import org.pdfclown.documents.interaction.annotations.Note;
import org.pdfclown.tools.TextExtractor;

public class PDFSummarizer extends CogSum {

    public PDFSummarizer(Settings settings) {
        super(settings);
    }

    /** The best ceil(level × sentences) sentence indices, in document order. */
    public List<Integer> getSummaryIndices(RankedDocument rdoc, double level) {
        int[] sorted = rdoc.getSortedSentenceIndices();
        // level × sentences can land just above a whole number (0.3 × 10), which ceil would round up
        int count = (int) Math.ceil(level * sorted.length - 1e-9);
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            indices.add(sorted[i]);
        }
        Collections.sort(indices);
        return indices;
    }

    /** Adds a note holding each given sentence at its first character, on the page it stands on. */
    public void annotate(PDFDocument doc, List<Integer> indices) {
        DocumentMapping map = doc.getMap();
        List<Page> pages = map.getDocument().getPages();
        // character ids count from 1 through the pages in the order DocumentMapping reads them
        int[] lastCharIds = new int[pages.size()];
        int chars = 0;
        for (int p = 0; p < pages.size(); p++) {
            TextExtractor extractor = new TextExtractor();
            extractor.setSorted(false);
            for (ITextString textString : extractor.extract(pages.get(p)).get(null)) {
                chars += textString.getTextChars().size();
            }
            lastCharIds[p] = chars;
        }
        for (int index : indices) {
            int id = doc.getSentenceId(index);
            int firstCharId = map.getSentenceCharMap().get(id).get(0);
            int p = 0;
            while (firstCharId > lastCharIds[p]) {
                p++;
            }
            Rectangle2D box = map.getChar(id).getBox();
            new Note(pages.get(p), new Point2D.Double(box.getX(), box.getY()), doc.getSentence(index));
        }
    }
}
