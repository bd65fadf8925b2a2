// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.asdudataframe.qualitydescription;

/**
 * Quality descriptor of a measured value (QDS): OV overflow (bit 0), BL blocked (4), SB
 * substituted (5), NT not topical (6), IV invalid (7). Each instance stands for one value, so
 * instances are equal only to themselves.
 */
public class IeMeasuredQuality {

    private final int value;

    public IeMeasuredQuality(int value) {
        this.value = value & 0xFF;
    }

    /** A value that is valid, topical, not blocked and not overflowed; substituted values count as good. */
    public boolean isGoodValue() {
        return (value & 0xD1) == 0;
    }

    public int getValue() {
        return value;
    }
}
