/*
 * Stand-in D-server (the host is not available here): the text table of a parameter as the ECU description
 * defines it: elements with an interval of internal values and a long name.
 */
package dserver;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import asam.d.MCDException;
import asam.d.MCDInterval;
import asam.d.MCDTextTableElement;
import asam.d.MCDTextTableElements;

final class TextTable implements MCDTextTableElements {

    /** One element; it is its own interval. The limits are unsigned 32-bit internal values. */
    static final class Element implements MCDTextTableElement, MCDInterval {
        private final SimValue lower;
        private final SimValue upper;
        private final String longName;

        Element(String lower, String upper, String longName) {
            this.lower = new SimValue(11, lower);
            this.upper = new SimValue(11, upper);
            this.longName = longName;
        }

        @Override
        public Element getInterval() {
            return this;
        }

        @Override
        public SimValue getLowerLimit() {
            return lower;
        }

        @Override
        public SimValue getUpperLimit() {
            return upper;
        }

        @Override
        public String getLongName() {
            return longName;
        }
    }

    final List<Element> list = new ArrayList<>();

    /** The long name of the element whose interval holds the coded value (unsigned, big-endian); null if none. */
    String longName(byte[] coded) {
        long internal = new BigInteger(1, coded).longValue();
        for (Element e : list) {
            if (e.lower.getUint32() <= internal && internal <= e.upper.getUint32()) {
                return e.longName;
            }
        }
        return null;
    }

    /** The internal value (lower limit) of the element with this long name; null if none. */
    Long internal(String longName) {
        for (Element e : list) {
            if (e.longName.equals(longName)) {
                return e.lower.getUint32();
            }
        }
        return null;
    }

    @Override
    public long getCount() {
        return list.size();
    }

    @Override
    public Element getItemByIndex(long index) throws MCDException {
        return SimError.item(list, index, "text table element");
    }
}
