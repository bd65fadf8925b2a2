// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.cdt.netty;

import java.util.ArrayList;
import java.util.List;

import wei.yigulu.cdt.cdtframe.AbstractCDTDataHandler;
import wei.yigulu.cdt.cdtframe.CDTFrameBean;
import wei.yigulu.cdt.cdtframe.CDTType;
import wei.yigulu.purejavacomm.PureJavaCommBuilder;

/**
 * CDT receiving side on a serial port: finds the sync words, checks the control word and each
 * information word, and hands every frame to the data handler (words with a bad check byte are
 * left out). create() holds the port open until it fails or stop() is called.
 */
public class CDTMaster extends PureJavaCommBuilder<CDTMaster> {

    private final AbstractCDTDataHandler dataHandler;

    public CDTMaster(String commPortId, AbstractCDTDataHandler dataHandler) {
        super(commPortId);
        this.dataHandler = dataHandler;
    }

    public AbstractCDTDataHandler getDataHandler() {
        return dataHandler;
    }

    @Override
    public void connected() {
        super.connected();
        dataHandler.connected();
    }

    @Override
    public void disconnected() {
        super.disconnected();
        dataHandler.disconnected();
    }

    @Override
    protected int onBytes(byte[] buf, int len) {
        int off = 0;
        while (true) {
            int s = findSync(buf, off, len);
            if (s < 0) {
                return Math.max(off, len - 5);
            }
            if (len - s < 12) {
                return s;
            }
            if ((CDTFrameBean.crc(buf, s + 6, 5) & 0xFF) != (buf[s + 11] & 0xFF)) {
                off = s + 1;
                continue;
            }
            int n = buf[s + 8] & 0xFF;
            if (len - s < 12 + 6 * n) {
                return s;
            }
            List<byte[]> words = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                int w = s + 12 + 6 * i;
                if (CDTFrameBean.crc(buf, w, 5) == (buf[w + 5] & 0xFF)) {
                    byte[] word = new byte[6];
                    System.arraycopy(buf, w, word, 0, 6);
                    words.add(word);
                }
            }
            try {
                dataHandler.handle(CDTFrameBean.decode(CDTType.of(buf[s + 7] & 0xFF), words));
            } catch (RuntimeException e) {
                log.error("cdt 帧处理失败", e);
            }
            off = s + 12 + 6 * n;
        }
    }

    private static int findSync(byte[] buf, int off, int len) {
        for (int i = off; i + 6 <= len; i++) {
            if (buf[i] == (byte) 0xEB && buf[i + 1] == (byte) 0x90 && buf[i + 2] == (byte) 0xEB
                    && buf[i + 3] == (byte) 0x90 && buf[i + 4] == (byte) 0xEB && buf[i + 5] == (byte) 0x90) {
                return i;
            }
        }
        return -1;
    }
}
