/*
 * Splits the text at each match of DocumentMapping.SENTENCE_BREAK, then trims the pieces and drops
 * blank ones. The text is kept unchanged for getText, and the sentence array is built once, in the
 * constructor.
 */
package org.cogsum.document;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lorvaria.DocumentMapping;

/** Plain text, split into sentences where DocumentMapping.SENTENCE_BREAK matches. */
public class TXTDocument implements IDocument {

    private static final Pattern SENTENCE_BREAK = Pattern.compile(DocumentMapping.SENTENCE_BREAK);

    private final String text;
    private final String[] sentences;

    public TXTDocument(String text) {
        this.text = text;
        List<String> found = new ArrayList<String>();
        Matcher m = SENTENCE_BREAK.matcher(text);
        int start = 0;
        // a match runs from the end punctuation to the first character of the next sentence
        while (m.find()) {
            // The +1 keeps the end punctuation in this sentence, and the -1 starts the next
            // sentence at its first character. In "Hej där! Åsa", if the match spans "! Å" from 7
            // to 10, this adds substring(0, 8) = "Hej där!" and the next sentence starts at 9.
            found.add(text.substring(start, m.start() + 1));
            start = m.end() - 1;
        }
        // Adds the rest after the last match, or the whole text when nothing matched; empty text
        // gives one empty piece, which the filter removes, leaving no sentences.
        found.add(text.substring(start));
        sentences = found.stream().filter(sentence -> !sentence.isBlank()).map(String::trim).toArray(String[]::new);
    }

    public String getText() {
        return text;
    }

    public String[] getSentences() {
        return sentences;
    }

    public String getSentence(int index) {
        return sentences[index];
    }
}
