// Stand-in for PdfViewPager's FileUtil (es.voghdev.pdfviewpager.library.util).
package es.voghdev.pdfviewpager.library.util;

public class FileUtil {

    /**
     * "http://host/docs/card.pdf" gives "card.pdf".
     */
    public static String extractFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
