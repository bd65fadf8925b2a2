/*
 * Encodes telemetry into IEC 104 APDUs and writes each one to a Netty channel. The public senders
 * choose a type id and element size; the private helpers sort the point addresses, split them into
 * frames that each fit one ASDU, read every value from its BaseDataGainer at send time, and add
 * the start byte and length. Each frame's buffer is turned into a byte array and released before
 * the next frame is built.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.workassist.iec104tcp;

import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;

/**
 * Builds and sends IEC 60870-5-104 I-frames: general and counter interrogation commands (C_IC_NA_1,
 * C_CI_NA_1), single points (yx, M_SP_NA_1) and measured values as scaled values (yc, M_ME_NB_1, the type
 * HandelScaledValue decodes on the gather side: value times magnification, rounded to 16 bits).
 * The "Discontinuity" senders address each object on its own (SQ=0); the others send runs of
 * consecutive addresses as sequences (SQ=1). A value that cannot be read goes out marked invalid.
 */
public class SendDataFrameHelper {

    /** ASDU at most 249 bytes (APDU 253) */
    private static final int MAX_ASDU = 249;

    public static void sendTotalSummonFrame(Channel channel, Integer commonAddress, int cot, Logger log) {
        // An interrogation ASDU holds a single object: the three-byte address 0 followed by the
        // qualifier byte, with the cause of transmission supplied by the caller.
        send(channel, asdu(100, 1, false, cot, commonAddress, new byte[]{0, 0, 0, 0x14}), log);
    }

    public static void sendPulseTotalSummonFrame(Channel channel, Integer commonAddress, int cot, Logger log) {
        send(channel, asdu(101, 1, false, cot, commonAddress, new byte[]{0, 0, 0, 0x05}), log);
    }

    public static void sendYxDataFrame(Channel channel, Map<Integer, BaseDataGainer<Boolean>> points, Integer commonAddress, int cot, Logger log) {
        sendSequences(channel, points, 1, 1, commonAddress, cot, log);
    }

    public static void sendYcDataFrame(Channel channel, Map<Integer, BaseDataGainer<Number>> points, Integer commonAddress, int cot, Logger log) {
        sendSequences(channel, points, 11, 3, commonAddress, cot, log);
    }

    public static void sendYxDataFrameDiscontinuity(Channel channel, Map<Integer, BaseDataGainer<Boolean>> points, Integer commonAddress, int cot, Logger log) {
        sendSingles(channel, points, 1, 1, commonAddress, cot, log);
    }

    public static void sendYcDataFrameDiscontinuity(Channel channel, Map<Integer, BaseDataGainer<Number>> points, Integer commonAddress, int cot, Logger log) {
        sendSingles(channel, points, 11, 3, commonAddress, cot, log);
    }

    private static <V> void sendSingles(Channel channel, Map<Integer, BaseDataGainer<V>> points, int type, int size, Integer commonAddress, int cot, Logger log) {
        if (points == null || points.isEmpty()) {
            return;
        }
        // With SQ=0 each object costs a 3-byte address plus its element after the 6-byte header:
        // single points fit (249 − 6) / 4 = 60 per frame and scaled values 243 / 6 = 40; the cap
        // of 127 matches the 7-bit count.
        int perFrame = Math.min(127, (MAX_ASDU - 6) / (3 + size));
        // Copying into a TreeMap sorts the addresses in ascending order, so frames go out in
        // address order whatever map the caller passed.
        List<Integer> addresses = new ArrayList<>(new TreeMap<>(points).keySet());
        for (int i = 0; i < addresses.size(); i += perFrame) {
            List<Integer> part = addresses.subList(i, Math.min(i + perFrame, addresses.size()));
            ByteBuf objects = Unpooled.buffer();
            for (Integer address : part) {
                writeAddress(objects, address);
                writeElement(objects, type, points.get(address), log);
            }
            send(channel, asdu(type, part.size(), false, cot, commonAddress, ByteBufUtil.getBytes(objects)), log);
            objects.release();
        }
    }

    private static <V> void sendSequences(Channel channel, Map<Integer, BaseDataGainer<V>> points, int type, int size, Integer commonAddress, int cot, Logger log) {
        if (points == null || points.isEmpty()) {
            return;
        }
        // With SQ=1 the address is written once, which leaves 240 bytes for elements: 240 single
        // points, capped to 127, or 240 / 3 = 80 scaled values.
        int perFrame = Math.min(127, (MAX_ASDU - 9) / size);
        List<Integer> run = new ArrayList<>();
        for (Integer address : new TreeMap<>(points).keySet()) {
            // A run closes when the next address is not one above its last address or the run is
            // full; addresses 1, 2, 3, 7, 8 go out as runs 1–3 and 7–8.
            if (!run.isEmpty() && (address != run.get(run.size() - 1) + 1 || run.size() == perFrame)) {
                sendSequence(channel, points, run, type, commonAddress, cot, log);
                run.clear();
            }
            run.add(address);
        }
        sendSequence(channel, points, run, type, commonAddress, cot, log);
    }

    private static <V> void sendSequence(Channel channel, Map<Integer, BaseDataGainer<V>> points, List<Integer> run, int type, Integer commonAddress, int cot, Logger log) {
        ByteBuf objects = Unpooled.buffer();
        // Only the first address is written; the receiver counts up from it for the following
        // elements.
        writeAddress(objects, run.get(0));
        for (Integer address : run) {
            writeElement(objects, type, points.get(address), log);
        }
        send(channel, asdu(type, run.size(), true, cot, commonAddress, ByteBufUtil.getBytes(objects)), log);
        objects.release();
    }

    private static void writeAddress(ByteBuf buf, int address) {
        // Information object addresses are three bytes, low byte first.
        buf.writeMediumLE(address);
    }

    /**
     * M_SP_NA_1: SIQ (bit0 value, bit7 invalid); M_ME_NB_1: signed 16-bit value + QDS (bit7 invalid, bit0
     * overflow: the value is held at the 16-bit limit)
     */
    private static void writeElement(ByteBuf buf, int type, BaseDataGainer<?> gainer, Logger log) {
        Object value = null;
        try {
            // A failing gainer does not stop the frame; its value stays null and goes out with the
            // invalid bit set.
            value = gainer.getData();
        } catch (Exception e) {
            log.warn("点位取值失败,以无效值发送", e);
        }
        if (type == 1) {
            // Any non-null value other than Boolean.TRUE is sent as off, not as invalid.
            buf.writeByte(value == null ? 0x80 : (Boolean.TRUE.equals(value) ? 1 : 0));
        } else {
            // For example, 40000.4 rounds to 40000, is written as 32767 and sets the overflow bit;
            // −12.5 rounds to −12, because Math.round rounds halves toward positive infinity.
            long v = value == null ? 0 : Math.round(((Number) value).doubleValue());
            buf.writeShortLE((int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v)));
            buf.writeByte(value == null ? 0x80 : (v > Short.MAX_VALUE || v < Short.MIN_VALUE ? 1 : 0));
        }
    }

    private static byte[] asdu(int type, int count, boolean sequence, int cot, Integer commonAddress, byte[] objects) {
        ByteBuf buf = Unpooled.buffer(6 + objects.length);
        buf.writeByte(type);
        // The top bit marks a sequence and the low seven bits hold the object count, which the
        // callers keep at 127 or below.
        buf.writeByte((sequence ? 0x80 : 0) | count);
        buf.writeByte(cot);
        // The originator address byte is always 0; the common address follows as two bytes, low
        // byte first, and defaults to 1 when it is null.
        buf.writeByte(0);
        buf.writeShortLE(commonAddress == null ? 1 : commonAddress);
        buf.writeBytes(objects);
        byte[] bytes = ByteBufUtil.getBytes(buf);
        buf.release();
        return bytes;
    }

    /**
     * One APDU per write; the 104 link layer fills in N(S)/N(R) over the zero control bytes.
     */
    private static void send(Channel channel, byte[] asdu, Logger log) {
        byte[] apdu = new byte[6 + asdu.length];
        apdu[0] = 0x68;
        // The length counts the four control bytes plus the ASDU, at most 253 for a 249-byte ASDU,
        // so it fits in one unsigned byte.
        apdu[1] = (byte) (4 + asdu.length);
        System.arraycopy(asdu, 0, apdu, 6, asdu.length);
        if (log.isTraceEnabled()) {
            log.trace("发送104报文：{}", ByteBufUtil.hexDump(apdu));
        }
        channel.writeAndFlush(apdu);
    }
}
