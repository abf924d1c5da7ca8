/*
 * Wraps one nested Usb object holding a single enable flag; usb is null until assigned, in which
 * case toString prints usb=null, and enable defaults to false.
 */
package com.jalrevio.runtime.model.bean;

import annotation.KeepFields;

@KeepFields
public class UsbConfigBean {

    public Usb usb;

    @Override
    public String toString() {
        return "UsbConfigBean{" +
                "usb=" + usb +
                '}';
    }

    @KeepFields
    public static final class Usb {

        public boolean enable;

        @Override
        public String toString() {
            return "Usb{" +
                    "enable=" + enable +
                    '}';
        }
    }
}
