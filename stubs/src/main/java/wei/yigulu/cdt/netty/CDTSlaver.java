// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.cdt.netty;

import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

import wei.yigulu.cdt.cdtframe.AbstractCDTDataTransmitter;
import wei.yigulu.cdt.cdtframe.CDTFrameBean;
import wei.yigulu.purejavacomm.PureJavaCommBuilder;

/**
 * CDT sending side on a serial port. Once a second it sends the next step of the cycle
 * important yc, yx, second yc, important yc, yx, common yc, so important yc and yx go every 3 s,
 * second and common yc every 6 s. Frames with no information words are not sent. create() holds
 * the port open until a write fails or stop() is called; bytes received are ignored.
 */
public class CDTSlaver extends PureJavaCommBuilder<CDTSlaver> {

    private final AbstractCDTDataTransmitter dataTransmitter;
    private final List<Supplier<List<CDTFrameBean>>> cycle;
    private int step;
    private long nextSend;

    public CDTSlaver(String commPortId, AbstractCDTDataTransmitter dataTransmitter) {
        super(commPortId);
        this.dataTransmitter = dataTransmitter;
        this.cycle = List.of(dataTransmitter::transmitImportantYc, dataTransmitter::transmitYx,
                dataTransmitter::transmitSecondYc, dataTransmitter::transmitImportantYc,
                dataTransmitter::transmitYx, dataTransmitter::transmitCommonYc);
    }

    public AbstractCDTDataTransmitter getDataTransmitter() {
        return dataTransmitter;
    }

    @Override
    public void connected() {
        super.connected();
        dataTransmitter.connected();
    }

    @Override
    public void disconnected() {
        super.disconnected();
        dataTransmitter.disconnected();
    }

    @Override
    protected int onBytes(byte[] buf, int len) {
        return len;
    }

    @Override
    protected void onTick() throws IOException {
        long now = System.currentTimeMillis();
        if (now < nextSend) {
            return;
        }
        nextSend = now + 1000;
        List<CDTFrameBean> frames = cycle.get(step).get();
        step = (step + 1) % cycle.size();
        if (frames == null) {
            return;
        }
        for (CDTFrameBean f : frames) {
            if (f != null && !f.toWords().isEmpty()) {
                write(f.encode());
            }
        }
    }
}
