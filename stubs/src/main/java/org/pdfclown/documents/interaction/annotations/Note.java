// Stand-in for PDF Clown, which no registry here serves: the work is handed to Apache PDFBox.
package org.pdfclown.documents.interaction.annotations;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.pdfclown.documents.Page;

/** A sticky note added to a page; location is in page units, y growing downward from the top. */
public class Note {

    private static final float SIZE = 20;

    public Note(Page page, Point2D location, String text) {
        PDPage pdfPage = page.getPdf().getPage(page.getNumber() - 1);
        PDRectangle crop = pdfPage.getCropBox();
        float x = crop.getLowerLeftX() + (float) location.getX();
        float top = crop.getUpperRightY() - (float) location.getY();
        PDAnnotationText note = new PDAnnotationText();
        note.setRectangle(new PDRectangle(x, top - SIZE, SIZE, SIZE));
        note.setContents(text);
        try {
            List<PDAnnotation> annotations = pdfPage.getAnnotations();
            annotations.add(note);
            pdfPage.setAnnotations(annotations);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
