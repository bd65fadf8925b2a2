// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.asdudataframe.typemodel;

/**
 * Information object address (three bytes, low byte first).
 */
public class InformationBodyAddress {

    private final int address;

    public InformationBodyAddress(int address) {
        this.address = address;
    }

    public int getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return String.valueOf(address);
    }
}
