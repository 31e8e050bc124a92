package com.example.imc;

/**
 * Addresses of the registry's host server, all under one base address.
 */
public class Url {
    /**
     * The host server; this machine by default.
     */
    public static String base = "http://localhost:8080/";

    public String getAuthBarcode() {
        return base + "authBarcode";
    }

    public String confirmCode() {
        return base + "confirmCode";
    }

    public String uploadImage() {
        return base + "uploadImage";
    }

    public String uploadFingerprint() {
        return base + "uploadFingerprint";
    }

    public String searchfp() {
        return base + "searchfp";
    }
}
