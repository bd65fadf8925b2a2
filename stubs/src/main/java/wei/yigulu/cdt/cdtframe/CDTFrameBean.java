// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.cdt.cdtframe;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One CDT frame: sync word EB 90 EB 90 EB 90, control word (0x71, type byte, number of
 * information words, source and destination station, check byte) and the information words.
 * Check bytes use the generator x^8 + x^2 + x + 1, inverted. A frame whose type is not set is
 * sent as a yx frame when it holds BooleanDataType values, else as an important yc frame.
 */
public class CDTFrameBean {

    static final byte[] SYNC = {(byte) 0xEB, (byte) 0x90, (byte) 0xEB, (byte) 0x90, (byte) 0xEB, (byte) 0x90};

    private CDTType cdtType;
    private List<BaseDateType> dates;

    public CDTFrameBean(List<BaseDateType> dates) {
        this.dates = dates == null ? new ArrayList<>() : dates;
    }

    public CDTType getCdtType() {
        return cdtType;
    }

    public void setCdtType(CDTType cdtType) {
        this.cdtType = cdtType;
    }

    public List<BaseDateType> getDates() {
        return dates;
    }

    public void setDates(List<BaseDateType> dates) {
        this.dates = dates;
    }

    public CDTType typeToSend() {
        if (cdtType != null) {
            return cdtType;
        }
        return dates.stream().anyMatch(d -> d instanceof BooleanDataType) ? CDTType.YX : CDTType.IMPORTANTYC;
    }

    /** The information words of all values (at most 255 are sent). */
    public List<byte[]> toWords() {
        List<byte[]> words = new ArrayList<>();
        for (BaseDateType d : dates) {
            words.addAll(d.toWords());
        }
        return words.size() > 255 ? words.subList(0, 255) : words;
    }

    /** The whole frame as sent on the line. */
    public byte[] encode() {
        List<byte[]> words = toWords();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SYNC, 0, 6);
        byte[] control = {0x71, (byte) typeToSend().getCode(), (byte) words.size(), 0, 0, 0};
        control[5] = (byte) crc(control, 0, 5);
        out.write(control, 0, 6);
        for (byte[] w : words) {
            out.write(w, 0, 6);
        }
        return out.toByteArray();
    }

    /**
     * Decodes the words (check bytes already verified) of a received frame: function codes 0x00
     * to 0x7F are yc pairs, 0xF0 to 0xFF yx groups; others are skipped.
     */
    public static CDTFrameBean decode(CDTType type, List<byte[]> words) {
        List<BaseDateType> list = new ArrayList<>();
        for (byte[] w : words) {
            int fc = w[0] & 0xFF;
            if (fc <= 0x7F) {
                list.add(IntegerDataType.fromWord(w));
            } else if (fc >= 0xF0) {
                list.add(BooleanDataType.fromWord(w));
            }
        }
        CDTFrameBean f = new CDTFrameBean(list);
        f.setCdtType(type);
        return f;
    }

    /** Check byte of b[off .. off + len). */
    public static int crc(byte[] b, int off, int len) {
        int crc = 0;
        for (int i = off; i < off + len; i++) {
            crc ^= b[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1;
            }
            crc &= 0xFF;
        }
        return ~crc & 0xFF;
    }
}
