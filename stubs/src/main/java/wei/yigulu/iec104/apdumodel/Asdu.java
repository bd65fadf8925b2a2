// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.apdumodel;

import wei.yigulu.iec104.asdudataframe.AbstractDataFrameType;

/**
 * The application data unit of an I-frame: type id, variable structure qualifier, cause of
 * transmission (two bytes), common address (two bytes) and the decoded information objects.
 */
public class Asdu {

    /** Variable structure qualifier: sq = 1 when the objects follow one start address. */
    public static class Vsq {
        private final int sq;
        private final int num;

        public Vsq(int b) {
            this.sq = (b >> 7) & 1;
            this.num = b & 0x7F;
        }

        public int getSq() {
            return sq;
        }

        public int getNum() {
            return num;
        }
    }

    /** Cause of transmission: not = the cause number (6 activation, 7 confirmation, 10 termination, 20 interrogated ...). */
    public static class Cot {
        private final int not;
        private final boolean test;
        private final boolean negative;
        private final int originatorAddress;

        public Cot(int b, int originatorAddress) {
            this.not = b & 0x3F;
            this.negative = (b & 0x40) != 0;
            this.test = (b & 0x80) != 0;
            this.originatorAddress = originatorAddress;
        }

        public int getNot() {
            return not;
        }

        public boolean isTest() {
            return test;
        }

        public boolean isNegative() {
            return negative;
        }

        public int getOriginatorAddress() {
            return originatorAddress;
        }
    }

    private final int typeId;
    private final Vsq vsq;
    private final Cot cot;
    private final int commonAddress;
    private AbstractDataFrameType dataFrame;

    public Asdu(int typeId, Vsq vsq, Cot cot, int commonAddress) {
        this.typeId = typeId;
        this.vsq = vsq;
        this.cot = cot;
        this.commonAddress = commonAddress;
    }

    public int getTypeId() {
        return typeId;
    }

    public Vsq getVsq() {
        return vsq;
    }

    public Cot getCot() {
        return cot;
    }

    public int getCommonAddress() {
        return commonAddress;
    }

    /** The handler instance that decoded this ASDU's objects. */
    public AbstractDataFrameType getDataFrame() {
        return dataFrame;
    }

    public void setDataFrame(AbstractDataFrameType dataFrame) {
        this.dataFrame = dataFrame;
    }
}
