// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.asdudataframe.typemodel;

/**
 * A signed four-byte counter reading.
 */
public class IeFourByteInteger {

    private final Integer value;

    public IeFourByteInteger(int value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
