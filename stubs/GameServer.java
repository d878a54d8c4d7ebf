// Stand-in for the game's server (not the real one): accepts the client, prints every packet it receives, and sends the frames a scenario file lists.

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class GameServer {

    /** One scenario line: "on CODE [len N] [payload HEX] [after MS]: ACTION"; cmd, followUp and payload are for "frame". */
    record Rule(int code, long delay, String action, int cmd, int followUp, byte[] payload, int length, byte[] prefix) {
        /** A packet's payload is as long as len says and begins with the payload's bytes. */
        boolean matches(int cmd, byte[] received) {
            return code == cmd && (length < 0 || received.length == length)
                    && (prefix == null || Arrays.equals(Arrays.copyOf(received, Math.min(received.length, prefix.length)), prefix));
        }
    }

    /** The connected client and the state of what we send it. */
    static class Client {
        final Socket socket;
        final DataOutputStream out;
        int blockSize = 256;
        int sequence = 1;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }
    }

    static final Pattern HEAD = Pattern.compile("on\\s+(-?\\d+)(?:\\s+len\\s+(\\d+))?(?:\\s+payload\\s+((?:[0-9a-fA-F]{2})+))?(?:\\s+after\\s+(\\d+))?\\s*");
    static final Pattern WORD = Pattern.compile("(?:[^\\s\"]|\"(?:[^\"\\\\]|\\\\.)*\")+");
    static final Pattern QUOTED = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"");
    static final Pattern ESCAPE = Pattern.compile("\\\\(.)");

    static final List<Rule> rules = new ArrayList<>();
    static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    static ServerSocket server;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            fail("usage: java stubs/GameServer.java PORT SCENARIO_FILE");
        }
        List<String> lines = Files.readAllLines(Path.of(args[1]));
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                rules.add(parseRule(line));
            } catch (IllegalArgumentException e) {
                fail(args[1] + ":" + (i + 1) + ": bad scenario line: " + line + "\n  " + e.getMessage());
            }
        }
        server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        say("listening on " + args[0]);
        while (!server.isClosed()) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (SocketException e) {
                return; // a delayed "stop" closed the server; it exits the process
            }
            Client client = new Client(socket);
            say("connected");
            try {
                readPackets(client);
            } catch (IOException e) {
                // the client went away, or a "close" rule dropped it
            }
            closeQuietly(client.socket);
            say("disconnected");
        }
    }

    /** Reads blocks, puts each packet back together, prints it and fires the rules for its command. */
    static void readPackets(Client client) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(client.socket.getInputStream()));
        byte[][] parts = new byte[0][];
        int partsSequence = -1;
        while (true) {
            int sequence = in.readUnsignedShort();
            int count = in.readUnsignedByte();
            int index = in.readUnsignedByte();
            byte[] data = new byte[in.readUnsignedShort()];
            in.readFully(data);
            if (index >= count) {
                say("bad block: seq=" + sequence + " count=" + count + " index=" + index);
                continue;
            }
            if (sequence != partsSequence || parts.length != count) {
                parts = new byte[count][];
                partsSequence = sequence;
            }
            parts[index] = data;
            if (Arrays.asList(parts).contains(null)) {
                continue;
            }
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (byte[] part : parts) {
                whole.write(part);
            }
            parts = new byte[0][];
            handlePacket(client, ByteBuffer.wrap(whole.toByteArray()));
        }
    }

    static void handlePacket(Client client, ByteBuffer packet) {
        if (packet.remaining() < 6) {
            say("short packet: " + HexFormat.ofDelimiter(" ").formatHex(packet.array()));
            return;
        }
        int cmd = packet.getShort() & 0xFFFF;
        int length = Math.min(packet.getShort() & 0xFFFF, packet.remaining() - 2);
        int reply = packet.getShort() & 0xFFFF;
        byte[] payload = new byte[length];
        packet.get(payload);
        say("recv cmd=" + cmd + " reply=" + reply + " len=" + length
                + " payload=" + HexFormat.ofDelimiter(" ").formatHex(payload));
        // The handshake's payload: int pingInterval, int maxRetries, short blockSize, UTF nickname.
        if (cmd == 3 && length >= 10 && ByteBuffer.wrap(payload).getShort(8) > 0) {
            synchronized (client) {
                client.blockSize = ByteBuffer.wrap(payload).getShort(8);
            }
        }
        for (Rule rule : rules) {
            if (rule.matches(cmd, payload) && rule.delay() > 0) {
                timer.schedule(() -> run(client, rule), rule.delay(), TimeUnit.MILLISECONDS);
            } else if (rule.matches(cmd, payload)) {
                run(client, rule);
            }
        }
    }

    static void run(Client client, Rule rule) {
        switch (rule.action()) {
            case "frame" -> send(client, rule.cmd(), rule.followUp(), rule.payload());
            case "close" -> {
                if (!client.socket.isClosed()) {
                    say("dropped");
                    closeQuietly(client.socket);
                }
            }
            default -> { // stop
                closeQuietly(client.socket);
                closeQuietly(server);
                say("stopped");
                System.exit(0);
            }
        }
    }

    /** Sends one frame, split into blocks of the connection's block size. */
    static void send(Client client, int cmd, int followUp, byte[] payload) {
        byte[] data = ByteBuffer.allocate(6 + payload.length).putShort((short) cmd)
                .putShort((short) payload.length).putShort((short) followUp).put(payload).array();
        synchronized (client) {
            if (client.socket.isClosed()) {
                return; // the client this was meant for is gone
            }
            int size = client.blockSize;
            int count = (data.length + size - 1) / size;
            if (count > 255) {
                say("not sent: cmd=" + cmd + " would need " + count + " blocks of " + size);
                return;
            }
            int sequence = client.sequence++ & 0xFFFF;
            try {
                for (int i = 0; i < count; i++) {
                    int length = Math.min(size, data.length - i * size);
                    client.out.writeShort(sequence);
                    client.out.writeByte(count);
                    client.out.writeByte(i);
                    client.out.writeShort(length);
                    client.out.write(data, i * size, length);
                }
                client.out.flush();
                say("send cmd=" + cmd + " next=" + followUp + " len=" + payload.length + " blocks=" + count);
            } catch (IOException e) {
                say("send failed: " + e.getMessage());
                closeQuietly(client.socket);
            }
        }
    }

    static Rule parseRule(String line) {
        int colon = line.indexOf(':');
        Matcher head = HEAD.matcher(colon < 0 ? "" : line.substring(0, colon));
        if (!head.matches()) {
            throw new IllegalArgumentException("expected 'on CODE [len N] [payload HEX] [after MS]: ACTION'");
        }
        int code = number(head.group(1), 0, 0xFFFF);
        int length = head.group(2) == null ? -1 : number(head.group(2), 0, 0xFFFF);
        byte[] prefix = head.group(3) == null ? null : HexFormat.of().parseHex(head.group(3));
        long delay = head.group(4) == null ? 0 : number(head.group(4), 0, Integer.MAX_VALUE);
        String rest = line.substring(colon + 1);
        List<String> words = new ArrayList<>();
        Matcher word = WORD.matcher(rest);
        while (word.find()) {
            words.add(word.group());
        }
        if (!word.replaceAll("").isBlank()) {
            throw new IllegalArgumentException("unterminated quoted string");
        }
        String action = words.isEmpty() ? "" : words.get(0);
        if (action.matches("close|stop") && words.size() == 1) {
            return new Rule(code, delay, action, 0, 0, null, length, prefix);
        }
        if (!action.equals("frame") || words.size() < 3) {
            throw new IllegalArgumentException("action must be 'frame CMD FOLLOWUP FIELD...', 'close' or 'stop'");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            for (String field : words.subList(3, words.size())) {
                String type = field.contains(":") ? field.substring(0, field.indexOf(':')) : field;
                String value = field.substring(Math.min(field.length(), type.length() + 1));
                switch (type) {
                    case "byte" -> out.writeByte(number(value, -128, 255));
                    case "short" -> out.writeShort(number(value, -32768, 65535));
                    case "int" -> out.writeInt(number(value, Integer.MIN_VALUE, Integer.MAX_VALUE));
                    case "bool" -> out.writeBoolean(switch (value) {
                        case "true" -> true;
                        case "false" -> false;
                        default -> throw new IllegalArgumentException("bool must be true or false: " + field);
                    });
                    case "utf" -> out.writeUTF(unquote(value));
                    case "bytes" -> out.write(new byte[number(value, 0, 65535)]);
                    case "hex" -> out.write(HexFormat.of().parseHex(value));
                    default -> throw new IllegalArgumentException("unknown field: " + field);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (bytes.size() > 65535) {
            throw new IllegalArgumentException("payload longer than 65535 bytes");
        }
        return new Rule(code, delay, action, number(words.get(1), 0, 0xFFFF),
                number(words.get(2), 0, 0xFFFF), bytes.toByteArray(), length, prefix);
    }

    /** Drops the quotes of a "quoted" text and resolves its escapes \" \\ \n. */
    static String unquote(String text) {
        return QUOTED.matcher(text).replaceAll(quoted -> Matcher.quoteReplacement(
                ESCAPE.matcher(quoted.group(1)).replaceAll(escape -> switch (escape.group(1)) {
                    case "n" -> "\n";
                    case "\"" -> "\"";
                    case "\\" -> "\\\\";
                    default -> throw new IllegalArgumentException("unknown escape \\" + escape.group(1));
                })));
    }

    static int number(String text, long min, long max) {
        try {
            long value = Long.parseLong(text);
            if (value >= min && value <= max) {
                return (int) value;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new IllegalArgumentException("expected a number in " + min + ".." + max + ": '" + text + "'");
    }

    static void fail(String message) {
        System.err.println(message);
        System.exit(2);
    }

    static void say(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
