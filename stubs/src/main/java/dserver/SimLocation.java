/*
 * Stand-in D-server (the host is not available here): the database location of a logical link, its access key, its
 * ECU (base variant, or variant with its base variant), its special data and its flash sessions.
 */
package dserver;

import asam.d.MCDAccessKey;
import asam.d.MCDDbEcuBaseVariant;
import asam.d.MCDDbEcuVariant;
import asam.d.MCDDbFlashSessions;
import asam.d.MCDDbLocation;
import asam.d.MCDDbLocations;
import asam.d.MCDDbSpecialDataElement;
import asam.d.MCDDbSpecialDataGroup;
import asam.d.MCDDbSpecialDataGroups;
import asam.d.MCDException;
import asam.d.MCDVersion;
import com.softing.dts.DtsDbLocation;

/**
 * Serves one ECU description as a single database location that is also its own access key and
 * version object; the ECU it reports is the variant when the description names one and the base
 * variant otherwise, and the base-variant getter of either gives the base object. Special data and
 * flash sessions are read from the description on each call, so they follow later changes to it.
 */
public final class SimLocation implements DtsDbLocation, MCDAccessKey, MCDVersion {

    /** An ECU of the database: object type 1156 for a base variant, 1158 for a variant. */
    final class DbEcu implements MCDDbEcuBaseVariant, MCDDbEcuVariant {
        private final String shortName;
        private final int objectType;

        DbEcu(String shortName, int objectType) {
            this.shortName = shortName;
            this.objectType = objectType;
        }

        @Override
        public String getShortName() {
            return shortName;
        }

        @Override
        public int getObjectType() {
            return objectType;
        }

        @Override
        public DbEcu getDbEcuBaseVariant() {
            return base;
        }

        @Override
        public MCDDbLocations getDbLocations() {
            return new MCDDbLocations() {
                @Override
                public MCDDbLocation getItemByIndex(long index) {
                    return SimLocation.this;
                }
            };
        }
    }

    final EcuDescription d;
    private final DbEcu base;
    private final DbEcu ecu;

    SimLocation(EcuDescription d) {
        this.d = d;
        this.base = new DbEcu(d.baseVariant, 1156);
        this.ecu = d.variant == null ? base : new DbEcu(d.variant, 1158);
    }

    @Override
    public String getShortName() {
        return ecu.getShortName();
    }

    @Override
    public DbEcu getDbECU() {
        return ecu;
    }

    /** The special data of the description as the location's one special data group; without any, no group. */
    @Override
    public MCDDbSpecialDataGroups getDbSDGs() {
        return new MCDDbSpecialDataGroups() {
            @Override
            public MCDDbSpecialDataGroup getItemByIndex(long index) throws MCDException {
                if (index != 0 || d.specialData.isEmpty()) {
                    throw SimError.exception(0, "no special data group at index " + index);
                }
                return new MCDDbSpecialDataGroup() {
                    @Override
                    public long getCount() {
                        return d.specialData.size();
                    }

                    @Override
                    public MCDDbSpecialDataElement getItemByIndex(long i) {
                        String[] sd = d.specialData.get((int) i);
                        return new MCDDbSpecialDataElement() {
                            @Override
                            public String getSemanticInformation() {
                                return sd[0];
                            }

                            @Override
                            public String getContent() {
                                return sd[1];
                            }
                        };
                    }
                };
            }
        };
    }

    /** The flash sessions of the description. */
    @Override
    public MCDDbFlashSessions getDbFlashSessions() {
        return new MCDDbFlashSessions() {
            @Override
            public long getCount() {
                return d.sessions.size();
            }

            @Override
            public FlashSession getItemByIndex(long index) throws MCDException {
                return SimError.item(d.sessions, index, "flash session");
            }
        };
    }

    @Override
    public SimLocation getAccessKey() {
        return this;
    }

    @Override
    public String getEcuBaseVariant() {
        return d.baseVariant;
    }

    @Override
    public String getEcuVariant() {
        return d.variant == null ? "" : d.variant;
    }

    @Override
    public String getProtocol() {
        return d.protocol;
    }

    /** The database version: the stand-in's descriptions have no versions, so 1.0.0. */
    @Override
    public MCDVersion getVersion() {
        return this;
    }

    @Override
    public long getMajor() {
        return 1;
    }

    @Override
    public long getMinor() {
        return 0;
    }

    @Override
    public long getRevision() {
        return 0;
    }
}
