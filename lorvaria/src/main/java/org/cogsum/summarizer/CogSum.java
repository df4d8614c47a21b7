/*
 * Builds word context vectors by Random Indexing: each word's vector sums the random index vectors
 * of the words up to two places either side of it, trained from an optional file and, when asked,
 * from each ranked document. rank adds up a sentence's word vectors, may subtract the mean
 * sentence vector, weighs sentence pairs by cosine similarity with negatives clipped to 0, and
 * runs a fixed number of PageRank rounds. getKeywords scores words by the ranks of the sentences
 * holding them. The vectors are shared by every document one instance ranks, and the training and
 * ranking methods lock the instance.
 */
package org.cogsum.summarizer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.cogsum.document.IDocument;
import org.cogsum.document.RankedDocument;

/**
 * Ranks sentences with a Random Indexing word space and PageRank over the similarities
 * between sentences.
 */
public class CogSum implements Summarizer {

    private static final int DIMENSION = 1000;
    /**
     * Each index vector adds ±1 at 8 random positions; when positions repeat, fewer than 8 entries
     * end up nonzero.
     */
    private static final int NONZEROS = 8;
    private static final int WINDOW = 2;
    private static final double DAMPING = 0.85;
    private static final int ITERATIONS = 50;

    private final Settings settings;
    /**
     * Stored lowercased, as words() lowercases its input, so "The" in the file removes "the".
     */
    private final Set<String> stopWords = new HashSet<String>();
    /**
     * Grows with every new word trained and is never cleared.
     */
    private final Map<String, double[]> contextVectors = new HashMap<String, double[]>();

    public CogSum(Settings settings) {
        this.settings = settings;
        // The stop-word file is read only here, so later changes to the settings do not affect
        // this instance; an unreadable file makes the constructor throw UncheckedIOException.
        if (settings.getRemoveStopWords()) {
            for (String line : readLines(settings.getStopWordFile())) {
                stopWords.add(line.trim().toLowerCase());
            }
        }
    }

    private static List<String> readLines(String path) {
        try {
            return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Trains the space on the training file when the settings use an outside space. */
    public void initSpace() {
        // Has effect only when called after construction and before rank; a second call trains on
        // the file again.
        if (settings.getUseOutsideSpace()) {
            for (String line : readLines(settings.getTrainingFile())) {
                train(line);
            }
        }
    }

    /** Lowercased runs of letters and digits, stop words left out. */
    private List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        // Any run of characters that are neither letters nor digits splits words, so "t.ex." gives
        // "t" and "ex"; a leading separator yields an empty first token, which is skipped.
        for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty() && !stopWords.contains(word)) {
                words.add(word);
            }
        }
        return words;
    }

    private synchronized void train(String text) {
        List<String> words = words(text);
        for (int i = 0; i < words.size(); i++) {
            double[] context = contextVectors.computeIfAbsent(words.get(i), w -> new double[DIMENSION]);
            // For words [a, b, c, d], word c (i = 2) adds the index vectors of a, b and d; a
            // one-word text only creates a zero vector.
            for (int j = Math.max(0, i - WINDOW); j <= Math.min(words.size() - 1, i + WINDOW); j++) {
                if (j != i) {
                    addIndexVector(context, words.get(j));
                }
            }
        }
    }

    /** A word's sparse random index vector, derived from the word itself. */
    private static void addIndexVector(double[] vector, String word) {
        // Seeding with the hash code rebuilds the same index vector for a word each time without
        // storing it; words with equal hash codes share one.
        Random random = new Random(word.hashCode());
        for (int k = 0; k < NONZEROS; k++) {
            vector[random.nextInt(DIMENSION)] += random.nextBoolean() ? 1 : -1;
        }
    }

    public synchronized RankedDocument rank(IDocument doc) {
        String[] sentences = doc.getSentences();
        // Training on the document first gives each of its words a vector; without it, untrained
        // words add nothing to their sentence.
        if (settings.getShouldUpdate()) {
            for (String sentence : sentences) {
                train(sentence);
            }
        }
        int n = sentences.length;
        double[][] vectors = new double[n][DIMENSION];
        for (int i = 0; i < n; i++) {
            for (String word : words(sentences[i])) {
                double[] context = contextVectors.get(word);
                // A null context ends the loop at once, so a word with no vector is skipped.
                for (int k = 0; context != null && k < DIMENSION; k++) {
                    vectors[i][k] += context[k];
                }
            }
        }
        // Subtracting the mean removes what all sentences share; a sentence equal to the mean
        // becomes a zero vector, whose cosine with anything is 0.
        if (settings.getRemoveDocumentVector()) {
            double[] mean = new double[DIMENSION];
            for (double[] vector : vectors) {
                for (int k = 0; k < DIMENSION; k++) {
                    mean[k] += vector[k] / n;
                }
            }
            for (double[] vector : vectors) {
                for (int k = 0; k < DIMENSION; k++) {
                    vector[k] -= mean[k];
                }
            }
        }
        double[][] similarities = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                // The diagonal is zero and negative similarities are clipped to 0, so no weight is
                // negative.
                similarities[i][j] = i == j ? 0 : Math.max(0, cosine(vectors[i], vectors[j]));
            }
        }
        return new RankedDocument(pageRank(similarities));
    }

    private static double cosine(double[] a, double[] b) {
        double dot = 0, normA = 0, normB = 0;
        for (int k = 0; k < a.length; k++) {
            dot += a[k] * b[k];
            normA += a[k] * a[k];
            normB += b[k] * b[k];
        }
        // A zero vector gives 0 instead of dividing by zero.
        return normA == 0 || normB == 0 ? 0 : dot / Math.sqrt(normA * normB);
    }

    /** A sentence with no similar sentence spreads its rank evenly over all. */
    private static double[] pageRank(double[][] weights) {
        int n = weights.length;
        double[] sums = new double[n];
        for (int j = 0; j < n; j++) {
            sums[j] = Arrays.stream(weights[j]).sum();
        }
        double[] ranks = new double[n];
        Arrays.fill(ranks, 1.0 / n);
        for (int iteration = 0; iteration < ITERATIONS; iteration++) {
            double[] next = new double[n];
            Arrays.fill(next, (1 - DAMPING) / n);
            for (int j = 0; j < n; j++) {
                for (int i = 0; i < n; i++) {
                    // Rank flows from j to i in proportion to weights[j][i] over the row sum. When
                    // all weights are zero, each round gives every sentence 0.15/n + 0.85 × (1/n),
                    // which is 1/n again, so three sentences stay at 1/3 each.
                    next[i] += DAMPING * ranks[j] * (sums[j] == 0 ? 1.0 / n : weights[j][i] / sums[j]);
                }
            }
            ranks = next;
        }
        return ranks;
    }

    /** The document's words scored by the summed ranks of the sentences they stand in. */
    public List<String> getKeywords(RankedDocument rdoc, IDocument doc, int n) {
        double[] ranks = rdoc.getSentenceRanks();
        Map<String, Double> scores = new LinkedHashMap<String, Double>();
        for (int i = 0; i < ranks.length; i++) {
            // The set counts a word once per sentence, and the map keeps first-appearance order;
            // the sort is stable, so tied words keep that order.
            for (String word : new LinkedHashSet<String>(words(doc.getSentence(i)))) {
                scores.merge(word, ranks[i], Double::sum);
            }
        }
        return scores.entrySet().stream()
                .sorted(Map.Entry.<String, Double>comparingByValue().reversed())
                .limit(n).map(Map.Entry::getKey).collect(Collectors.toList());
    }
}
