// Stand-in for PDF Clown, which no registry here serves: the work is handed to Apache PDFBox.
package org.pdfclown.documents;

import org.apache.pdfbox.pdmodel.PDDocument;

/** Page number (counted from 1) of a PDFBox document. */
public class Page {

    private final PDDocument pdf;
    private final int number;

    public Page(PDDocument pdf, int number) {
        this.pdf = pdf;
        this.number = number;
    }

    public PDDocument getPdf() {
        return pdf;
    }

    public int getNumber() {
        return number;
    }
}
