// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.asdudataframe;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import wei.yigulu.iec104.apdumodel.Apdu;
import wei.yigulu.iec104.apdumodel.Asdu;
import wei.yigulu.iec104.asdudataframe.typemodel.InformationBodyAddress;

/**
 * Base of the ASDU data frames. A new instance decodes the information objects of one received
 * ASDU and is then asked to handle it. With sq = 1 the objects follow a single start address,
 * otherwise each object has its own address (three bytes, low byte first).
 */
public abstract class AbstractDataFrameType {

    protected List<InformationBodyAddress> addresses = new ArrayList<>();

    public List<InformationBodyAddress> getAddresses() {
        return addresses;
    }

    /** Reads vsq.getNum() information objects from the body. */
    public void loadByteBuf(ByteBuf body, Asdu.Vsq vsq) {
        for (int i = 0; i < vsq.getNum(); i++) {
            if (vsq.getSq() == 0 || i == 0) {
                addresses.add(new InformationBodyAddress(body.readUnsignedMediumLE()));
            }
            readElement(body);
        }
    }

    /** Reads one information element (the part after the address). */
    protected abstract void readElement(ByteBuf body);

    /**
     * Handles the received ASDU. Each returned array is one whole APDU that is then written to
     * the channel the frame came on (I-frame sequence numbers are filled in on writing); null or
     * an empty array sends nothing.
     */
    public abstract byte[][] handleAndAnswer(Apdu apdu) throws Exception;
}
