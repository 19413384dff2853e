package com.itextpdf.text.pdf.codec;

/**
 * Stand-in for iText 5's Base64 codec (iText is not used here): only the member the app calls,
 * handing on to java.util.Base64.
 */
public class Base64 {

    /** Decodes Base64 text; the options are iText's flags and change nothing here. */
    public static byte[] decode(String s, int options) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}
