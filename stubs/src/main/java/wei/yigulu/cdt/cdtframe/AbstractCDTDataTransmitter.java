// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.cdt.cdtframe;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives a CDT slave the frames to send; asked again before each send (see CDTSlaver for the
 * cycle).
 */
public abstract class AbstractCDTDataTransmitter {

    protected Logger log = LoggerFactory.getLogger(getClass());

    public abstract List<CDTFrameBean> transmitImportantYc();

    public abstract List<CDTFrameBean> transmitSecondYc();

    public abstract List<CDTFrameBean> transmitCommonYc();

    public abstract List<CDTFrameBean> transmitYx();

    /** The serial link is open. */
    public abstract void connected();

    /** The serial link has ended. */
    public abstract void disconnected();

    public Logger getLog() {
        return log;
    }

    public AbstractCDTDataTransmitter setLog(Logger log) {
        this.log = log;
        return this;
    }
}
