/*
 * Bridges barcode formats between ML Kit scan results and ZXing. valueOf(int) maps an ML Kit
 * integer format code in, and toZxingFormat maps the constant out to ZXing's BarcodeFormat.
 * UNKNOWN is the catch-all on both sides.
 */
package de.obvolor.letmepass.common.utils.enums;

import com.google.mlkit.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;

public enum EBarcodeFormat {
    UNKNOWN,
    CODE_128,
    CODE_39,
    CODE_93,
    CODABAR,
    DATA_MATRIX,
    EAN_13,
    EAN_8,
    ITF,
    QR_CODE,
    UPC_A,
    UPC_E,
    PDF417,
    AZTEC;


    /**
     * Overloads the built-in valueOf(String). Each accepted code is one of ML Kit's single-format
     * codes, and anything else gives UNKNOWN. For example, FORMAT_QR_CODE (256) gives QR_CODE but
     * 257 gives UNKNOWN.
     */
    public static EBarcodeFormat valueOf(final int value) {
        EBarcodeFormat format = UNKNOWN;

        switch (value) {
            case Barcode.FORMAT_CODE_128: format = CODE_128; break;
            case Barcode.FORMAT_CODE_39: format = CODE_39; break;
            case Barcode.FORMAT_CODE_93: format = CODE_93; break;
            case Barcode.FORMAT_CODABAR: format = CODABAR; break;
            case Barcode.FORMAT_DATA_MATRIX: format = DATA_MATRIX; break;
            case Barcode.FORMAT_EAN_13: format = EAN_13; break;
            case Barcode.FORMAT_EAN_8: format = EAN_8; break;
            case Barcode.FORMAT_ITF: format = ITF; break;
            case Barcode.FORMAT_QR_CODE: format = QR_CODE; break;
            case Barcode.FORMAT_UPC_A: format = UPC_A; break;
            case Barcode.FORMAT_UPC_E: format = UPC_E; break;
            case Barcode.FORMAT_PDF417: format = PDF417; break;
            case Barcode.FORMAT_AZTEC: format = AZTEC; break;
        }

        return format;
    }


    /**
     * Returns null for UNKNOWN, so callers must check before handing the result to ZXing.
     */
    public BarcodeFormat toZxingFormat() {
        BarcodeFormat zxingFormat;

        switch (this) {
            case CODE_128: zxingFormat = BarcodeFormat.CODE_128; break;
            case CODE_39: zxingFormat = BarcodeFormat.CODE_39; break;
            case CODE_93: zxingFormat = BarcodeFormat.CODE_93; break;
            case CODABAR: zxingFormat = BarcodeFormat.CODABAR; break;
            case DATA_MATRIX: zxingFormat = BarcodeFormat.DATA_MATRIX; break;
            case EAN_13: zxingFormat = BarcodeFormat.EAN_13; break;
            case EAN_8: zxingFormat = BarcodeFormat.EAN_8; break;
            case ITF: zxingFormat = BarcodeFormat.ITF; break;
            case QR_CODE: zxingFormat = BarcodeFormat.QR_CODE; break;
            case UPC_A: zxingFormat = BarcodeFormat.UPC_A; break;
            case UPC_E: zxingFormat = BarcodeFormat.UPC_E; break;
            // ZXing names this constant PDF_417, while this enum uses PDF417.
            case PDF417: zxingFormat = BarcodeFormat.PDF_417; break;
            case AZTEC: zxingFormat = BarcodeFormat.AZTEC; break;
            // Only UNKNOWN reaches here now, since every other constant has a case; a constant
            // added without a case would also map to null.
            default: zxingFormat = null; break;
        }

        return zxingFormat;
    }
}
