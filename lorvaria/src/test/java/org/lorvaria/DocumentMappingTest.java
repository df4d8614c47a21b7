/*
 * Draws a small two-page PDF with PDFBox, opens it with pdfclown, and checks DocumentMapping's
 * sentence split and its maps between sentences and character ids. It also checks
 * significantString, where PDFSummarizer places its notes on each page, and which indices
 * getSummaryIndices picks. PDFBox writes the input and also reads the notes back from the saved
 * output.
 */
package org.lorvaria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.cogsum.document.PDFDocument;
import org.cogsum.document.RankedDocument;
import org.cogsum.summarizer.PDFSummarizer;
import org.cogsum.summarizer.Settings;
import org.junit.jupiter.api.Test;
import org.pdfclown.bytes.Buffer;
import org.pdfclown.bytes.OutputStream;
import org.pdfclown.files.File;
import org.pdfclown.files.SerializationModeEnum;

class DocumentMappingTest {

    /** Two pages, each line drawn at x = 72: "#" starts an 18 pt bold heading, the rest is 11 pt. */
    static final String[][] PAGES = {
        {"#Introduction", "The first sentence is here. The second one", "follows on two lines.", "42"},
        {"Page two starts a new sentence here.", "It has: Another one too", "2"}};

    /**
     * Each line starts its own text object at x = 72, from y = 700 downward, 30 pt below a heading
     * and 15 pt below any other line. The saved bytes are then wrapped in a pdfclown File.
     */
    static File drawPdf() throws IOException {
        try (PDDocument pdf = new PDDocument()) {
            for (String[] lines : PAGES) {
                PDPage page = new PDPage();
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    float y = 700;
                    for (String line : lines) {
                        boolean heading = line.startsWith("#");
                        content.beginText();
                        content.setFont(new PDType1Font(heading ? FontName.HELVETICA_BOLD : FontName.HELVETICA), heading ? 18 : 11);
                        content.newLineAtOffset(72, y);
                        // The "#" marker only picks the font and size and is not drawn.
                        content.showText(line.substring(heading ? 1 : 0));
                        content.endText();
                        y -= heading ? 30 : 15;
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.save(out);
            return new File(new Buffer(new ByteArrayInputStream(out.toByteArray())));
        }
    }

    @Test
    void splitsAtBreaksHeadingsAndPageEndsAndMapsEveryCharacter() throws IOException {
        DocumentMapping map = new DocumentMapping(drawPdf().getDocument());
        // Ids run 0 to 6 across both pages. "The second one" continues over a line break, the
        // heading stands alone, "42" ends with its page, and "It has: Another" splits after the
        // colon, while the final "2" stays with "Another one too".
        assertEquals(Map.of(0, "Introduction", 1, "The first sentence is here. ", 2, "The second one follows on two lines.",
                3, "42", 4, "Page two starts a new sentence here.", 5, "It has: ", 6, "Another one too 2"),
                map.extractSentences());
        map.extractSentences().forEach((id, sentence) -> {
            // getChar with a sentence id is expected to give the first character of that sentence.
            assertEquals(sentence.substring(0, 1), map.getChar(id).toString());
            for (int charId : map.getSentenceCharMap().get(id)) {
                assertEquals(id, map.getCharSentenceMap().get(charId));
            }
        });
    }

    @Test
    void significantStringsAreMostlyAtLeastFiveLetters() {
        // The letter counts are 10 of 11 characters and 5 of 10 (both accepted), against 2 of 5
        // and 5 of 11 (both refused).
        assertTrue(DocumentMapping.significantString("Hello world"));
        assertTrue(DocumentMapping.significantString("a1b2c3d4e5"));
        assertFalse(DocumentMapping.significantString("ab123"));
        assertFalse(DocumentMapping.significantString("abcde12345!"));
        assertFalse(DocumentMapping.significantString(""));
    }

    @Test
    void summarizerNotesEachChosenSentenceOnItsOwnPage() throws IOException {
        PDFDocument doc = new PDFDocument(drawPdf().getDocument());
        // Seven sentences minus "42" leave six, since "Another one too 2" is still accepted.
        assertEquals(6, doc.getSentences().length, "the page numbers are left out");
        PDFSummarizer sum = new PDFSummarizer(new Settings());
        // Level 1.0 picks all six sentences, returned in document order.
        sum.annotate(doc, sum.getSummaryIndices(sum.rank(doc), 1.0));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // pdfclown saves the annotated document to bytes, so that PDFBox can reload it.
        doc.getMap().getDocument().getFile().save(new OutputStream(out), SerializationModeEnum.Standard);

        try (PDDocument saved = Loader.loadPDF(out.toByteArray())) {
            for (int page = 0; page < 2; page++) {
                List<String> notes = new ArrayList<String>();
                for (PDAnnotation note : saved.getPage(page).getAnnotations()) {
                    // Notes are expected in sentence order, three per page, so 3 × page +
                    // notes.size() is the index of the sentence the next note should hold; its
                    // first character's box gives the expected position.
                    Rectangle2D first = doc.getMap().getChar(doc.getSentenceId(3 * page + notes.size())).getBox();
                    assertEquals(first.getX(), note.getRectangle().getLowerLeftX(), 0.01);
                    // The default PDPage is 792 pt tall and PDF coordinates rise from the bottom,
                    // so the note's top edge is expected at 792 minus the box's y.
                    assertEquals(792 - first.getY(), note.getRectangle().getUpperRightY(), 0.01);
                    notes.add(note.getContents());
                }
                assertEquals(List.of(doc.getSentences()).subList(3 * page, 3 * page + 3), notes);
            }
        }
    }

    @Test
    void summaryIndicesAreTheBestInDocumentOrder() {
        // Level 0.3 over ten sentences picks three: the ranks .9, .8 and .7 at indices 1, 3 and 9,
        // returned in document order.
        RankedDocument ranked = new RankedDocument(new double[] {.1, .9, .2, .8, .3, .4, .5, .6, .05, .7});
        assertEquals(List.of(1, 3, 9), new PDFSummarizer(new Settings()).getSummaryIndices(ranked, 0.3));
    }
}
