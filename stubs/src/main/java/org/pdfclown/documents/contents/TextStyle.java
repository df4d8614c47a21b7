// Stand-in for PDF Clown, which no registry here serves: the work is handed to Apache PDFBox.
package org.pdfclown.documents.contents;

import org.pdfclown.documents.contents.fonts.Font;

public class TextStyle {

    private final Font font;
    private final double fontSize;

    public TextStyle(String fontName, double fontSize) {
        this.font = new Font(fontName);
        this.fontSize = fontSize;
    }

    public Font getFont() {
        return font;
    }

    public double getFontSize() {
        return fontSize;
    }
}
