package org.cogsum.document;

import java.util.stream.IntStream;

/** The rank of each sentence of a document. */
public class RankedDocument {

    private final double[] sentenceRanks;
    private final int[] sortedSentenceIndices;

    public RankedDocument(double[] sentenceRanks) {
        this.sentenceRanks = sentenceRanks;
        sortedSentenceIndices = IntStream.range(0, sentenceRanks.length).boxed()
                .sorted((a, b) -> Double.compare(sentenceRanks[b], sentenceRanks[a]))
                .mapToInt(Integer::intValue).toArray();
    }

    public double[] getSentenceRanks() {
        return sentenceRanks;
    }

    /** Sentence indices, best rank first; equal ranks keep document order. */
    public int[] getSortedSentenceIndices() {
        return sortedSentenceIndices;
    }
}
