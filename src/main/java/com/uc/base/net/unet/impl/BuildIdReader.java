/*
 * Reads the GNU build-id from an ELF library. ElfReader finds the ".note.gnu.build-id" section,
 * its bytes go into a buffer in the file's byte order, and NoteSection parses the note header and
 * payload. Returns null when the section is absent, when the note type is not 3 (the GNU build-id
 * note type), or when any step throws. Once the reader is opened it is closed on every path.
 */
package com.uc.base.net.unet.impl;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class BuildIdReader {


    public static String readBuildId(File libPath) {
        ElfReader reader = null;
        try {
            reader = new ElfReader(libPath);
            ElfReader.ElfSection buildIdSection = reader.findSection(".note.gnu.build-id");
            if (buildIdSection == null) return null;

            FileChannel channel = reader.getChannel();
            // read the build id section to the buffer
            channel.position(buildIdSection.offset);

            // The section size becomes the buffer limit. A section larger than 128 bytes makes
            // limit throw IllegalArgumentException, which the catch below turns into a null
            // result.
            ByteBuffer buffer = ByteBuffer.allocate(128);
            buffer.order(reader.order);
            ((Buffer) buffer).limit((int)buildIdSection.size);
            ElfReader.readUntilLimit(channel, buffer, "failed to read build-id section.");

            // read note section from buffer
            NoteSection note = new NoteSection(buffer);
            return note.type == 3 ? note.buildId : null;

        } catch(Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }



    public static class NoteSection {

        int nameSize;
        int descSize;
        int type;
        String name;
        String buildId;

        /**
         * Reads the note fields in ELF note order: name size, descriptor size, type, then the name
         * bytes and the descriptor bytes. The descriptor holds the build-id.
         */
        private NoteSection(ByteBuffer buffer) {
            nameSize = buffer.getInt();
            descSize = buffer.getInt();
            type = buffer.getInt();

            byte[] name = new byte[nameSize];
            buffer.get(name);
            this.name = ElfReader.decodeName(name);

            byte[] buildId = new byte[descSize];
            buffer.get(buildId);
            this.buildId = ElfReader.decodeBuildId(buildId);
        }
    }



}
