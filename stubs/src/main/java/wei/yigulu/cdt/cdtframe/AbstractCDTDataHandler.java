// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.cdt.cdtframe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives the decoded frames of a CDT master: the yc values of a frame go to the method of its
 * frame type, and its yx values to processYx.
 */
public abstract class AbstractCDTDataHandler {

    protected Logger log = LoggerFactory.getLogger(getClass());

    protected abstract void processImportantYc(List<BaseDateType> dates);

    protected abstract void processSecondYc(List<BaseDateType> dates);

    protected abstract void processCommonYc(List<BaseDateType> dates);

    protected abstract void processYx(List<BaseDateType> dates);

    /** The serial link is open. */
    public abstract void connected();

    /** The serial link has ended. */
    public abstract void disconnected();

    /** Sends the values of one received frame to the process methods. */
    public void handle(CDTFrameBean frame) {
        List<BaseDateType> yc = new ArrayList<>();
        List<BaseDateType> yx = new ArrayList<>();
        for (BaseDateType d : frame.getDates()) {
            (d instanceof BooleanDataType ? yx : yc).add(d);
        }
        if (!yc.isEmpty()) {
            CDTType t = frame.getCdtType();
            if (t == CDTType.SECONDYC) {
                processSecondYc(yc);
            } else if (t == CDTType.COMMONYC) {
                processCommonYc(yc);
            } else {
                processImportantYc(yc);
            }
        }
        if (!yx.isEmpty()) {
            processYx(yx);
        }
    }

    public Logger getLog() {
        return log;
    }

    public AbstractCDTDataHandler setLog(Logger log) {
        this.log = log;
        return this;
    }
}
