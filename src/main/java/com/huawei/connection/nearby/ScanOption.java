package com.huawei.connection.nearby;

/**
 * How a module listens for devices; the service takes scan type 2 only.
 */
public class ScanOption {
    public final int scanType;

    public ScanOption(int scanType) {
        this.scanType = scanType;
    }
}
