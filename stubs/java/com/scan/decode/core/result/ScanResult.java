/*
 * Stand-in for the QR scanner SDK (com.scan.decode.core.result), which no registry serves: the
 * text a decoded code holds.
 */
package com.scan.decode.core.result;

public final class ScanResult {
    private final String text;

    public ScanResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
