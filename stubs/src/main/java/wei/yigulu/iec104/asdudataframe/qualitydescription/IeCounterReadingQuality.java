// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.asdudataframe.qualitydescription;

/**
 * Sequence and quality byte of a counter reading: sequence number (bits 0-4), CY carry (5), CA
 * counter adjusted (6), IV invalid (7). Each instance stands for one reading, so instances are
 * equal only to themselves.
 */
public class IeCounterReadingQuality {

    private final int value;

    public IeCounterReadingQuality(int value) {
        this.value = value & 0xFF;
    }

    /** A reading that is not marked invalid. */
    public boolean isGoodValue() {
        return (value & 0x80) == 0;
    }

    public int getSequenceNumber() {
        return value & 0x1F;
    }

    public int getValue() {
        return value;
    }
}
