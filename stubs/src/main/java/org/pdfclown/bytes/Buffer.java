// Stand-in for PDF Clown, which no registry here serves: the work is handed to Apache PDFBox.
package org.pdfclown.bytes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The whole content of a stream, read at once. */
public class Buffer extends ByteArrayInputStream {

    public Buffer(InputStream in) throws IOException {
        super(in.readAllBytes());
    }
}
