// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.netty;

import io.netty.channel.Channel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Decides whether a server accepts a new connection. Filters are asked in order; the first that
 * answers a positive number accepts and the first that answers a negative number rejects. Zero
 * passes to the next filter; when none decides, the connection is accepted.
 */
public class ConnectFilterManager {

    @FunctionalInterface
    public interface ConnectFilter {
        int connectFilter(Channel channel);
    }

    private final List<ConnectFilter> filters = new CopyOnWriteArrayList<>();

    public ConnectFilterManager appendFilter(ConnectFilter filter) {
        filters.add(filter);
        return this;
    }

    public boolean accept(Channel channel) {
        for (ConnectFilter f : filters) {
            int r = f.connectFilter(channel);
            if (r != 0) {
                return r > 0;
            }
        }
        return true;
    }
}
