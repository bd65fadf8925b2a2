// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.apdumodel;

import io.netty.channel.Channel;

import org.slf4j.Logger;

import wei.yigulu.netty.BaseProtocolBuilder;

/**
 * A received I-frame as given to the ASDU handlers: the channel it came on, the builder that owns
 * that channel, the builder's logger and the decoded ASDU.
 */
public class Apdu {

    private final Channel channel;
    private final BaseProtocolBuilder iec104Builder;
    private final Asdu asdu;

    public Apdu(Channel channel, BaseProtocolBuilder iec104Builder, Asdu asdu) {
        this.channel = channel;
        this.iec104Builder = iec104Builder;
        this.asdu = asdu;
    }

    public Channel getChannel() {
        return channel;
    }

    public BaseProtocolBuilder getIec104Builder() {
        return iec104Builder;
    }

    public Asdu getAsdu() {
        return asdu;
    }

    public Logger getLog() {
        return iec104Builder.getLog();
    }
}
