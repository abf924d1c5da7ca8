/*
 * Base for Worker implementations built through a Lombok SuperBuilder, holding an id and retry
 * settings. The retry counter starts at zero and changes only through incrementRetryCount.
 */
package com.jalrevio.runtime.service;

import com.talterio.toolkit.utils.worker.Worker;

import lombok.NonNull;
import lombok.experimental.SuperBuilder;

@SuperBuilder
abstract class BaseWorker implements Worker {
    /**
     * Lombok adds a null check here, so building without an id throws.
     */
    @NonNull
    private final String id;
    private final long retryInterval;
    private final int maxRetryCount;
    private int currentRetryCount;

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    @NonNull
    public String getId() {
        return id;
    }

    @Override
    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    @Override
    public long getRetryInterval() {
        return retryInterval;
    }

    @Override
    public void incrementRetryCount() {
        currentRetryCount++;
    }
}
