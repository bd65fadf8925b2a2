// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.cdt.cdtframe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Values of a CDT frame keyed by point code. Each information word is six bytes: function code,
 * four data bytes and a check byte.
 */
public abstract class BaseDateType<T> {

    protected Map<Integer, T> dates;

    protected BaseDateType(Map<Integer, T> dates) {
        this.dates = dates == null ? new TreeMap<>() : dates;
    }

    public Map<Integer, T> getDates() {
        return dates;
    }

    /** Points per information word. */
    protected abstract int pointsPerWord();

    /** Function code of the word that holds the points from first on; -1 when out of range. */
    protected abstract int functionCode(int first);

    /** Fills the four data bytes of the word holding points first .. first + pointsPerWord() - 1. */
    protected abstract void writeWord(byte[] word, int first);

    /** The information words for these values, in point order. */
    public List<byte[]> toWords() {
        List<byte[]> words = new ArrayList<>();
        int last = -1;
        for (Integer k : new TreeMap<>(dates).keySet()) {
            int first = k / pointsPerWord() * pointsPerWord();
            if (first != last && functionCode(first) >= 0) {
                byte[] w = new byte[6];
                w[0] = (byte) functionCode(first);
                writeWord(w, first);
                w[5] = (byte) CDTFrameBean.crc(w, 0, 5);
                words.add(w);
                last = first;
            }
        }
        return words;
    }
}
