// Stand-in for PDF Clown, which no registry here serves: the work is handed to Apache PDFBox.
package org.pdfclown.documents.contents.fonts;

public class Font {

    private final String name;

    public Font(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
