/*
 * Checks where TXTDocument splits a Swedish sample, and that HTMLDocument splits only the page's
 * body text.
 */
package org.cogsum.document;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class TXTDocumentTest {

    @Test
    void splitsWhereEndPunctuationAndSpaceMeetAnUppercaseLetterOrDigit() {
        // "t.ex. i" is not split because a lowercase letter follows the period, while "går. 3" is
        // split before the digit and "sov: Alla" after the colon.
        TXTDocument doc = new TXTDocument("Hej där! Åsa kom hem, t.ex. i går. 3 katter sov: Alla var trötta.\nSlut");
        assertArrayEquals(new String[] {"Hej där!", "Åsa kom hem, t.ex. i går.", "3 katter sov:", "Alla var trötta.", "Slut"},
                doc.getSentences());
    }

    @Test
    void splitsTheBodyTextOfAPage() {
        // The title lies in the head, so it is not a sentence, and the bold word joins its
        // sentence.
        String html = "<html><head><title>Titel</title></head><body><p>Första meningen.</p><p>Andra <b>meningen</b>?</p></body></html>";
        assertArrayEquals(new String[] {"Första meningen.", "Andra meningen?"}, new HTMLDocument(html).getSentences());
    }
}
