// Stand-in for PDF Clown, which no registry here serves: the work is handed to Apache PDFBox.
package org.pdfclown.bytes;

import java.io.FilterOutputStream;
import java.io.IOException;

/** Writes through to the stream it wraps. */
public class OutputStream extends FilterOutputStream {

    public OutputStream(java.io.OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
