/*
 * Records the enrollments and named styles seen while visiting, by writing into maps, a set and a
 * list owned by the caller. No copies are made, so the caller sees every update. An enrollment
 * visit writes a new SnapshotData keyed by the enrollment id into updatedSnapshots, reading the
 * previous one from snapshotsById, and marks the id in processedIds. A style-block visit registers
 * the style under the enrollment at the top of the source stack. Both kinds of recording happen
 * only while enabledFlag is true. source and enabledFlag come from the static setters and must be
 * set before any visit. Every override returns true.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

class SnapshotRegistry extends DefaultVisitor
{
    /**
     * Read only here, as the source of previous snapshot data.
     */
    private final Map<Long, SnapshotData> snapshotsById;
    /**
     * Written once per visited enrollment. A repeated id overwrites the earlier entry.
     */
    private final Map<Long, SnapshotData> updatedSnapshots;
    private final Set<Long> processedIds;
    /**
     * styleByName and idByName are updated together, so the same name maps to both its style and
     * its enrollment id.
     */
    private final Map<String, NamedStyle> styleByName;
    private final Map<String, Long> idByName;
    /**
     * Receives the entries of StyleWrapper styles.
     */
    private final List<LogEntry> collectedNodes;
    private final SdkServices controller;

    private ScopeStack source;
    private FlagCheck enabledFlag;
    private static final String[] messages;
    static {
        // strings are stored XOR-masked with a five-value key
        String[] encoded = { "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 27;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 42;
                        break;
                    default:
                        key = 69;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }

    public SnapshotRegistry(Map<Long, SnapshotData> snapshotsById, Map<Long, SnapshotData> updatedSnapshots, Set<Long> processedIds, Map<String, NamedStyle> styleByName, Map<String, Long> idByName, List<LogEntry> collector, SdkServices controller) {
        this.snapshotsById = snapshotsById;
        this.updatedSnapshots = updatedSnapshots;
        this.processedIds = processedIds;
        this.styleByName = styleByName;
        this.idByName = idByName;
        this.collectedNodes = collector;
        this.controller = controller;
    }

    private void recordSnapshot(Enrollment enrollment) {
        SnapshotData currentData = this.snapshotsById.get(enrollment.getId());
        SnapshotData newData;
        // With earlier data, the snapshot is built from both the enrollment and that data. When
        // RuntimeFlags.mode is nonzero, that result is discarded and a fresh snapshot is built
        // from the enrollment alone.
        if (currentData != null) {
            newData = SnapshotData.createFrom(enrollment, currentData);
            if (RuntimeFlags.mode != 0) {
                newData = SnapshotData.create(enrollment);
            }
        } else {
            newData = SnapshotData.create(enrollment);
        }
        this.updatedSnapshots.put(enrollment.getId(), newData);
        this.processedIds.add(enrollment.getId());
    }

    @Override
    public boolean visitEnrollment(Enrollment snapshot) {
        if (this.enabledFlag.getValue().booleanValue()) {
            this.recordSnapshot(snapshot);
        }
        return true;
    }

    /**
     * With mode 0, a name already in styleByName logs messages[4] if the style is an OverrideStyle
     * and messages[3] otherwise. It then reports DUPLICATE_NAME and skips the idByName check. A
     * name found only in idByName logs an info message that differs for OverrideStyle. In every
     * case the new style then replaces the old one, so the last registration of a name wins.
     */
    private void registerStyle(Enrollment variant, VariableLeaf style) {
        int mode = RuntimeFlags.mode;
        if (style instanceof NamedStyle) {
            NamedStyle namedStyle = (NamedStyle) style;
            String name = namedStyle.getName();
            block: {
                if (this.styleByName.containsKey(name)) {
                    inner: {
                        if (namedStyle instanceof OverrideStyle) {
                            ApptimizeLogger.logWarningForced(EnrollmentEngine.TAG, messages[4] + VariableLeaf.formatName(name));
                            // With mode nonzero this break is not taken, so an OverrideStyle logs
                            // both warnings.
                            if (mode == 0) {
                                break inner;
                            }
                        }
                        ApptimizeLogger.logWarningForced(EnrollmentEngine.TAG, messages[3] + VariableLeaf.formatName(name));
                    }
                    this.controller.getErrorReporter().report(ErrorCode.DUPLICATE_NAME);
                    // With mode nonzero the idByName check also runs after a duplicate has been
                    // reported.
                    if (mode == 0) {
                        break block;
                    }
                }
                if (this.idByName.containsKey(name)) {
                    if (namedStyle instanceof OverrideStyle) {
                        ApptimizeLogger.logInfoForced(EnrollmentEngine.TAG, messages[2] + VariableLeaf.formatName(name) + messages[1]);
                        if (mode == 0) {
                            break block;
                        }
                    }
                    ApptimizeLogger.logInfoForced(EnrollmentEngine.TAG, messages[0] + VariableLeaf.formatName(name) + messages[5]);
                }
            }
            this.styleByName.put(name, namedStyle);
            this.idByName.put(name, variant.getId());
            // With mode 0 a NamedStyle returns here and never reaches the StyleWrapper branch.
            // With mode nonzero a style that is both is also collected.
            if (mode == 0) {
                return;
            }
        }
        if (style instanceof StyleWrapper) {
            this.collectedNodes.add(((StyleWrapper) style).getEntry());
        }
    }

    @Override
    public boolean visitStyleBlock(VariableLeaf styleBlock) {
        // A style block outside any enrollment, where peek returns null, or a block seen while the
        // flag is false, is passed on without being registered.
        if (!(this.source.peek() != null && this.enabledFlag.getValue().booleanValue())) {
            return super.visitStyleBlock(styleBlock);
        }
        // The enclosing enrollment supplies the id stored in idByName.
        this.registerStyle(this.source.peek(), styleBlock);
        return super.visitStyleBlock(styleBlock);
    }

    /**
     * These setters store the value on the given registry and return it. visitEnrollment needs
     * enabledFlag, and visitStyleBlock needs both source and enabledFlag.
     */
    static ScopeStack setSource(SnapshotRegistry registry, ScopeStack source) {
        registry.source = source;
        return source;
    }

    static FlagCheck setEnabledFlag(SnapshotRegistry registry, FlagCheck enabledFlag) {
        registry.enabledFlag = enabledFlag;
        return enabledFlag;
    }
}
