package com.example.zazjni;

/**
 * Stand-in for the fingerprint reader's SDK (a USB device, not rebuilt here): its template helpers.
 */
public class ZAZJni {

    /** Decodes hex, two digits a byte. */
    public byte[] toByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * How alike two templates are, 0 to 100: the correlation of their bytes, below 0 counted as 0.
     * The same finger scores above 40, another finger 40 or less.
     */
    public int matchTwoChar(byte[] a, byte[] b) {
        int n = Math.min(a.length, b.length);
        double sumA = 0, sumB = 0;
        for (int i = 0; i < n; i++) {
            sumA += a[i] & 0xFF;
            sumB += b[i] & 0xFF;
        }
        double meanA = sumA / n, meanB = sumB / n, cov = 0, varA = 0, varB = 0;
        for (int i = 0; i < n; i++) {
            double da = (a[i] & 0xFF) - meanA, db = (b[i] & 0xFF) - meanB;
            cov += da * db;
            varA += da * da;
            varB += db * db;
        }
        if (varA == 0 || varB == 0) {
            return 0;
        }
        return (int) Math.round(Math.max(0, cov / Math.sqrt(varA * varB)) * 100);
    }
}
