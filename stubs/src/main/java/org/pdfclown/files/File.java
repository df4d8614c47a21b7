// Stand-in for PDF Clown, which no registry here serves: the work is handed to Apache PDFBox.
package org.pdfclown.files;

import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.pdfclown.bytes.Buffer;
import org.pdfclown.bytes.OutputStream;
import org.pdfclown.documents.Document;

/** A PDF file, parsed from a buffer. */
public class File {

    private final PDDocument pdf;
    private final Document document;

    public File(Buffer buffer) throws IOException {
        pdf = Loader.loadPDF(buffer.readAllBytes());
        document = new Document(this, pdf);
    }

    public Document getDocument() {
        return document;
    }

    /** Writes the file, with all changes made to its pages, to the stream. */
    public void save(OutputStream stream, SerializationModeEnum mode) throws IOException {
        pdf.save(stream);
        stream.flush();
    }
}
