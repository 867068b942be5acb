package app.scan;

public interface BarcodeListener {
    /**
     * Called once per decoded text, together with its com.google.zxing.a value.
     */
    void onBarcodeDecoded(String text, com.google.zxing.a barcode);
}
