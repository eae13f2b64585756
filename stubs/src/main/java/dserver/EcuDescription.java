/*
 * Stand-in D-server (the host is not available here): one ECU description, what the host's database holds for one
 * logical link, and the simulated ECU's answers. The README documents the file format.
 */
package dserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EcuDescription {

    static final class ServiceDef {
        final String name;
        final byte[] pdu;
        final List<ParamDef> request = new ArrayList<>();
        final List<ParamDef> response = new ArrayList<>();

        ServiceDef(String name, byte[] pdu) {
            this.name = name;
            this.pdu = pdu;
        }
    }

    static final class JobDef {
        final String name;
        final String className;
        final List<ParamDef> inputs = new ArrayList<>();
        final List<ParamDef> outputs = new ArrayList<>();
        final List<CodeInformation> code = new ArrayList<>();

        JobDef(String name, String className) {
            this.name = name;
            this.className = className;
        }
    }

    String link;
    String baseVariant;
    String variant;
    String protocol = "UDS";
    final List<ParamDef> comparams = new ArrayList<>();
    /** The special data of the location's first special data group: semantic information and content. */
    final List<String[]> specialData = new ArrayList<>();
    final Map<String, ServiceDef> services = new LinkedHashMap<>();
    final Map<String, JobDef> jobs = new LinkedHashMap<>();
    final List<FlashSession> sessions = new ArrayList<>();
    final SimEcu ecu = new SimEcu();

    /** Reads a description file: every "link" line starts the description of one more ECU. */
    public static List<EcuDescription> load(Path file) throws IOException {
        List<EcuDescription> ecus = new ArrayList<>();
        EcuDescription d = null;
        ServiceDef service = null;
        JobDef job = null;
        ParamDef param = null;
        ParamDef list = null;
        FlashSession session = null;
        FlashSession.DataBlock block = null;
        int lineNo = 0;
        for (String line : Files.readAllLines(file)) {
            lineNo++;
            String[] t = line.replaceAll("#.*", "").trim().split("\\s+");
            if (t[0].isEmpty()) {
                continue;
            }
            try {
                if (t[0].equals("link")) {
                    d = new EcuDescription();
                    d.link = t[1];
                    ecus.add(d);
                    continue;
                }
                switch (t[0]) {
                case "base-variant": d.baseVariant = t[1]; break;
                case "variant": d.variant = t[1]; break;
                case "protocol": d.protocol = t[1]; break;
                case "silent": d.ecu.silent = true; break;
                case "comparam": {
                    param = param(t, 1);
                    param.defaultValue = t[3];
                    d.comparams.add(param);
                    break;
                }
                case "sd":
                    d.specialData.add(new String[] { t[1], String.join(" ", List.of(t).subList(2, t.length)) });
                    break;
                case "service":
                    service = new ServiceDef(t[1], hex(t, 2, t.length));
                    d.services.put(service.name, service);
                    break;
                case "request": service.request.add(param = param(t, 1)); break;
                case "response": service.response.add(param = param(t, 1)); break;
                case "job":
                    job = new JobDef(t[1], t[2]);
                    d.jobs.put(job.name, job);
                    break;
                case "input": job.inputs.add(param = param(t, 1)); break;
                case "output": job.outputs.add(param = param(t, 1)); break;
                case "code": {
                    String place = t[t.length - 1].startsWith("file=") ? t[t.length - 1].substring(5) : null;
                    int words = t.length - (place == null ? 0 : 1);
                    job.code.add(new CodeInformation(t[1], words > 2 ? t[2] : "", place));
                    break;
                }
                case "field": list.fields.add(param = param(t, 1)); break;
                case "session":
                    session = new FlashSession(t[1], t[2], t[3]);
                    d.sessions.add(session);
                    break;
                case "datablock": {
                    Map<String, String> o = options(t, 3);
                    block = new FlashSession.DataBlock(t[1], t[2], Long.decode(o.getOrDefault("offset", "0")),
                            o.containsKey("file") ? file.resolveSibling(o.get("file")) : null);
                    session.blocks.add(block);
                    break;
                }
                case "ident": block.idents.put(t[1], String.join(" ", List.of(t).subList(2, t.length))); break;
                case "segment": block.addSegment(t[1], Long.decode(t[2]), Long.decode(t[3])); break;
                case "security": {
                    Map<String, String> o = options(t, 2);
                    block.securities.add(new FlashSession.Security(t[1], hex(o.get("checksum")),
                            hex(o.get("signature"))));
                    break;
                }
                case "text-table":
                    param.textTable.list.add(new TextTable.Element(t[1], t[2],
                            String.join(" ", java.util.Arrays.copyOfRange(t, 3, t.length))));
                    break;
                case "answer": {
                    int colon = List.of(t).indexOf(":");
                    d.ecu.add(hex(t, 1, colon), java.util.Arrays.copyOfRange(t, colon + 1, t.length));
                    break;
                }
                default: throw new IllegalArgumentException("unknown keyword " + t[0]);
                }
                if (param != null && param.dataType == 15) {
                    list = param; // the following field lines are its elements' fields
                }
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(file + ":" + lineNo + ": " + line.trim() + " (" + e + ")", e);
            }
        }
        return ecus;
    }

    /** "name type key=value ...": keys pos, len, default, unit, min, max, ptype. */
    private static ParamDef param(String[] t, int from) {
        Integer type = SimValue.TYPES.get(t[from + 1]);
        if (type == null) {
            throw new IllegalArgumentException("unknown data type " + t[from + 1]);
        }
        ParamDef p = new ParamDef(t[from], type);
        Map<String, String> options = options(t, from + 2);
        p.pos = Integer.parseInt(options.getOrDefault("pos", "-1"));
        p.length = Integer.parseInt(options.getOrDefault("len", "-1"));
        p.defaultValue = options.get("default");
        p.unit = options.getOrDefault("unit", "");
        p.min = options.get("min");
        p.max = options.get("max");
        p.parameterType = Integer.parseInt(options.getOrDefault("ptype", "0"));
        return p;
    }

    /** The "key=value" words of a line from the given word on. */
    private static Map<String, String> options(String[] t, int from) {
        Map<String, String> options = new HashMap<>();
        for (int i = from; i < t.length; i++) {
            String[] kv = t[i].split("=", 2);
            if (kv.length == 2) {
                options.put(kv[0], kv[1]);
            }
        }
        return options;
    }

    /** Hex digits without spaces as bytes; null stays null. */
    private static byte[] hex(String digits) {
        return digits == null ? null : HexFormat.of().parseHex(digits);
    }

    private static byte[] hex(String[] t, int from, int to) {
        byte[] b = new byte[to - from];
        for (int i = from; i < to; i++) {
            b[i - from] = (byte) HexFormat.fromHexDigits(t[i]);
        }
        return b;
    }
}
