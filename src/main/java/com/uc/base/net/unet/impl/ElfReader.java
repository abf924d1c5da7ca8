/*
 * Opens an ELF file read-only and checks its magic bytes. It then reads the file-header fields
 * that locate the section header table, using the class and byte-order bytes of the identification
 * block. findSection walks that table, looks up each entry's name in the section-name string table
 * and returns the matching section's file offset and size. The channel stays open so the caller
 * can read the section's bytes, and close releases the file. The static helpers fill a buffer from
 * a channel and turn name or build-id bytes into strings.
 */
package com.uc.base.net.unet.impl;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * Reads the section table of a 32- or 64-bit ELF file, in the file's own byte order.
 */
public class ElfReader implements Closeable {

    public static class ElfSection {
        public final long offset;
        public final long size;

        ElfSection(long offset, long size) {
            this.offset = offset;
            this.size = size;
        }
    }

    public final ByteOrder order;
    private final RandomAccessFile file;
    private final FileChannel channel;
    private final boolean is64;
    private final long sectionTableOffset;
    private final int sectionEntrySize;
    private final int sectionCount;
    private final int sectionNamesIndex;

    public ElfReader(File path) throws IOException {
        file = new RandomAccessFile(path, "r");
        channel = file.getChannel();
        try {
            // The 16 identification bytes are single bytes, so the order used here does not
            // matter. Byte 4 is the ELF class (2 = 64-bit) and byte 5 the data encoding (2 =
            // big-endian).
            ByteBuffer ident = read(0, 16, ByteOrder.LITTLE_ENDIAN);
            if (ident.get(0) != 0x7f || ident.get(1) != 'E' || ident.get(2) != 'L' || ident.get(3) != 'F') {
                throw new IOException("not an ELF file: " + path);
            }
            is64 = ident.get(4) == 2;
            order = ident.get(5) == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
            // 52 and 64 bytes are the ELF header sizes for 32- and 64-bit files. The offsets below
            // locate the section table offset, entry size, entry count and name-table index in
            // each layout, masked so they read unsigned.
            ByteBuffer header = read(0, is64 ? 64 : 52, order);
            sectionTableOffset = is64 ? header.getLong(0x28) : (header.getInt(0x20) & 0xffffffffL);
            sectionEntrySize = header.getShort(is64 ? 0x3a : 0x2e) & 0xffff;
            sectionCount = header.getShort(is64 ? 0x3c : 0x30) & 0xffff;
            sectionNamesIndex = header.getShort(is64 ? 0x3e : 0x32) & 0xffff;
        } catch (IOException | RuntimeException e) {
            // Closes the file on any failure so a rejected path does not leave it open, then
            // rethrows.
            close();
            throw e;
        }
    }

    /**
     * Null when no section has that name.
     */
    public ElfSection findSection(String name) throws IOException {
        // An out-of-range name-table index yields null instead of reading past the entries.
        if (sectionNamesIndex >= sectionCount) {
            return null;
        }
        ElfSection names = section(sectionNamesIndex);
        // The whole name table is read once; each entry's first 4 bytes are its offset into it.
        ByteBuffer nameTable = read(names.offset, (int) names.size, order);
        for (int i = 0; i < sectionCount; i++) {
            ByteBuffer entry = read(sectionTableOffset + (long) i * sectionEntrySize, sectionEntrySize, order);
            int nameOffset = entry.getInt(0);
            // Name offsets outside the table are skipped rather than thrown on.
            if (nameOffset < 0 || nameOffset >= nameTable.limit()) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            // Collects bytes up to the NUL or the table end, so an unterminated last name can
            // still match.
            for (int p = nameOffset; p < nameTable.limit() && nameTable.get(p) != 0; p++) {
                sb.append((char) nameTable.get(p));
            }
            // The first entry whose name matches wins; later entries with the same name are never
            // reached.
            if (name.equals(sb.toString())) {
                return section(i);
            }
        }
        return null;
    }

    private ElfSection section(int index) throws IOException {
        ByteBuffer entry = read(sectionTableOffset + (long) index * sectionEntrySize, sectionEntrySize, order);
        // Section offset and size sit at 0x18/0x20 in 64-bit entries and at 0x10/0x14 in 32-bit
        // ones; 32-bit values are masked to stay unsigned.
        long offset = is64 ? entry.getLong(0x18) : (entry.getInt(0x10) & 0xffffffffL);
        long size = is64 ? entry.getLong(0x20) : (entry.getInt(0x14) & 0xffffffffL);
        return new ElfSection(offset, size);
    }

    private ByteBuffer read(long position, int size, ByteOrder byteOrder) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.order(byteOrder);
        // Moves the channel's shared position, so code reading through getChannel must set its own
        // position afterwards.
        channel.position(position);
        readUntilLimit(channel, buffer, "failed to read " + size + " bytes at " + position);
        return buffer;
    }

    public FileChannel getChannel() {
        return channel;
    }

    /**
     * Fills the buffer up to its limit, then flips it for reading; an early end of file throws
     * with the given message.
     */
    public static void readUntilLimit(FileChannel channel, ByteBuffer buffer, String errorMessage)
            throws IOException {
        // A single channel read may return fewer bytes than asked, so this loops until the buffer
        // is full.
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new IOException(errorMessage);
            }
        }
        ((Buffer) buffer).flip();
    }

    /**
     * ASCII up to the first NUL.
     */
    public static String decodeName(byte[] bytes) {
        // For {'l','i','b',0,'x'} this gives "lib"; with no NUL the whole array is decoded.
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, java.nio.charset.StandardCharsets.US_ASCII);
    }

    /**
     * Lower-case hex.
     */
    public static String decodeBuildId(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops the sign bits of negative bytes. Byte 0xa0 (-96)
            // shifts to -6, which masks to 0xa, so {0x1f, 0xa0} gives "1fa0".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    @Override
    public void close() throws IOException {
        // Closing the RandomAccessFile also closes the channel returned by getChannel.
        file.close();
    }
}
