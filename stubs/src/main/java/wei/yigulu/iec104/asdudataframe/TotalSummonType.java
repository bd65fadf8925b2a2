// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.asdudataframe;

import io.netty.buffer.ByteBuf;

/**
 * Type 100 (C_IC_NA_1): general interrogation, one qualifier byte (20 = station interrogation).
 * The cause of transmission tells activation (6), confirmation (7) and termination (10).
 */
public abstract class TotalSummonType extends AbstractDataFrameType {

    protected int qoi;

    public int getQoi() {
        return qoi;
    }

    @Override
    protected void readElement(ByteBuf body) {
        qoi = body.readUnsignedByte();
    }
}
