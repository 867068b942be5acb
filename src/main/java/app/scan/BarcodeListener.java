package app.scan;

public interface BarcodeListener {
    /**
     * Called once per decoded text, together with its barcode format.
     */
    void onBarcodeDecoded(String text, com.google.zxing.BarcodeFormat barcode);
}
