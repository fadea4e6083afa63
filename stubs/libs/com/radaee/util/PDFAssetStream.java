// Stand-in for com.radaee.util.PDFAssetStream of the RadaeePDF SDK (not served): a PDF read from
// the app's assets, for Document.OpenStream.
package com.radaee.util;

import android.content.res.AssetManager;

import com.radaee.pdf.Document;

import java.io.IOException;
import java.io.InputStream;

public class PDFAssetStream implements Document.PDFStream {

    private InputStream in;

    public boolean open(AssetManager assets, String path) {
        try {
            in = assets.open(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        try {
            if (in != null) in.close();
        } catch (IOException e) {
        }
        in = null;
    }
}
