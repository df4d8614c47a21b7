// Stand-in for PDF Clown, which no registry here serves: the work is handed to Apache PDFBox.
package org.pdfclown.tools;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.pdfclown.documents.Page;
import org.pdfclown.documents.contents.ITextString;
import org.pdfclown.documents.contents.TextChar;

/** Finds the text strings of a page. */
public class TextExtractor {

    private boolean sorted = true;

    /** Unsorted, the strings come in the order the page draws them; sorted, in reading order. */
    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    /** The key null holds all the page's text strings. */
    public Map<Rectangle2D, List<ITextString>> extract(Page page) {
        List<ITextString> strings = new ArrayList<ITextString>();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String text, List<TextPosition> positions) {
                List<TextChar> chars = new ArrayList<TextChar>();
                for (TextPosition position : positions) {
                    chars.add(new TextChar(position));
                }
                strings.add(() -> chars);
            }
        };
        stripper.setSortByPosition(sorted);
        stripper.setStartPage(page.getNumber());
        stripper.setEndPage(page.getNumber());
        try {
            stripper.getText(page.getPdf());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<Rectangle2D, List<ITextString>> textStrings = new HashMap<Rectangle2D, List<ITextString>>();
        textStrings.put(null, strings);
        return textStrings;
    }
}
