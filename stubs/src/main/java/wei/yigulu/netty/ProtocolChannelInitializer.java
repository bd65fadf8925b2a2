// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;

/**
 * Channel initializer that knows the builder it sets channels up for.
 */
public abstract class ProtocolChannelInitializer<C extends Channel> extends ChannelInitializer<C> {

    protected final BaseProtocolBuilder builder;

    public ProtocolChannelInitializer(BaseProtocolBuilder builder) {
        this.builder = builder;
    }
}
