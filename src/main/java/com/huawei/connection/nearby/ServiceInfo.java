package com.huawei.connection.nearby;

/**
 * The service a module broadcasts when it starts discovery both ways; the service takes it as
 * given.
 */
public class ServiceInfo {
}
