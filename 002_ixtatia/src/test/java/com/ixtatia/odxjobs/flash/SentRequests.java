package com.ixtatia.odxjobs.flash;

import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Collects the request PDUs that the jobs log ("<service> [<hex bytes>]" for each request), in order, as hex. */
public final class SentRequests extends Handler {

    private static final Pattern REQUEST = Pattern.compile("\\S+ \\[([0-9A-F ]+)\\]");

    private final List<String> sent;

    public SentRequests(List<String> sent) {
        this.sent = sent;
    }

    @Override
    public void publish(LogRecord r) {
        Matcher m = REQUEST.matcher(String.valueOf(r.getMessage()));
        if (m.matches()) {
            sent.add(m.group(1));
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
