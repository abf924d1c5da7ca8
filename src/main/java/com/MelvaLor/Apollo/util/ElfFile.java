package com.MelvaLor.Apollo.util;

import com.uc.base.net.unet.impl.ElfReader;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

/**
 * The ELF section reader of the network engine ({@link ElfReader}) under the names the player
 * SDK uses.
 */
public class ElfFile extends ElfReader {

    public static class SectionHeader {
        /** Offset of the section in the file. */
        public final long shOffset;
        /** Size of the section in bytes. */
        public final long shSize;

        SectionHeader(long shOffset, long shSize) {
            this.shOffset = shOffset;
            this.shSize = shSize;
        }
    }

    public final ByteOrder byteOrder;

    public ElfFile(File file) throws IOException {
        super(file);
        byteOrder = order;
    }

    /**
     * @return the section's header, or null when the file has no section of that name
     */
    public SectionHeader getSectionHeaderByName(String name) throws IOException {
        ElfSection section = findSection(name);
        return section == null ? null : new SectionHeader(section.offset, section.size);
    }

    /**
     * @return the bytes up to the first NUL (or all of them) as text
     */
    public static String readCString(byte[] bytes) {
        return decodeName(bytes);
    }
}
