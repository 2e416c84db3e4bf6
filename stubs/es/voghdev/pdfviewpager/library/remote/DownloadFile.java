// Stand-in for PdfViewPager's DownloadFile (es.voghdev.pdfviewpager.library.remote): only its
// Listener is used; RemotePDFViewPager does the download.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    /**
     * Called on the main thread.
     */
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        void onProgressUpdate(int progress, int total);
    }
}
