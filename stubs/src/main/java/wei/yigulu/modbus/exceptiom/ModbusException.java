// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.exceptiom;

/**
 * A failed Modbus step: bad request layout, no link, timeout, or an exception response from the
 * slave (code 20000 + the Modbus exception code).
 */
public class ModbusException extends Exception {

    private final int code;
    private final String msg;

    public ModbusException(int code, String msg) {
        super(code + ": " + msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
