package org.cogsum.document;

/** A text split into sentences, indexed from 0. */
public interface IDocument {

    String getText();

    String[] getSentences();

    String getSentence(int index);
}
