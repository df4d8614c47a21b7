/*
 * Builds a DocumentMapping from a pdfclown Document and keeps only the sentences that
 * DocumentMapping.significantString accepts. For each kept sentence it records the sentence's id
 * in the mapping. The IDocument indices run over kept sentences only, so getSentenceId turns them
 * back into mapping ids, which PDFSummarizer.annotate needs to find characters on the page.
 */
package org.cogsum.document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lorvaria.DocumentMapping;
import org.pdfclown.documents.Document;

/** The significant sentences of a PDF, each remembering its DocumentMapping sentence id. */
public class PDFDocument implements IDocument {

    private final DocumentMapping map;
    private final String[] sentences;
    /**
     * Filled in the same loop as the kept sentences, so entry i is the mapping id of sentences[i];
     * once an id is skipped, later indices and ids differ.
     */
    private final List<Integer> sentenceIds = new ArrayList<Integer>();

    public PDFDocument(Document doc) {
        map = new DocumentMapping(doc);
        List<String> significant = new ArrayList<String>();
        for (Map.Entry<Integer, String> e : map.extractSentences().entrySet()) {
            if (DocumentMapping.significantString(e.getValue())) {
                sentenceIds.add(e.getKey());
                significant.add(e.getValue());
            }
        }
        sentences = significant.toArray(new String[0]);
    }

    public DocumentMapping getMap() {
        return map;
    }

    /** The DocumentMapping sentence id of the sentence at index. */
    public int getSentenceId(int index) {
        return sentenceIds.get(index);
    }

    public String getText() {
        // Sentences are joined with one space, so the result need not match the PDF's own spacing.
        return String.join(" ", sentences);
    }

    public String[] getSentences() {
        return sentences;
    }

    public String getSentence(int index) {
        return sentences[index];
    }
}
