package dev.ralvilin.plugin.signature;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Receives the confirmed signature, the signer name and the extra bundle given to SignatureDialog.
 */
public interface OnAcceptSignatureListeners {
    void onAccept(Bitmap signature, String name, Bundle extraBundle);
}
