/*
 * Stand-in D-server (the host is not available here): the simulated ECU. It answers request PDUs from the table of
 * the ECU description and checks nothing beyond it.
 */
package dserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

final class SimEcu {

    /** The answers listed for one request prefix, given in turn, the last one repeating. */
    private static final class Entry {
        final byte[] prefix;
        final List<String[]> responses = new ArrayList<>();
        int next;

        Entry(byte[] prefix) {
            this.prefix = prefix;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    /** An ECU that answers no request. */
    boolean silent;

    void add(byte[] prefix, String[] response) {
        Entry entry = entries.stream().filter(e -> Arrays.equals(e.prefix, prefix)).findFirst().orElse(null);
        if (entry == null) {
            entry = new Entry(prefix);
            entries.add(entry);
        }
        entry.responses.add(response);
    }

    /**
     * The longest listed prefix of the request wins; a request not listed gets 7F SID 11 (service not supported).
     * A response token $n repeats byte n of the request. A silent ECU gives null: no response.
     */
    byte[] answer(byte[] request) {
        if (silent) {
            return null;
        }
        Entry best = null;
        for (Entry e : entries) {
            if (e.prefix.length <= request.length && Arrays.equals(e.prefix, 0, e.prefix.length, request, 0, e.prefix.length)
                    && (best == null || e.prefix.length > best.prefix.length)) {
                best = e;
            }
        }
        if (best == null) {
            return new byte[] { 0x7F, request.length > 0 ? request[0] : 0, 0x11 };
        }
        String[] tokens = best.responses.get(Math.min(best.next++, best.responses.size() - 1));
        byte[] response = new byte[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            response[i] = tokens[i].startsWith("$") ? request[Integer.parseInt(tokens[i].substring(1))]
                    : (byte) HexFormat.fromHexDigits(tokens[i]);
        }
        return response;
    }
}
