// Stand-in for PDF Clown, which no registry here serves: the work is handed to Apache PDFBox.
package org.pdfclown.documents;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.pdfclown.files.File;

public class Document {

    private final File file;
    private final List<Page> pages = new ArrayList<Page>();

    public Document(File file, PDDocument pdf) {
        this.file = file;
        for (int number = 1; number <= pdf.getNumberOfPages(); number++) {
            pages.add(new Page(pdf, number));
        }
    }

    public List<Page> getPages() {
        return pages;
    }

    public File getFile() {
        return file;
    }
}
