// Stand-in for PDF Clown, which no registry here serves: the work is handed to Apache PDFBox.
package org.pdfclown.documents;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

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

    public PDPage getPdfPage() {
        return pdf.getPage(number - 1);
    }
}
