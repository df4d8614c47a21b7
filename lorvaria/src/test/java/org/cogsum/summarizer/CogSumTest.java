/*
 * Runs CogSum on a four-sentence English text, training the document into the space when ranking.
 * It checks the leading sentence with and without mean removal, the keywords with and without stop
 * words, and whether an outside training space changes the ranks. Each test builds its own CogSum,
 * so no space is shared between tests.
 */
package org.cogsum.summarizer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.cogsum.document.IDocument;
import org.cogsum.document.RankedDocument;
import org.cogsum.document.TXTDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CogSumTest {

    /**
     * Sentence 1 shares words with sentences 0 and 2, and "in the park" occurs in sentences 1, 2
     * and 3.
     */
    static final IDocument DOC = new TXTDocument("Anna reads books. Anna reads books and Erik plays chess in the park. "
            + "Erik plays chess in the park. Children play in the park.");

    static Settings settings(boolean removeDocumentVector) {
        Settings s = new Settings();
        s.setShouldUpdate(true);
        s.setRemoveDocumentVector(removeDocumentVector);
        return s;
    }

    @Test
    void ranksTheSentenceSharingMostFirstAndScoresKeywords() {
        CogSum sum = new CogSum(settings(false));
        RankedDocument ranked = sum.rank(DOC);
        assertEquals(1, ranked.getSortedSentenceIndices()[0]);
        // The words "in", "the" and "park" each occur in sentences 1, 2 and 3; no other word does,
        // and their tie keeps first-appearance order.
        assertEquals(List.of("in", "the", "park"), sum.getKeywords(ranked, DOC, 3));
    }

    @Test
    void removingTheDocumentVectorTakesTheLeadFromTheSentenceNearestTheMean() {
        assertArrayEquals(new int[] {2, 3, 1, 0}, new CogSum(settings(true)).rank(DOC).getSortedSentenceIndices());
    }

    @Test
    void dropsStopWordsOnlyWhenAsked(@TempDir Path dir) throws IOException {
        // "The" is capitalized in the file but still removes "the", since both sides are
        // lowercased.
        Path stopWords = Files.writeString(dir.resolve("stop.txt"), "in\nThe\n");
        Settings s = settings(false);
        s.setStopWordFile(stopWords.toString());
        s.setRemoveStopWords(true);
        CogSum sum = new CogSum(s);
        // With "in" and "the" gone, "park" (sentences 1 to 3) leads; "erik", "plays" and "chess"
        // tie on sentences 1 and 2, and "erik" appears first.
        assertEquals(List.of("park", "erik"), sum.getKeywords(sum.rank(DOC), DOC, 2));
        s.setRemoveStopWords(false);
        // The stop words are read only in the constructor, so a new instance is needed to see the
        // change.
        sum = new CogSum(s);
        assertTrue(sum.getKeywords(sum.rank(DOC), DOC, 3).contains("the"));
    }

    @Test
    void anOutsideSpaceRelatesWordsTheDocumentNeverJoins(@TempDir Path dir) throws IOException {
        Path training = Files.writeString(dir.resolve("space.txt"),
                "Coffee beans grow on coffee farms in Brazil.\nBrazil farms export coffee beans.\n");
        IDocument doc = new TXTDocument("Coffee is brewed. Brazil exports beans. Penguins swim.");
        Settings s = settings(false);
        // With no training and no outside space, every sentence vector is zero, so all weights are
        // zero and each rank stays 1/3.
        s.setShouldUpdate(false);
        s.setTrainingFile(training.toString());
        CogSum withoutSpace = new CogSum(s);
        withoutSpace.initSpace();
        assertArrayEquals(new double[] {1 / 3.0, 1 / 3.0, 1 / 3.0}, withoutSpace.rank(doc).getSentenceRanks(), 1e-9);
        // Set before initSpace, which reads it. The training gives vectors to "coffee", "brazil"
        // and "beans" but not to "penguins" or "swim", so sentence 2 stays a zero vector and
        // receives no weight from the others.
        s.setUseOutsideSpace(true);
        CogSum withSpace = new CogSum(s);
        withSpace.initSpace();
        double[] ranks = withSpace.rank(doc).getSentenceRanks();
        assertTrue(ranks[2] < ranks[0] && ranks[2] < ranks[1]);
    }
}
