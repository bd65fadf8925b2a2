// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.cdt.cdtframe;

import java.util.HashMap;
import java.util.Map;

/**
 * Status (yx) values: 32 points per word (function code 0xF0 + n holds points 32n .. 32n + 31),
 * one bit each (points up to 511), lowest point in the lowest bit of the first data byte. Missing points are sent as
 * off.
 */
public class BooleanDataType extends BaseDateType<Boolean> {

    public BooleanDataType(Map<Integer, Boolean> dates) {
        super(dates);
    }

    @Override
    protected int pointsPerWord() {
        return 32;
    }

    @Override
    protected int functionCode(int first) {
        return first / 32 <= 0x0F ? 0xF0 + first / 32 : -1;
    }

    @Override
    protected void writeWord(byte[] w, int first) {
        for (int j = 0; j < 32; j++) {
            if (Boolean.TRUE.equals(dates.get(first + j))) {
                w[1 + j / 8] |= 1 << (j % 8);
            }
        }
    }

    /** The 32 states of a yx word. */
    static BooleanDataType fromWord(byte[] w) {
        Map<Integer, Boolean> d = new HashMap<>();
        int first = ((w[0] & 0xFF) - 0xF0) * 32;
        for (int j = 0; j < 32; j++) {
            d.put(first + j, (w[1 + j / 8] >> (j % 8) & 1) == 1);
        }
        return new BooleanDataType(d);
    }
}
