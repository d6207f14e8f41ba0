// Stand-in for the IDTech uniMag card reader SDK (a device), written from CardReaderService, its caller.
// The reader attaches once its configuration file has been read; a run hands it a swipe (the reader's
// raw bytes) with uniMagReader.swipe, which reaches the reader waiting in startSwipeCard. Callbacks are
// delivered synchronously on the caller's thread.
package IDTech.MSR.uniMag;

import android.content.Context;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

public class uniMagReader {
    /** Type of the card data reported for a magnetic stripe swipe. */
    public static final byte TYPE_SWIPE = 0;

    private static uniMagReader waiting;

    private final uniMagReaderMsg listener;
    private String xmlFile;
    private boolean configured;
    private boolean connected;

    public uniMagReader(Context context, uniMagReaderMsg listener) {
        this.listener = listener;
    }

    public void setSaveLogEnable(boolean enable) {
    }

    public void setVerboseLoggingEnable(boolean enable) {
    }

    public void setXMLFileNameWithPath(String path) {
        xmlFile = path;
    }

    /** Reads the configuration file set by setXMLFileNameWithPath; false when it can't be read. */
    public boolean loadingConfigurationXMLFile(boolean updateFromServer) {
        try {
            configured = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(xmlFile)).getDocumentElement() != null;
        } catch (Exception e) {
            configured = false;
        }
        return configured;
    }

    /** Attaches the reader; without a configuration read it stays disconnected. */
    public void registerListen() {
        if (connected) return;
        listener.onReceiveMsgToConnect();
        if (configured) {
            connected = true;
            listener.onReceiveMsgConnected();
        }
    }

    public void unregisterListen() {
        stopSwipeCard();
        if (connected) {
            connected = false;
            listener.onReceiveMsgDisconnected();
        }
    }

    public boolean isReaderConnected() {
        return connected;
    }

    /** Waits for a swipe; false when the reader is not connected. */
    public boolean startSwipeCard() {
        if (!connected) return false;
        synchronized (uniMagReader.class) {
            waiting = this;
        }
        listener.onReceiveMsgToSwipeCard();
        return true;
    }

    public void stopSwipeCard() {
        synchronized (uniMagReader.class) {
            if (waiting == this) waiting = null;
        }
    }

    public void release() {
        stopSwipeCard();
        connected = false;
    }

    /** A card swiped through the reader: delivers the raw bytes to the reader waiting for a swipe, if any. */
    public static boolean swipe(byte[] raw) {
        uniMagReader reader;
        synchronized (uniMagReader.class) {
            reader = waiting;
            waiting = null;
        }
        if (reader == null) return false;
        reader.listener.onReceiveMsgCardData(TYPE_SWIPE, raw);
        return true;
    }
}
