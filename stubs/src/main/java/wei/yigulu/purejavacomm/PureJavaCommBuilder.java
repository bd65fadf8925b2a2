// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.purejavacomm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import purejavacomm.SerialPort;
import wei.yigulu.netty.BaseProtocolBuilder;

/**
 * A link over a serial port. create() opens the port, reports connected(), feeds the bytes read to
 * {@link #onBytes} and blocks until the port fails or stop() is called; then it closes the port,
 * reports disconnected() and returns. Bytes that a subclass leaves unconsumed are dropped after a
 * read timeout with nothing new, so a broken frame does not stall the line.
 */
public abstract class PureJavaCommBuilder<T extends PureJavaCommBuilder<T>> extends BaseProtocolBuilder {

    private static final int READ_TIMEOUT_MS = 100;

    protected final String commPortId;
    protected final PureJavaCommChannelConfig config = new PureJavaCommChannelConfig();
    private volatile SerialPort port;
    private volatile OutputStream out;
    protected volatile boolean stopped;

    protected PureJavaCommBuilder(String commPortId) {
        this.commPortId = commPortId;
    }

    /**
     * Handles the bytes buf[0..len) that arrived so far and returns how many of them it used;
     * the rest stay for the next call.
     */
    protected abstract int onBytes(byte[] buf, int len) throws IOException;

    /** Called once per loop turn (about every read timeout) while the port is open. */
    protected void onTick() throws IOException {
    }

    public void connected() {
        log.info("串口 {} 已打开", commPortId);
    }

    public void disconnected() {
        log.info("串口 {} 已关闭", commPortId);
    }

    @Override
    public void create() {
        stopped = false;
        try {
            port = config.open(commPortId, READ_TIMEOUT_MS);
        } catch (Exception e) {
            log.error("打开串口 {} 失败: {}", commPortId, String.valueOf(e));
            return;
        }
        try (InputStream in = port.getInputStream(); OutputStream o = port.getOutputStream()) {
            out = o;
            connected();
            byte[] buf = new byte[4096];
            int len = 0;
            while (!stopped) {
                int n = in.read(buf, len, buf.length - len);
                if (n > 0) {
                    len += n;
                    int used = onBytes(buf, len);
                    System.arraycopy(buf, used, buf, 0, len - used);
                    len -= used;
                    if (len == buf.length) {
                        len = 0;
                    }
                } else {
                    len = 0;
                }
                onTick();
            }
        } catch (IOException e) {
            if (!stopped) {
                log.error("串口 {} 通讯异常: {}", commPortId, String.valueOf(e));
            }
        } finally {
            out = null;
            port.close();
            disconnected();
        }
    }

    /** Writes bytes to the open port. */
    protected void write(byte[] bytes) throws IOException {
        OutputStream o = out;
        if (o == null) {
            throw new IOException("串口 " + commPortId + " 未打开");
        }
        synchronized (this) {
            o.write(bytes);
            o.flush();
        }
        if (log.isDebugEnabled()) {
            log.debug("发送: {}", Arrays.toString(bytes));
        }
    }

    protected boolean isOpen() {
        return out != null;
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @SuppressWarnings("unchecked")
    public T setBaudRate(Integer baudRate) {
        config.setBaudRate(baudRate);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setDataBits(PureJavaCommChannelConfig.Databits dataBits) {
        config.setDataBits(dataBits);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setStopBits(PureJavaCommChannelConfig.Stopbits stopBits) {
        config.setStopBits(stopBits);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setParity(PureJavaCommChannelConfig.Paritybit parity) {
        config.setParity(parity);
        return (T) this;
    }
}
