// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.asdudataframe;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

/**
 * Type 21 (M_ME_ND_1): normalized values without quality descriptor, two signed bytes each.
 */
public abstract class NoQualityNormalizedIntegerType extends AbstractDataFrameType {

    protected List<Integer> datas = new ArrayList<>();

    public List<Integer> getDatas() {
        return datas;
    }

    @Override
    protected void readElement(ByteBuf body) {
        datas.add((int) body.readShortLE());
    }
}
