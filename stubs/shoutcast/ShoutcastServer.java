/*
 * Stand-in for a SHOUTCAST streaming server, which cannot be had here. The station screens reach
 * it at http://localhost:PORT/... for their live streams, the server statistics of the track info
 * dialog, the playlist files that expand into its stream, and plain audio files to download.
 *
 * Run:   java stubs/shoutcast/ShoutcastServer.java 8000 [audiofile]
 * Tests: ShoutcastServer s = ShoutcastServer.start(8000, file); ... s.stop();
 *
 * Served paths (every answer is computed from the server's state):
 *   /stream                 the audio file, looped and paced at the bitrate, with icy-name and icy-br;
 *                           with "Icy-MetaData: 1" also icy-metaint and StreamTitle='...'; blocks
 *                           holding the title of the track of the rotation being sent
 *   /stats (?sid=1)         statistics XML: STREAMSTATUS, CURRENTLISTENERS (open /stream
 *                           connections), UNIQUELISTENERS (distinct addresses among them),
 *                           PEAKLISTENERS, MAXLISTENERS, BITRATE, SERVERTITLE, SONGTITLE
 *   /listen.pls, /listen.m3u, /listen.asx, /listen.xspf   playlists of the stream URL (from Host)
 *   /files/NAME.mp3         the audio file as a download (audio/mpeg with Content-Length)
 *   /                       an HTML status page (text/html)
 * Without an audio file it sends silent MPEG audio frames. Past MAXLISTENERS a stream is refused.
 */
package shoutcast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ShoutcastServer {

    // Settings
    final String name = "Localhost Radio";
    final int bitrate = 128;
    final int maxListeners = 32;
    final int metaInterval = 8192;
    final long trackMillis = 30000;
    /**
     * Titles come from this fixed list, switched by the clock every trackMillis, unlike a real
     * SHOUTCAST server, which takes them from the metadata its source sends.
     */
    final String[] rotation = { "Localhost Band - The Opening Song", "Stand-in Artist - Second Song",
            "Another Artist - Third Song" };

    private final ServerSocket serverSocket;
    private final Thread acceptor;
    private final byte[] audio;
    private final long startMillis = System.currentTimeMillis();
    private final List<Socket> listeners = new ArrayList<>();
    private final Set<Socket> clients = new HashSet<>();
    private int peakListeners;
    private volatile boolean running = true;

    private ShoutcastServer(int port, byte[] audio) throws IOException {
        this.audio = audio;
        // Listens on the loopback address only, so unlike a real SHOUTCAST server it cannot be
        // reached from other machines.
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::acceptLoop, "shoutcast-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts serving on port (0 picks a free one); audioFile may be null. */
    public static ShoutcastServer start(int port, String audioFile) throws IOException {
        return new ShoutcastServer(port, audioFile != null ? Files.readAllBytes(Paths.get(audioFile)) : silence());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
        ShoutcastServer server = start(port, args.length > 1 ? args[1] : null);
        System.out.println("SHOUTCAST stand-in on http://localhost:" + server.getPort() + "/stream");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Closes the listening socket and every open connection. Waits for the acceptor to leave
     * accept(), which keeps the socket listening until it returns, so a later connect is refused.
     */
    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        try {
            acceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }

    /** The track of the rotation being sent now: each lasts trackMillis. */
    String currentSong() {
        long elapsed = System.currentTimeMillis() - startMillis;
        return rotation[(int) ((elapsed / trackMillis) % rotation.length)];
    }

    synchronized int currentListeners() {
        return listeners.size();
    }

    synchronized int uniqueListeners() {
        Set<InetAddress> addresses = new HashSet<>();
        for (Socket s : listeners) {
            addresses.add(s.getInetAddress());
        }
        return addresses.size();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                synchronized (this) {
                    clients.add(socket);
                }
                Thread t = new Thread(() -> handle(socket), "shoutcast-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // the socket was closed by stop()
            }
        }
    }

    private void handle(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) {
                return;
            }
            Map<String, String> headers = new LinkedHashMap<>();
            String line;
            while ((line = in.readLine()) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String[] parts = requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            int query = target.indexOf('?');
            String path = query >= 0 ? target.substring(0, query) : target;
            String host = headers.containsKey("host") ? headers.get("host") : "localhost:" + getPort();
            String base = "http://" + host;
            OutputStream out = socket.getOutputStream();
            if (!parts[0].equals("GET")) {
                send(out, "405 Method Not Allowed", "text/plain", "GET only\n");
            } else if (path.equals("/stream")) {
                stream(socket, out, "1".equals(headers.get("icy-metadata")));
            } else if (path.equals("/stats")) {
                send(out, "200 OK", "text/xml", statsXml());
            } else if (path.equals("/listen.pls")) {
                send(out, "200 OK", "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + base + "/stream\nTitle1="
                        + name + "\nLength1=-1\nVersion=2\n");
            } else if (path.equals("/listen.m3u")) {
                send(out, "200 OK", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1," + name + "\n" + base + "/stream\n");
            } else if (path.equals("/listen.asx")) {
                send(out, "200 OK", "video/x-ms-asf", "<asx version=\"3.0\">\n<title>" + xml(name) + "</title>\n<entry>\n<ref href=\""
                        + xml(base) + "/stream\"/>\n</entry>\n</asx>\n");
            } else if (path.equals("/listen.xspf")) {
                send(out, "200 OK", "application/xspf+xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\">\n<trackList>\n<track>\n<location>"
                        + xml(base) + "/stream</location>\n<title>" + xml(name) + "</title>\n</track>\n</trackList>\n</playlist>\n");
            } else if (path.startsWith("/files/") && path.endsWith(".mp3") && path.length() > 11) {
                sendBytes(out, "200 OK", "audio/mpeg", audio);
            } else if (path.equals("/") || path.equals("/index.html")) {
                send(out, "200 OK", "text/html", "<html><head><title>" + xml(name) + "</title></head><body><h1>" + xml(name)
                        + "</h1><p>Stream: <a href=\"/stream\">" + xml(base) + "/stream</a></p><p>Listeners: " + currentListeners()
                        + " of " + maxListeners + "</p><p>Current song: " + xml(currentSong()) + "</p></body></html>\n");
            } else {
                send(out, "404 Not Found", "text/plain", "Not found: " + path + "\n");
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            synchronized (this) {
                clients.remove(socket);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private String statsXml() {
        int current;
        int unique;
        int peak;
        synchronized (this) {
            current = currentListeners();
            unique = uniqueListeners();
            peak = peakListeners;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<SHOUTCASTSERVER>"
                + "<CURRENTLISTENERS>" + current + "</CURRENTLISTENERS>"
                + "<PEAKLISTENERS>" + peak + "</PEAKLISTENERS>"
                + "<MAXLISTENERS>" + maxListeners + "</MAXLISTENERS>"
                + "<UNIQUELISTENERS>" + unique + "</UNIQUELISTENERS>"
                + "<SERVERTITLE>" + xml(name) + "</SERVERTITLE>"
                + "<SONGTITLE>" + xml(currentSong()) + "</SONGTITLE>"
                + "<STREAMSTATUS>" + (running ? 1 : 0) + "</STREAMSTATUS>"
                + "<STREAMPATH>/stream</STREAMPATH>"
                + "<BITRATE>" + bitrate + "</BITRATE>"
                + "<CONTENT>audio/mpeg</CONTENT>"
                + "</SHOUTCASTSERVER>\n";
    }

    /** Loops the audio at the bitrate until the client closes; metadata blocks when asked for. */
    private void stream(Socket socket, OutputStream out, boolean metadata) throws IOException {
        synchronized (this) {
            if (listeners.size() >= maxListeners) {
                send(out, "503 Service Unavailable", "text/plain", "Server full\n");
                return;
            }
            listeners.add(socket);
            peakListeners = Math.max(peakListeners, listeners.size());
        }
        try {
            StringBuilder head = new StringBuilder("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n");
            head.append("icy-name: ").append(name).append("\r\nicy-br: ").append(bitrate).append("\r\n");
            if (metadata) {
                head.append("icy-metaint: ").append(metaInterval).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            int bytesPerSecond = bitrate * 1000 / 8;
            long begin = System.currentTimeMillis();
            long sent = 0;
            // Each listener gets its own copy of the audio from the start, looped and paced from
            // its own connect time, unlike a real SHOUTCAST server, where all listeners share the
            // one live feed from its source.
            int position = 0;
            int untilMeta = metaInterval;
            byte[] chunk = new byte[1024];
            while (running) {
                int n = Math.min(chunk.length, metadata ? untilMeta : chunk.length);
                for (int i = 0; i < n; i++) {
                    chunk[i] = audio[position];
                    position = (position + 1) % audio.length;
                }
                out.write(chunk, 0, n);
                sent += n;
                if (metadata) {
                    untilMeta -= n;
                    if (untilMeta == 0) {
                        out.write(metadataBlock("StreamTitle='" + currentSong() + "';"));
                        untilMeta = metaInterval;
                    }
                }
                long due = begin + sent * 1000 / bytesPerSecond;
                long wait = due - System.currentTimeMillis();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        } catch (SocketException e) {
            // the listener disconnected
        } finally {
            synchronized (this) {
                listeners.remove(socket);
            }
        }
    }

    /** A length byte (in 16-byte units) and the text padded with zeros to that length. */
    static byte[] metadataBlock(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int units = Math.min(255, (bytes.length + 15) / 16);
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(bytes, 0, block, 1, Math.min(bytes.length, units * 16));
        return block;
    }

    private static void send(OutputStream out, String status, String type, String body) throws IOException {
        sendBytes(out, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(OutputStream out, String status, String type, byte[] body) throws IOException {
        String charset = type.startsWith("audio/") ? "" : "; charset=UTF-8";
        String head = "HTTP/1.0 " + status + "\r\nContent-Type: " + type + charset + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** About two seconds of silent MPEG-1 Layer III frames at 128 kbit/s, 44.1 kHz. */
    private static byte[] silence() {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        for (int i = 0; i < 77; i++) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x64;
            frames.write(frame, 0, frame.length);
        }
        return frames.toByteArray();
    }
}
