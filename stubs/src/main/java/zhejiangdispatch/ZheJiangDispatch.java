// Stand-in for an outside program that cannot be had here (see the class comment); it talks to the console over loopback only.
package zhejiangdispatch;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ZheJiang district dispatch 102 server, an outside program, which the console's
 * ZheJiang 102 client (channel kind zj102_client) connects to. It answers the client's reset request
 * (10 40 FF FF 3E 16) with the reset answer (10 0B FF FF 09 16), rebuilds each file from the 68 packets
 * (68 L L 68 C A type 01 last A 00 packetNo name(nameLength bytes) content CS 16, last = 07 on the final
 * packet, 08 before it; the station address A is one byte), asks for the next packet (C=0B, cause 96)
 * and at the final packet reports the file received (C=53, cause 96, with the file name). It stops when
 * the client closes the link or nothing arrives for the timeout.
 * <p>Usage: {@code java -cp ipfcst-stubs.jar zhejiangdispatch.ZheJiangDispatch host port [nameLength] [charset]}.
 */
public class ZheJiangDispatch {

    /** Accepts one connection on host:port and returns the files received on it. */
    public static Map<String, byte[]> serve(String host, int port, int timeoutMillis, int nameLength, Charset charset) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ServerSocket server = new ServerSocket()) {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(host, port));
            server.setSoTimeout(timeoutMillis);
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(timeoutMillis);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                while (true) {
                    byte[] f;
                    try {
                        f = read(in);
                    } catch (EOFException | SocketTimeoutException | SocketException e) {
                        return files;
                    }
                    if (f[0] == 0x10) {
                        if ((f[1] & 0xFF) == 0x40) {
                            out.write(new byte[]{0x10, 0x0B, (byte) 0xFF, (byte) 0xFF, 0x09, 0x16});
                        }
                    } else {
                        int length = (f[1] & 0xFF) | (f[2] & 0xFF) << 8;
                        content.write(f, 12 + nameLength, 4 + length - 12 - nameLength);
                        byte[] name = Arrays.copyOfRange(f, 12, 12 + nameLength);
                        if (f[8] == 0x07) {
                            int n = name.length;
                            while (n > 0 && name[n - 1] == 0) {
                                n--;
                            }
                            files.put(new String(name, 0, n, charset), content.toByteArray());
                            System.out.println("received " + new String(name, 0, n, charset));
                            content.reset();
                            out.write(answer(0x53, f, Arrays.copyOf(name, n)));
                        } else {
                            out.write(answer(0x0B, f, new byte[0]));
                        }
                    }
                    out.flush();
                }
            }
        }
    }

    /** 68 L L 68 C A type 01 packetNo 96 00 00 00 00 00 00 00 name CS 16 */
    private static byte[] answer(int control, byte[] packet, byte[] name) {
        int length = 13 + name.length;
        byte[] f = new byte[length + 6];
        byte[] head = {0x68, (byte) length, (byte) (length >> 8), 0x68, (byte) control, packet[5], packet[6], 0x01,
                packet[11], (byte) 0x96};
        System.arraycopy(head, 0, f, 0, head.length);
        System.arraycopy(name, 0, f, 17, name.length);
        int sum = 0;
        for (int i = 4; i < 4 + length; i++) {
            sum += f[i] & 0xFF;
        }
        f[4 + length] = (byte) sum;
        f[5 + length] = 0x16;
        return f;
    }

    private static byte[] read(DataInputStream in) throws IOException {
        int start = in.readUnsignedByte();
        if (start == 0x10) {
            byte[] f = new byte[6];
            in.readFully(f, 1, 5);
            f[0] = 0x10;
            return f;
        }
        if (start != 0x68) {
            throw new IOException("unexpected start byte " + Integer.toHexString(start));
        }
        byte[] head = new byte[4];
        in.readFully(head, 1, 3);
        int length = (head[1] & 0xFF) | (head[2] & 0xFF) << 8;
        byte[] f = Arrays.copyOf(head, length + 6);
        in.readFully(f, 4, length + 2);
        f[0] = 0x68;
        return f;
    }

    public static void main(String[] args) throws IOException {
        serve(args[0], Integer.parseInt(args[1]), 120000, args.length > 2 ? Integer.parseInt(args[2]) : 64,
                Charset.forName(args.length > 3 ? args[3] : "UTF-8"));
    }
}
