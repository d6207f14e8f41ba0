// Stand-in for the IDTech uniMag card reader SDK (a device): the callbacks through which the reader
// reports to its listener (CardReaderService implements them all).
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

public interface uniMagReaderMsg {
    void onReceiveMsgToConnect();

    void onReceiveMsgConnected();

    void onReceiveMsgDisconnected();

    void onReceiveMsgTimeout(String message);

    void onReceiveMsgCardData(byte type, byte[] data);

    void onReceiveMsgToSwipeCard();

    void onReceiveMsgCommandResult(int command, byte[] result);

    void onReceiveMsgProcessingCardData();

    void onReceiveMsgToCalibrateReader();

    void onReceiveMsgSDCardDFailed(String message);

    void onReceiveMsgFailureInfo(int index, String message);

    void onReceiveMsgAutoConfigProgress(int percent);

    void onReceiveMsgAutoConfigProgress(int percent, double result, String profileName);

    void onReceiveMsgAutoConfigCompleted(StructConfigParameters parameters);

    boolean getUserGrant(int type, String message);
}
