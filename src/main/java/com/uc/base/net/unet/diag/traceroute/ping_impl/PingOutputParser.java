/*
 * Reads the text output of a single ping run and records what it shows: the target name and
 * address from the header, the first replying hop and whether it was a time-to-live-exceeded hop
 * or the target itself, and whether the host was unknown. parse splits the output into lines and
 * feeds them through parseLine in order. Afterwards, timedOut is set when none of the three
 * outcomes was seen.
 */
package com.uc.base.net.unet.diag.traceroute.ping_impl;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingOutputParser {

    /**
     * Matches a header such as "PING name (addr)" at the start of a line, in any case; group 1 is
     * the name and group 2 the text inside the parentheses.
     */
    private static Pattern HEADER_PATTERN = Pattern.compile("^ping (\\S*)\\s?\\((\\S+)\\)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches "From name (addr): ... exceeded" as well as "From addr: ... exceeded". In the bare
     * form the greedy \S* backs off to just before the colon, so group 1 holds the address and
     * group 2 is empty.
     */
    private static Pattern TTL_EXCEEDED_PATTERN =
            Pattern.compile("From (\\S*)\\s?\\(?([0-9.]*)\\)?:[a-zA-z\\s=\\d]+exceeded");
    /**
     * Requires one character before "bytes", such as the space in "64 bytes from", followed by the
     * same optional name-and-address form as the exceeded pattern.
     */
    private static Pattern REPLY_PATTERN =
            Pattern.compile("[1-9\\sa-z]bytes from (\\S*)\\s?\\(?([0-9.]*)\\)?:");

    /**
     * Filled from the first reply or exceeded line only; later lines never overwrite it.
     */
    public String replyIp;
    public String replyHost;
    public String targetIp;
    public String target;
    public boolean ttlExceeded;
    public boolean reached;
    public boolean timedOut;
    public boolean unknownHost;

    /**
     * Lines go through three stages in order: header first, then the first reply source, after
     * which lines are ignored. An "unknown host" line is checked at every stage.
     */
    private void parseLine(String line) {
        // An unknown-host line sets only that flag, and the line is not examined further.
        if (line.contains("unknown host")) {
            unknownHost = true;
            return;
        }

        // Reply lines are not looked at until a header has set target, so a reply printed before
        // any header is ignored.
        if (this.target == null) {
            Matcher matcher = HEADER_PATTERN.matcher(line);
            if (matcher.find()) {
                this.target = matcher.group(1);
                this.targetIp = matcher.group(2);
            }
        } else if (this.replyIp == null) {
            Matcher matcher = TTL_EXCEEDED_PATTERN.matcher(line);
            if (matcher.find()) {
                // An empty group 2 means the bare-address form, so the address is taken from group
                // 1 and no host name is set.
                if (matcher.group(2) != null && matcher.group(2).length() > 0) {
                    this.replyHost = matcher.group(1);
                    this.replyIp = matcher.group(2);
                } else {
                    this.replyIp = matcher.group(1);
                }
                if (this.replyIp != null) {
                    this.ttlExceeded = true;
                }
            }

            // The reply pattern is tried only when this line was not an exceeded line, so a hop
            // that reports exceeded never counts as reached.
            if (this.replyIp == null) {
                matcher = REPLY_PATTERN.matcher(line);
                if (matcher.find()) {
                    if (matcher.group(2) != null && matcher.group(2).length() > 0) {
                        this.replyHost = matcher.group(1);
                        this.replyIp = matcher.group(2);
                    } else {
                        this.replyIp = matcher.group(1);
                    }
                }

                // Reached means the reply came from the same address that the header named.
                if (this.replyIp != null && this.replyIp.equals(this.targetIp)) {
                    this.reached = true;
                }

            }
        }
    }

    /**
     * Exceptions from a single line are printed and the loop moves on to the next line; a failure
     * outside the loop skips the timedOut step.
     */
    public void parse(String output) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new StringReader(output));

            String line;
            while ((line = reader.readLine()) != null) {
                try {
                    this.parseLine(line);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // For example, output holding only a header line sets none of the three flags, so
            // timedOut becomes true.
            this.timedOut = !this.reached && !this.ttlExceeded && !this.unknownHost;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        }

    }


}
