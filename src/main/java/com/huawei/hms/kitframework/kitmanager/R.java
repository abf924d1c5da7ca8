package com.huawei.hms.kitframework.kitmanager;

public final class R {}
