// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.asdudataframe;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.Map;

import wei.yigulu.iec104.asdudataframe.qualitydescription.IeCounterReadingQuality;
import wei.yigulu.iec104.asdudataframe.typemodel.IeFourByteInteger;

/**
 * Type 15 (M_IT_NA_1): integrated totals, a signed four-byte reading and a sequence/quality byte
 * each. The map keeps the order of the objects in the frame.
 */
public abstract class CumulativeIntegerType extends AbstractDataFrameType {

    protected Map<IeCounterReadingQuality, IeFourByteInteger> datas = new LinkedHashMap<>();

    public Map<IeCounterReadingQuality, IeFourByteInteger> getDatas() {
        return datas;
    }

    @Override
    protected void readElement(ByteBuf body) {
        int v = body.readIntLE();
        datas.put(new IeCounterReadingQuality(body.readUnsignedByte()), new IeFourByteInteger(v));
    }
}
