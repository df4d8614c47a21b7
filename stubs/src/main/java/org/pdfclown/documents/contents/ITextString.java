// Stand-in for PDF Clown, which no registry here serves: the work is handed to Apache PDFBox.
package org.pdfclown.documents.contents;

import java.util.List;

/** A run of characters shown together on a page. */
public interface ITextString {

    List<TextChar> getTextChars();
}
