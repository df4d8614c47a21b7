/*
 * Options for CogSum: file paths default to null and the booleans to false, except
 * removeDocumentVector, which defaults to true. CogSum keeps a reference to this object and reads
 * removeStopWords and stopWordFile in its constructor, useOutsideSpace and trainingFile in
 * initSpace, and shouldUpdate and removeDocumentVector on each rank call, so a change reaches an
 * existing instance only through the last two calls.
 */
package org.cogsum.summarizer;

public class Settings {

    private boolean useOutsideSpace;
    /**
     * A UTF-8 file whose every line is trained as one text.
     */
    private String trainingFile;
    private boolean shouldUpdate;
    /**
     * A UTF-8 file with one stop word per line, read only when removeStopWords is on.
     */
    private String stopWordFile;
    private boolean removeStopWords;
    private boolean removeDocumentVector = true;

    public boolean getUseOutsideSpace() {
        return useOutsideSpace;
    }

    public void setUseOutsideSpace(boolean useOutsideSpace) {
        this.useOutsideSpace = useOutsideSpace;
    }

    public String getTrainingFile() {
        return trainingFile;
    }

    public void setTrainingFile(String trainingFile) {
        this.trainingFile = trainingFile;
    }

    public boolean getShouldUpdate() {
        return shouldUpdate;
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    public String getStopWordFile() {
        return stopWordFile;
    }

    public void setStopWordFile(String stopWordFile) {
        this.stopWordFile = stopWordFile;
    }

    public boolean getRemoveStopWords() {
        return removeStopWords;
    }

    public void setRemoveStopWords(boolean removeStopWords) {
        this.removeStopWords = removeStopWords;
    }

    public boolean getRemoveDocumentVector() {
        return removeDocumentVector;
    }

    public void setRemoveDocumentVector(boolean removeDocumentVector) {
        this.removeDocumentVector = removeDocumentVector;
    }
}
