// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.domain;

/**
 * The Modbus read function codes.
 */
public enum FunctionCode {
    READ_COILS(1),
    READ_DISCRETE_INPUTS(2),
    READ_HOLDING_REGISTERS(3),
    READ_INPUT_REGISTERS(4);

    private final int code;

    FunctionCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The function with this code; IllegalArgumentException for any other code. */
    public static FunctionCode valueOf(Integer code) {
        for (FunctionCode f : values()) {
            if (code != null && f.code == code) {
                return f;
            }
        }
        throw new IllegalArgumentException("unsupported modbus function code: " + code);
    }
}
