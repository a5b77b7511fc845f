/*
 * Stand-in for the ESC/POS printer, display and cash drawer at the far end of a javax.comm port.
 * See README.md, "Stand-ins". It reads the commands it is sent and answers the requests among
 * them: DLE EOT n (real-time status), GS g 2 (maintenance counters) and GS I n (identity).
 */
package javax.comm;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;
import java.util.Queue;

/** Parses the bytes sent to the port and queues the device's replies. */
class EscPosDevice {

    private static final int DLE = 0x10;
    private static final int ESC = 0x1B;
    private static final int FS = 0x1C;
    private static final int GS = 0x1D;
    private static final int US = 0x1F;
    private static final int LF = 0x0A;

    private final Queue<Integer> replies = new ArrayDeque<>();
    private final ByteArrayOutputStream command = new ByteArrayOutputStream();
    private final long openedAt = System.currentTimeMillis();
    private long drawerOpenUntil;
    private long linesFed;
    private long charactersPrinted;
    private long cuts;

    /** @return the next reply byte, or -1 when none is pending */
    int nextReply() {
        Integer reply = replies.poll();
        return reply == null ? -1 : reply;
    }

    /** Takes one byte sent to the device. */
    void receive(int b) {
        if (command.size() == 0) {
            if (b == DLE || b == ESC || b == FS || b == GS || b == US) {
                command.write(b);
            } else if (b == LF) {
                linesFed++;
            } else if (b >= 0x20 && b != 0x7F) {
                charactersPrinted++;
            }
            return;
        }
        command.write(b);
        byte[] cmd = command.toByteArray();
        int length = length(cmd);
        if (length == cmd.length) {
            command.reset();
            execute(cmd);
        }
    }

    /** @return the full length of the command, or -1 while more bytes are needed to tell */
    private static int length(byte[] c) {
        int n = c.length;
        int c1 = c[1] & 0xFF;
        switch (c[0]) {
            case ESC:
                switch (c1) {
                    case '@': return 2;
                    case 'c': return 4;
                    case 'p': return 5;
                    // display window: ESC W n 0 destroys, ESC W n 1 x y w h defines
                    case 'W': return n < 4 ? -1 : (c[3] == 1 ? 8 : 4);
                    default: return 3;
                }
            case GS:
                switch (c1) {
                    case 'g': return 6;
                    case 'V': return n < 3 ? -1 : ((c[2] & 0xFF) >= 65 ? 4 : 3);
                    case '(': return withBlock(c);
                    case 'k':
                        if (n < 4) {
                            return -1;
                        }
                        if ((c[2] & 0xFF) >= 65) {
                            return 4 + (c[3] & 0xFF);
                        }
                        return c[n - 1] == 0 ? n : -1;
                    default: return 3;
                }
            case FS:
                return c1 == '(' ? withBlock(c) : 2;
            case DLE:
                if (c1 == 0x04) {
                    return n < 3 ? -1 : (c[2] == 7 ? 4 : 3);
                }
                return c1 == 0x14 ? (n < 3 ? -1 : (c[2] == 8 ? 10 : 5)) : 2;
            default:
                switch (c1) {
                    case '$': return 4;
                    case 'E':
                    case 'X':
                    case 'r': return 3;
                    default: return 2;
                }
        }
    }

    /** Length of GS ( x pL pH ... and FS ( x pL pH ...: five bytes and the pL + pH * 256 that follow. */
    private static int withBlock(byte[] c) {
        return c.length < 5 ? -1 : 5 + (c[3] & 0xFF) + (c[4] & 0xFF) * 256;
    }

    private void execute(byte[] c) {
        int c1 = c[1] & 0xFF;
        if (c[0] == DLE && c1 == 0x04) {
            replies.add(status(c[2]));
        } else if (c[0] == ESC && c1 == 'p') {
            drawerOpenUntil = System.currentTimeMillis() + Long.getLong("javax.comm.drawerOpenMillis", 3000);
        } else if (c[0] == GS && c1 == 'V') {
            cuts++;
        } else if (c[0] == GS && c1 == 'g') {
            int counter = (c[4] & 0xFF) + (c[5] & 0xFF) * 256;
            if (c[2] == '0') {
                reset(counter);
            } else if (c[2] == '2') {
                reply(Long.toString(count(counter)));
            }
        } else if (c[0] == GS && c1 == 'I' && c[2] >= 0x41 && c[2] <= 0x44) {
            String[] identity = {"1.0", "javax.comm stand-in", "ESC/POS stand-in", "0001"};
            reply(identity[c[2] - 0x41]);
        }
    }

    private int status(int n) {
        String set = System.getProperty("javax.comm.status." + n);
        if (set != null) {
            return Integer.decode(set) & 0xFF;
        }
        boolean drawerClosed = System.currentTimeMillis() >= drawerOpenUntil;
        return n == 1 && drawerClosed ? 0x16 : 0x12;
    }

    private long count(int counter) {
        switch (counter) {
            case 0x14: return linesFed;
            case 0x15: return charactersPrinted;
            case 0x32: return cuts;
            case 0x46: return (System.currentTimeMillis() - openedAt) / 3_600_000L;
            default: return 0;
        }
    }

    private void reset(int counter) {
        switch (counter) {
            case 0x14: linesFed = 0; break;
            case 0x15: charactersPrinted = 0; break;
            case 0x32: cuts = 0; break;
            default: break;
        }
    }

    /** Queues a text reply: 0x5F, the text, NUL. */
    private void reply(String text) {
        replies.add(0x5F);
        for (char ch : text.toCharArray()) {
            replies.add((int) ch);
        }
        replies.add(0);
    }
}
