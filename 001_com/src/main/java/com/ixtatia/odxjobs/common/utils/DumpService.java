package com.ixtatia.odxjobs.common.utils;

import asam.d.MCDException;
import asam.d.MCDRequest;
import asam.d.MCDResponse;
import asam.d.MCDResponses;
import asam.d.MCDResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.logging.Logger;

/**
 * Dumps diagnostic service communication to a file.
 */
@SuppressWarnings("PMD")
public class DumpService {
    /** 
     * Buffered output stream.
     */
    public BufferedOutputStream out = null;
    /** print writer instance. */
    public PrintWriter pw = null;
    /** Singleton instance. */
    public static DumpService dump = null;
    /** File instance. */
    public File path;

    /** Logger instance. */
    static Logger logger = Logger.getLogger("dumpservice");

    /**
     * Constructor of DumpService. Initialize the path if necessary, creates a
     * file output stream and writes to output stream.
     * 
     * @param dumpPath
     *            the file path and name
     */
    public DumpService(String dumpPath) {
        try {
            path = new File(dumpPath);
            // A path that is not an existing directory is replaced by its parent, so a file path
            // may be given. With no parent, services.txt lands in the working directory.
            if (!path.isDirectory()) {
                path = path.getParentFile();
            }
            // Any existing services.txt in that directory is overwritten.
            FileOutputStream fo = new FileOutputStream(new File(path, "services.txt"));
            out = new BufferedOutputStream(fo);
            pw = new PrintWriter(out);
            pw.print("{\n");
            logger.info("dumping comunication to:" + path.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the Dump Service.
     */
    public static void init() {
        logger.info("dumping init");
        // Dumping is enabled only when the FlashjobDump environment variable is set. Its value is
        // the dump path, and later calls keep the first instance.
        if (System.getenv().containsKey("FlashjobDump")) {
            if (dump != null) {
                return;
            }
            String dumpPath = System.getenv("FlashjobDump");

            dump = new DumpService(dumpPath);
        }
    }

    /**
     * Write output to stream.
     */
    public void flush() {

        if (out != null) {
            try {
                // Closes the brace written by the constructor; every call appends another one.
                pw.print("}\n");
                pw.flush();
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** static string of hex values. */
    private static final String HEXES = "0123456789ABCDEF";

    /**
     * Get hex string representation of byte array.
     * 
     * @param raw
     *            the byte array
     */
    void getHex(byte[] raw) {
        // Hex bytes go straight to out beneath pw, so pw's buffered text must be flushed first or
        // it would land after the hex.
        pw.flush();
        try {
            boolean first = true;
            for (byte singleByte : raw) {
                if (!first) {
                    out.write(' ');
                } else {
                    first = false;
                }
                // Masking before the shift keeps the index in 0..15 for negative bytes; {0x0A,
                // 0xFF} is written as "0A FF".
                out.write(HEXES.charAt((singleByte & 0xF0) >> 4));
                out.write(HEXES.charAt((singleByte & 0x0F)));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a log service from the given request and its result.
     * 
     * @param req
     *            the MCDRequest instance
     * @param result
     *            the MCDResult instance
     */
    public void LogService(MCDRequest req, MCDResult result) {
        try {
            String serviceShortName = result.getServiceShortName();

            MCDResponses mcdResponses = result.getResponses();
            byte[] responseMsg = null;
            // Only the first response is dumped. With none, the response field stays empty.
            if (mcdResponses.getCount() != 0) {
                MCDResponse resp = result.getResponses().getItemByIndex(0);
                responseMsg = resp.getResponseMessage().getBytefield();
            }

            byte[] requestMsg = req.getPDU().getBytefield();

            LogService(requestMsg, responseMsg, serviceShortName);

        } catch (MCDException e) {
            e.printStackTrace();
        }

    }

    /**
     * Dumps a file to a stream.
     *
     * @param stream
     *            the given stream
     * @param name
     *            the file name
     */
    public void dumpFile(InputStream stream, String name) {
        logger.info("exporting file " + name);
        // This local out shadows the field, so the dump stream is untouched. The copy goes into
        // the dump directory under the given name; both streams are closed, on failure as well.
        try (BufferedInputStream in = new BufferedInputStream(stream);
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(path, name)))) {
            // Copies up to the end of the stream, which available() does not tell.
            int data;
            while ((data = in.read()) != -1) {
                out.write(data);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a service to output stream.
     * 
     * @param request
     *            the request
     * @param response
     *            the response
     * @param name
     *            the name
     */
    public void LogService(byte[] request, byte[] response, String name) {

        // Does nothing when the constructor could not open the file.
        if (out != null) {
            pw.print("\"service\":{\n");
            pw.print("\"name\": ");
            if (name != null)
                pw.print("\"" + name + "\"\n");
            else
                pw.print("\"unknown\"\n");
            pw.print("\t" + "\"request\": \"");
            if (request != null) {
                getHex(request);
            }
            pw.print("\"\n");
            pw.print("\t" + "\"response\": \"");
            if (response != null) {
                getHex(response);
            }
            pw.print("\"\n");
            pw.print("}\n");
        }

    }
}
