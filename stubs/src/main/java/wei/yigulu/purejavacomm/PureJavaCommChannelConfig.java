// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.purejavacomm;

import purejavacomm.CommPortIdentifier;
import purejavacomm.SerialPort;

/**
 * Serial line settings (baud rate, data bits, stop bits, parity) and the opening of a port with
 * them through purejavacomm.
 */
public class PureJavaCommChannelConfig {

    public enum Databits {
        DATABITS_5(SerialPort.DATABITS_5), DATABITS_6(SerialPort.DATABITS_6),
        DATABITS_7(SerialPort.DATABITS_7), DATABITS_8(SerialPort.DATABITS_8);

        private final int value;

        Databits(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** The constant for a number of data bits (5 to 8). */
        public static Databits valueOf(Integer value) {
            for (Databits d : values()) {
                if (value != null && d.value == value) {
                    return d;
                }
            }
            throw new IllegalArgumentException("unknown data bits: " + value);
        }
    }

    public enum Stopbits {
        STOPBITS_1(SerialPort.STOPBITS_1), STOPBITS_2(SerialPort.STOPBITS_2), STOPBITS_1_5(SerialPort.STOPBITS_1_5);

        private final int value;

        Stopbits(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** 1 and 2 stop bits; 3 stands for 1.5. */
        public static Stopbits valueOf(Integer value) {
            for (Stopbits d : values()) {
                if (value != null && d.value == value) {
                    return d;
                }
            }
            throw new IllegalArgumentException("unknown stop bits: " + value);
        }
    }

    public enum Paritybit {
        NONE(SerialPort.PARITY_NONE), ODD(SerialPort.PARITY_ODD), EVEN(SerialPort.PARITY_EVEN),
        MARK(SerialPort.PARITY_MARK), SPACE(SerialPort.PARITY_SPACE);

        private final int value;

        Paritybit(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** 0 none, 1 odd, 2 even, 3 mark, 4 space. */
        public static Paritybit valueOf(Integer value) {
            for (Paritybit d : values()) {
                if (value != null && d.value == value) {
                    return d;
                }
            }
            throw new IllegalArgumentException("unknown parity: " + value);
        }
    }

    private int baudRate = 9600;
    private Databits dataBits = Databits.DATABITS_8;
    private Stopbits stopBits = Stopbits.STOPBITS_1;
    private Paritybit parity = Paritybit.NONE;

    /** Opens the named port with these settings; reads time out after readTimeoutMs. */
    public SerialPort open(String portName, int readTimeoutMs) throws Exception {
        SerialPort port = (SerialPort) CommPortIdentifier.getPortIdentifier(portName).open("ipfcst", 2000);
        try {
            port.setSerialPortParams(baudRate, dataBits.value(), stopBits.value(), parity.value());
            port.enableReceiveTimeout(readTimeoutMs);
            return port;
        } catch (Exception e) {
            port.close();
            throw e;
        }
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public Databits getDataBits() {
        return dataBits;
    }

    public void setDataBits(Databits dataBits) {
        this.dataBits = dataBits;
    }

    public Stopbits getStopBits() {
        return stopBits;
    }

    public void setStopBits(Stopbits stopBits) {
        this.stopBits = stopBits;
    }

    public Paritybit getParity() {
        return parity;
    }

    public void setParity(Paritybit parity) {
        this.parity = parity;
    }
}
