package com.talterio.toolkit.utils.random;

/**
 * Snowflake ids in a short layout: milliseconds since 2020-01-01, then 5 bits of data center,
 * 5 bits of machine and 13 bits of sequence within the millisecond. Ids from one generator only
 * grow.
 */
public class SnowFlakeShortUtil {

    private static final long EPOCH = 1577836800000L;

    private static final long SEQUENCE_BITS = 13;
    private static final long MACHINE_BITS = 5;
    private static final long DATA_CENTER_BITS = 5;

    private static final long MAX_SEQUENCE = ~(-1L << SEQUENCE_BITS);
    private static final long MAX_MACHINE_ID = ~(-1L << MACHINE_BITS);
    private static final long MAX_DATA_CENTER_ID = ~(-1L << DATA_CENTER_BITS);

    private static final long MACHINE_SHIFT = SEQUENCE_BITS;
    private static final long DATA_CENTER_SHIFT = SEQUENCE_BITS + MACHINE_BITS;
    private static final long TIMESTAMP_SHIFT = DATA_CENTER_SHIFT + DATA_CENTER_BITS;

    private final long dataCenterId;
    private final long machineId;
    private long sequence = 0L;
    private long lastTimestamp = -1L;

    /**
     * Both ids must lie in 0..31.
     */
    public SnowFlakeShortUtil(long dataCenterId, long machineId) {
        if (dataCenterId < 0 || dataCenterId > MAX_DATA_CENTER_ID) {
            throw new IllegalArgumentException("dataCenterId must be in 0.." + MAX_DATA_CENTER_ID);
        }
        if (machineId < 0 || machineId > MAX_MACHINE_ID) {
            throw new IllegalArgumentException("machineId must be in 0.." + MAX_MACHINE_ID);
        }
        this.dataCenterId = dataCenterId;
        this.machineId = machineId;
    }

    public String nextStringId() {
        return String.valueOf(nextId());
    }

    private synchronized long nextId() {
        long now = System.currentTimeMillis();
        // If the clock went back, keep counting in the last millisecond so ids still grow.
        if (now < lastTimestamp) {
            now = lastTimestamp;
        }
        if (now == lastTimestamp) {
            sequence = (sequence + 1) & MAX_SEQUENCE;
            if (sequence == 0) {
                // The sequence of this millisecond is used up; go on in the next one, waiting for
                // the clock unless it is behind.
                while (System.currentTimeMillis() == lastTimestamp) {
                    Thread.yield();
                }
                now = lastTimestamp + 1;
            }
        } else {
            sequence = 0;
        }
        lastTimestamp = now;
        return ((now - EPOCH) << TIMESTAMP_SHIFT)
                | (dataCenterId << DATA_CENTER_SHIFT)
                | (machineId << MACHINE_SHIFT)
                | sequence;
    }
}
