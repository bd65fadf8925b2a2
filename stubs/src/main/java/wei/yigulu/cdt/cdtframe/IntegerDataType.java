// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.cdt.cdtframe;

import java.util.HashMap;
import java.util.Map;

/**
 * Telemetry (yc) values: two points per word (function code n holds points 2n and 2n + 1), 16 bits
 * each, low byte first (points up to 255): a 12-bit two's complement value (-2048..2047), bit 14 overflow, bit 15
 * invalid. A value out of range is sent clamped with the overflow bit. Missing partner points are
 * sent as 0.
 */
public class IntegerDataType extends BaseDateType<Integer> {

    /** Point codes marked invalid; may be null. */
    private final Map<Integer, Boolean> invalids;

    public IntegerDataType(Map<Integer, Integer> dates, Map<Integer, Boolean> invalids) {
        super(dates);
        this.invalids = invalids;
    }

    public Map<Integer, Boolean> getInvalids() {
        return invalids;
    }

    @Override
    protected int pointsPerWord() {
        return 2;
    }

    @Override
    protected int functionCode(int first) {
        return first / 2 <= 0x7F ? first / 2 : -1;
    }

    @Override
    protected void writeWord(byte[] w, int first) {
        for (int j = 0; j < 2; j++) {
            Integer v = dates.get(first + j);
            int x = v == null ? 0 : v;
            int code = Math.max(-2048, Math.min(2047, x)) & 0x0FFF;
            if (x < -2048 || x > 2047) {
                code |= 0x4000;
            }
            if (invalids != null && Boolean.TRUE.equals(invalids.get(first + j))) {
                code |= 0x8000;
            }
            w[1 + j * 2] = (byte) code;
            w[2 + j * 2] = (byte) (code >> 8);
        }
    }

    /** The two values of a yc word. */
    static IntegerDataType fromWord(byte[] w) {
        Map<Integer, Integer> d = new HashMap<>();
        Map<Integer, Boolean> inv = new HashMap<>();
        int first = (w[0] & 0xFF) * 2;
        for (int j = 0; j < 2; j++) {
            int code = (w[1 + j * 2] & 0xFF) | (w[2 + j * 2] & 0xFF) << 8;
            int v = code & 0x0FFF;
            d.put(first + j, (v & 0x800) != 0 ? v - 0x1000 : v);
            inv.put(first + j, (code & 0x8000) != 0);
        }
        return new IntegerDataType(d, inv);
    }
}
