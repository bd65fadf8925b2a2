// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.cdt.cdtframe;

/**
 * CDT frame types and their type byte in the control word.
 */
public enum CDTType {
    IMPORTANTYC(0x61),
    SECONDYC(0xC2),
    COMMONYC(0xB3),
    YX(0xF4);

    private final int code;

    CDTType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The type with this type byte, or null. */
    public static CDTType of(int code) {
        for (CDTType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }
}
