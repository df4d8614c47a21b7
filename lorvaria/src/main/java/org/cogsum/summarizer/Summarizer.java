package org.cogsum.summarizer;

import java.util.List;

import org.cogsum.document.IDocument;
import org.cogsum.document.RankedDocument;

public interface Summarizer {

    RankedDocument rank(IDocument doc);

    /** At most n of the document's words, best first. */
    List<String> getKeywords(RankedDocument rdoc, IDocument doc, int n);
}
