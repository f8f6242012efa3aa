/*
 * Represents a single log line, filled in through the nested builder; toString renders it as time,
 * level, tag and message, separated by spaces and followed by a newline.
 */
package ai.belmetor.library.model;

import ai.belmetor.library.util.InstabugDateFormatter;

public class LogEntry {

    private String tag;
    private String message;
    private long timestamp;
    private String level;

    private LogEntry(String tag, String message, long timestamp, String level) {
        this.tag = tag;
        this.message = message;
        this.timestamp = timestamp;
        this.level = level;
    }

    @Override
    public String toString() {
        // The timestamp goes to the project's date formatter with an hour, minute, second and
        // millisecond pattern, so no date appears; a builder that never set the timestamp passes
        // 0.
        String dateString = InstabugDateFormatter.convertUnixTimeToFormattedDate(timestamp, "HH:mm:ss.SSS");
        // Two spaces separate level, tag and message; a field left null prints as "null".
        return String.format("%s %s  %s  %s\n", dateString, level, tag, message);
    }

    public static class Builder {
        private String tag;
        private String message;
        private long timestamp;
        private String level;

        public Builder withLevel(String level) {
            this.level = level;
            return this;
        }

        public Builder withTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public LogEntry build() {
            return new LogEntry(tag, message, timestamp, level);
        }

        public Builder withMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder withTag(String tag) {
            this.tag = tag;
            return this;
        }
    }
}
