// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.netty;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Root of every protocol link: a logger, a shared settings map that handlers read and write, and
 * the create/stop pair.
 */
public abstract class BaseProtocolBuilder {

    protected Logger log = LoggerFactory.getLogger(getClass());

    /** Free settings shared with the frame handlers (point maps, last receive time, ...). */
    private final Map<String, Object> configInfoMap = Collections.synchronizedMap(new HashMap<>());

    /** Opens the link. Servers and serial links block here until the link ends. */
    public abstract void create();

    /** Closes the link and frees its threads. */
    public abstract void stop();

    public Logger getLog() {
        return log;
    }

    public BaseProtocolBuilder setLog(Logger log) {
        this.log = log;
        return this;
    }

    public Map<String, Object> getConfigInfoMap() {
        return configInfoMap;
    }
}
