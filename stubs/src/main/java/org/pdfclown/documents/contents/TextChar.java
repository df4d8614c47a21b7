// Stand-in for PDF Clown, which no registry here serves: the work is handed to Apache PDFBox.
package org.pdfclown.documents.contents;

import java.awt.geom.Rectangle2D;

import org.apache.pdfbox.text.TextPosition;

/** One glyph on a page. */
public class TextChar {

    private final TextPosition position;

    public TextChar(TextPosition position) {
        this.position = position;
    }

    /** The glyph's box in page units, y growing downward from the page's top. */
    public Rectangle2D getBox() {
        double height = position.getHeightDir();
        return new Rectangle2D.Double(position.getXDirAdj(), position.getYDirAdj() - height,
                position.getWidthDirAdj(), height);
    }

    public TextStyle getStyle() {
        return new TextStyle(position.getFont().getName(), position.getFontSizeInPt());
    }

    @Override
    public String toString() {
        return position.getUnicode();
    }
}
