// Stand-in for an outside program that cannot be had here (see the class comment); it talks to the console over loopback only.
package shandongdispatch;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ShanDong dispatch centre's 102 peer, an outside program. It either connects to the
 * console's ShanDong 102 server (channel kind 102m_sd_server) or accepts the console's ShanDong 102
 * client (102m_sd_client), and speaks the frame layout of the console's ShanDongHandlerService:
 * 68 | L (4 bytes, low byte first, body length) | C | S | R | body. It polls with heartbeats (C=FF),
 * rebuilds each file from the file frames (C=01, body = type code, name of nameLength bytes, content;
 * S=01 on the last packet) and confirms each packet (C=02) with result R (00 = received).
 * <p>Usage: {@code java -cp ipfcst-stubs.jar shandongdispatch.ShanDongDispatch connect|listen host port [polls] [nameLength] [charset]}.
 */
public class ShanDongDispatch implements Closeable {

    private static final byte[] HEARTBEAT = {0x68, 0, 0, 0, 0, (byte) 0xFF, 0, 0};

    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    private ShanDongDispatch(Socket socket) throws IOException {
        this.socket = socket;
        socket.setSoTimeout(1000);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    public static ShanDongDispatch connect(String host, int port) throws IOException {
        return new ShanDongDispatch(new Socket(host, port));
    }

    /** Waits up to timeoutMillis for the console's client to connect to this port. */
    public static ShanDongDispatch listen(String host, int port, int timeoutMillis) throws IOException {
        try (ServerSocket server = new ServerSocket()) {
            server.setReuseAddress(true);
            server.bind(new java.net.InetSocketAddress(host, port));
            server.setSoTimeout(timeoutMillis);
            return new ShanDongDispatch(server.accept());
        }
    }

    /**
     * Sends {@code polls} heartbeats and returns the files received; the last packet of each is
     * answered with result {@code lastResult} (0 = received, anything else a failure code).
     */
    public Map<String, byte[]> pull(int polls, int nameLength, Charset charset, int lastResult) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (int i = 0; i < polls; i++) {
            out.write(HEARTBEAT);
            out.flush();
            while (true) {
                byte[] f;
                try {
                    f = read();
                } catch (SocketTimeoutException e) {
                    break;
                }
                int c = f[5] & 0xFF;
                if (c == 0xFF) {
                    break;
                }
                if (c != 0x01) {
                    continue;
                }
                content.write(f, 9 + nameLength, f.length - 9 - nameLength);
                boolean last = f[6] == 0x01;
                out.write(new byte[]{0x68, 0, 0, 0, 0, 0x02, f[6], (byte) (last ? lastResult : 0)});
                out.flush();
                if (last) {
                    byte[] name = Arrays.copyOfRange(f, 9, 9 + nameLength);
                    int n = name.length;
                    while (n > 0 && name[n - 1] == 0) {
                        n--;
                    }
                    String fileName = new String(name, 0, n, charset);
                    if (lastResult == 0) {
                        files.put(fileName, content.toByteArray());
                    }
                    System.out.println((lastResult == 0 ? "received " : "refused ") + fileName);
                    content.reset();
                }
            }
        }
        return files;
    }

    private byte[] read() throws IOException {
        int start;
        do {
            start = in.readUnsignedByte();
        } while (start != 0x68);
        byte[] head = new byte[8];
        in.readFully(head, 1, 7);
        int length = (head[1] & 0xFF) | (head[2] & 0xFF) << 8 | (head[3] & 0xFF) << 16 | (head[4] & 0xFF) << 24;
        byte[] f = Arrays.copyOf(head, 8 + length);
        in.readFully(f, 8, length);
        f[0] = 0x68;
        return f;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[2]);
        try (ShanDongDispatch peer = "listen".equals(args[0]) ? listen(args[1], port, 120000) : connect(args[1], port)) {
            peer.pull(args.length > 3 ? Integer.parseInt(args[3]) : 10, args.length > 4 ? Integer.parseInt(args[4]) : 64,
                    Charset.forName(args.length > 5 ? args[5] : "UTF-8"), 0);
        }
    }
}
