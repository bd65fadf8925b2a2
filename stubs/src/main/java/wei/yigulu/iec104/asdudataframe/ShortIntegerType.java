// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.asdudataframe;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.Map;

import wei.yigulu.iec104.asdudataframe.qualitydescription.IeMeasuredQuality;

/**
 * Type 11 (M_ME_NB_1): scaled values, two signed bytes and a quality descriptor each. The map
 * keeps the order of the objects in the frame.
 */
public abstract class ShortIntegerType extends AbstractDataFrameType {

    protected Map<IeMeasuredQuality, Integer> datas = new LinkedHashMap<>();

    public Map<IeMeasuredQuality, Integer> getDatas() {
        return datas;
    }

    @Override
    protected void readElement(ByteBuf body) {
        int v = body.readShortLE();
        datas.put(new IeMeasuredQuality(body.readUnsignedByte()), v);
    }
}
