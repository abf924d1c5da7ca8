/*
 * Plain JUnit tests of BuildIdReader.readBuildId on small ELF files built in memory. A note of
 * type 3, the GNU build-id type, under .note.gnu.build-id must come back as its 20 descriptor
 * bytes in lowercase hex. Another section name, or note type 1, must give null.
 */
package com.uc.base.net.unet.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class BuildIdReaderTest {

    /** A 64-bit little-endian ELF with a null section, the given note section and .shstrtab. */
    private static File elf(String noteSection, int noteType) throws Exception {
        // Section name table. The leading NUL puts the note's name at index 1, and .shstrtab
        // follows the note's terminating NUL.
        byte[] names = ("\0" + noteSection + "\0.shstrtab\0").getBytes(StandardCharsets.US_ASCII);
        int noteOffset = 64;
        // The note takes 36 bytes: a 12-byte header, "GNU\0" and 20 descriptor bytes.
        int namesOffset = noteOffset + 36;
        int headersOffset = namesOffset + names.length;
        // Room for three 64-byte section headers: null, note and .shstrtab. For
        // ".note.gnu.build-id" the names take 30 bytes, so the headers start at 130 and the file
        // is 322 bytes long.
        ByteBuffer b = ByteBuffer.allocate(headersOffset + 3 * 64).order(ByteOrder.LITTLE_ENDIAN);
        // ELF ident: magic, class 2 (64-bit), data 1 (little-endian), version 1.
        b.put(new byte[]{0x7f, 'E', 'L', 'F', 2, 1, 1});
        // e_shoff at 0x28, e_shentsize at 0x3a, e_shnum at 0x3c, and e_shstrndx at 0x3e, which
        // points at header 2 as the name table.
        b.putLong(0x28, headersOffset).putShort(0x3a, (short) 64).putShort(0x3c, (short) 3).putShort(0x3e, (short) 2);
        b.position(noteOffset);
        // Note header: name size 4, descriptor size 20, then the type.
        b.putInt(4).putInt(20).putInt(noteType).put("GNU\0".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < 20; i++) {
            // Descriptor bytes run from 0xa0 (i = 0) to 0xb3 (i = 19), which the expected hex
            // spells out in order.
            b.put((byte) (0xa0 + i));
        }
        b.put(names);
        int section1 = headersOffset + 64;
        // In a 64-bit section header, sh_name is at 0, sh_offset at 0x18 and sh_size at 0x20. The
        // note section's name is at index 1.
        b.putInt(section1, 1).putLong(section1 + 0x18, noteOffset).putLong(section1 + 0x20, 36);
        int section2 = headersOffset + 128;
        // The .shstrtab name starts after the leading NUL, the note's name and its NUL: 1 + length
        // + 1.
        b.putInt(section2, 2 + noteSection.length()).putLong(section2 + 0x18, namesOffset)
                .putLong(section2 + 0x20, names.length);
        File file = File.createTempFile("libunet", ".so");
        file.deleteOnExit();
        Files.write(file.toPath(), b.array());
        return file;
    }

    @Test
    public void theGnuBuildIdNoteIsReadAsHex() throws Exception {
        assertEquals("a0a1a2a3a4a5a6a7a8a9aaabacadaeafb0b1b2b3",
                BuildIdReader.readBuildId(elf(".note.gnu.build-id", 3)));
    }

    @Test
    public void aFileWithoutABuildIdNoteHasNoBuildId() throws Exception {
        assertNull(BuildIdReader.readBuildId(elf(".note.other", 3)));
        // The section name is right but type 1 is not the build-id type 3, so there is still no
        // build id.
        assertNull(BuildIdReader.readBuildId(elf(".note.gnu.build-id", 1)));
    }
}
