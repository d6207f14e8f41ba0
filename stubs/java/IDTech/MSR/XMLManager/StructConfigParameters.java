// Stand-in for the IDTech uniMag card reader SDK (a device): the reader's audio configuration that
// uniMagReaderMsg.onReceiveMsgAutoConfigCompleted hands over. The stand-in never auto-configures.
package IDTech.MSR.XMLManager;

public class StructConfigParameters {
}
