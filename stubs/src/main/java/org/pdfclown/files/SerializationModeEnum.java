// Stand-in for PDF Clown, which no registry here serves: the work is handed to Apache PDFBox.
package org.pdfclown.files;

public enum SerializationModeEnum {
    Standard
}
