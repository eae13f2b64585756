/*
 * Stand-in D-server (the host is not available here): a flash session of the database: its flash key, the flash job
 * that flashes it, and its data blocks with their own idents, address offset, segments and securities. The bytes of
 * a data block's segments are those of its file beside the description, one segment after the other; a segment's
 * iterator gives them out in chunks.
 */
package dserver;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import asam.d.MCDDbFlashDataBlock;
import asam.d.MCDDbFlashDataBlocks;
import asam.d.MCDDbFlashIdent;
import asam.d.MCDDbFlashIdents;
import asam.d.MCDDbFlashJob;
import asam.d.MCDDbFlashSecurities;
import asam.d.MCDDbFlashSecurity;
import asam.d.MCDDbFlashSegment;
import asam.d.MCDDbFlashSegments;
import asam.d.MCDDbFlashSession;
import asam.d.MCDException;
import asam.d.MCDFlashSegmentIterator;
import asam.d.MCDValues;
import com.softing.dts.DtsDbFlashDataBlock;
import com.softing.dts.DtsDbFlashSegment;

final class FlashSession implements MCDDbFlashSession {

    final String shortName;
    final String flashKey;
    /** The short name of the flash job that flashes this session. */
    final String jobName;
    final List<DataBlock> blocks = new ArrayList<>();

    FlashSession(String shortName, String flashKey, String jobName) {
        this.shortName = shortName;
        this.flashKey = flashKey;
        this.jobName = jobName;
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    @Override
    public String getFlashKey() {
        return flashKey;
    }

    @Override
    public MCDDbFlashJob getDbFlashJob() {
        // This stub builds a new object on each call that gives only the job's short name, where
        // an ASAM MCD-3D server returns the session's own database flash job.
        return new MCDDbFlashJob() {
            @Override
            public String getShortName() {
                return jobName;
            }
        };
    }

    @Override
    public MCDDbFlashDataBlocks getDbDataBlocks() {
        return new MCDDbFlashDataBlocks() {
            @Override
            public MCDDbFlashDataBlock getItemByIndex(long index) throws MCDException {
                return SimError.item(blocks, index, "data block");
            }
        };
    }

    /** A data block; its segments take the bytes of its file one after the other. */
    static final class DataBlock implements DtsDbFlashDataBlock {
        private final String shortName;
        private final String type;
        private final long addressOffset;
        private final Path file;
        final Map<String, String> idents = new LinkedHashMap<>();
        private final List<Segment> segments = new ArrayList<>();
        final List<Security> securities = new ArrayList<>();
        private long nextByte;

        DataBlock(String shortName, String type, long addressOffset, Path file) {
            this.shortName = shortName;
            this.type = type;
            this.addressOffset = addressOffset;
            this.file = file;
        }

        void addSegment(String name, long start, long size) {
            segments.add(new Segment(name, start, size, file, nextByte));
            nextByte += size;
        }

        @Override
        public String getShortName() {
            return shortName;
        }

        @Override
        public String getDataBlockType() {
            return type;
        }

        @Override
        public long getAddressOffset() {
            return addressOffset;
        }

        /** An own ident's one value: as text as written, as a byte field read as hex. */
        @Override
        public MCDDbFlashIdents getDbOwnIdents() {
            return new MCDDbFlashIdents() {
                @Override
                public MCDDbFlashIdent getItemByName(String name) throws MCDException {
                    if (!idents.containsKey(name)) {
                        throw SimError.exception(0, "no own ident " + name + " in " + shortName);
                    }
                    return new MCDDbFlashIdent() {
                        @Override
                        public MCDValues getIdentValues() {
                            return new MCDValues() {
                                @Override
                                public SimValue getItemByIndex(long index) throws MCDException {
                                    return SimError.item(List.of(new SimValue(3, idents.get(name))), index, "ident value");
                                }
                            };
                        }
                    };
                }
            };
        }

        @Override
        public MCDDbFlashSegments getDbFlashSegments() {
            return new MCDDbFlashSegments() {
                @Override
                public long getCount() {
                    return segments.size();
                }

                @Override
                public MCDDbFlashSegment getItemByIndex(long index) throws MCDException {
                    return SimError.item(segments, index, "segment");
                }
            };
        }

        @Override
        public MCDDbFlashSecurities getDbSecurities() {
            return new MCDDbFlashSecurities() {
                @Override
                public long getCount() {
                    return securities.size();
                }

                @Override
                public MCDDbFlashSecurity getItemByIndex(long index) throws MCDException {
                    return SimError.item(securities, index, "security");
                }
            };
        }
    }

    /** A segment: its source addresses and size, and its bytes at its place in the data block's file. */
    static final class Segment implements DtsDbFlashSegment {
        private final String shortName;
        private final long start;
        private final long size;
        private final Path file;
        private final long fileOffset;

        Segment(String shortName, long start, long size, Path file, long fileOffset) {
            this.shortName = shortName;
            this.start = start;
            this.size = size;
            this.file = file;
            this.fileOffset = fileOffset;
        }

        @Override
        public String getShortName() {
            return shortName;
        }

        @Override
        public long getSourceStartAddress() {
            return start;
        }

        @Override
        public BigInteger getSourceStartAddress64() {
            return BigInteger.valueOf(start);
        }

        @Override
        public BigInteger getSourceEndAddress64() {
            return BigInteger.valueOf(start + size - 1);
        }

        /** The data is not compressed: both sizes are the segment's size. */
        @Override
        public long getCompressedSize() {
            return size;
        }

        @Override
        public long getUncompressedSize() {
            return size;
        }

        @Override
        public String getDatabaseFile() {
            return file.toString();
        }

        @Override
        public MCDFlashSegmentIterator createFlashSegmentIterator(int chunkSize) throws MCDException {
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(file);
            } catch (IOException e) {
                throw SimError.exception(0, "cannot read the flash data " + file + ": " + e);
            }
            if (fileOffset + size > bytes.length) {
                throw SimError.exception(0, "the flash data " + file + " ends before segment " + shortName);
            }
            byte[] data = Arrays.copyOfRange(bytes, (int) fileOffset, (int) (fileOffset + size));
            return new MCDFlashSegmentIterator() {
                private int next;

                @Override
                public byte[] getFirstBinaryDataChunk() {
                    next = 0;
                    return getNextBinaryDataChunk();
                }

                @Override
                public byte[] getNextBinaryDataChunk() {
                    byte[] chunk = Arrays.copyOfRange(data, next, Math.min(data.length, next + chunkSize));
                    next += chunk.length;
                    return chunk;
                }

                @Override
                public boolean hasNextBinaryDataChunk() {
                    return next < data.length;
                }
            };
        }
    }

    /** A security of a data block: checksum and signature (byte fields, null where not given) and validity. */
    static final class Security implements MCDDbFlashSecurity {
        private final String validity;
        private final byte[] checksum;
        private final byte[] signature;

        Security(String validity, byte[] checksum, byte[] signature) {
            this.validity = validity;
            this.checksum = checksum;
            this.signature = signature;
        }

        @Override
        public SimValue getFlashwareChecksum() {
            return checksum == null ? null : new SimValue(3, checksum);
        }

        @Override
        public SimValue getFlashwareSignature() {
            return signature == null ? null : new SimValue(3, signature);
        }

        @Override
        public SimValue getValidity() {
            return new SimValue(18, validity);
        }
    }
}
