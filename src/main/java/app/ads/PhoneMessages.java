/*
 * Defines PhoneNumberMessage, a mutable protobuf-style message with an int type, three strings, a
 * long, two booleans, repeated int codes and four repeated lists of nested messages of the same
 * type, so messages form trees. The constructor calls clear() to set defaults. writeTo emits
 * fields in field-number order, and computeSerializedSize must count exactly the bytes writeTo
 * writes, field by field. equals and hashCode cover the same fields plus unknown fields, and all
 * instances share one empty array created under a lock.
 */
package app.ads;

public interface PhoneMessages {
    final class PhoneNumberMessage extends ProtoMessage<PhoneNumberMessage> {
        /**
         * One zero-length array shared by every instance as the default for the four message
         * arrays; volatile so a thread that sees it non-null also sees the finished array.
         */
        private static volatile PhoneNumberMessage[] emptyCache;
        public PhoneNumberMessage[] alternatives;
        public int[] codes;
        public PhoneNumberMessage[] children;
        public String text;
        public boolean enabled;
        public PhoneNumberMessage[] patterns;
        public String prefix;
        public PhoneNumberMessage[] rules;
        public String suffix;
        public boolean strict;
        public int type;
        public long timestamp;

        /**
         * Double-checked lazy creation: the unlocked check keeps later calls lock-free, and the
         * second check inside the lock on ProtoSupport.LOCK stops two racing threads from each
         * installing an array.
         */
        public static PhoneNumberMessage[] emptyArray() {
            if (emptyCache == null) {
                synchronized (ProtoSupport.LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new PhoneNumberMessage[0];
                    }
                }
            }

            return emptyCache;
        }

        public PhoneNumberMessage() {
            clear();
        }

        /**
         * Resets every field to its default and returns this for chaining. type defaults to 1, not
         * 0; strings become empty rather than null so writeTo and computeSerializedSize can call
         * equals on them; array fields get shared empty arrays. cachedSize of -1 marks the size as
         * not yet computed.
         */
        public PhoneNumberMessage clear() {
            type = 1;
            text = "";
            alternatives = emptyArray();
            rules = emptyArray();
            patterns = emptyArray();
            prefix = "";
            suffix = "";
            timestamp = 0L;
            strict = false;
            children = emptyArray();
            codes = WireConstants.EMPTY_INT_ARRAY;
            enabled = false;
            unknownFields = null;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(ProtoWriter output) {
            // Field 1 is written even at its default of 1, while every other field is omitted at
            // its default; computeSerializedSize also adds field 1 unconditionally, and the two
            // must stay matched.
            output.writeInt(1, type);
            // text, prefix and suffix must be non-null here because equals is called on them; an
            // empty string leaves the field out.
            if (!text.equals("")) {
                output.writeString(2, text);
            }

            // Each non-null element is written as its own entry tagged 3, and null slots are
            // skipped, so {a, null, b} yields two entries. Fields 4, 5 and 11 follow the same
            // rule.
            if (alternatives != null && alternatives.length > 0) {
                for (int i = 0; i < alternatives.length; ++i) {
                    PhoneNumberMessage element = alternatives[i];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }

            if (rules != null && rules.length > 0) {
                for (int i = 0; i < rules.length; ++i) {
                    PhoneNumberMessage element = rules[i];
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }

            if (patterns != null && patterns.length > 0) {
                for (int i = 0; i < patterns.length; ++i) {
                    PhoneNumberMessage element = patterns[i];
                    if (element != null) {
                        output.writeMessage(5, element);
                    }
                }
            }

            if (!prefix.equals("")) {
                output.writeString(6, prefix);
            }

            if (!suffix.equals("")) {
                output.writeString(7, suffix);
            }

            // A zero timestamp is not written, nor is false for enabled or strict.
            if (timestamp != 0L) {
                output.writeLong(8, timestamp);
            }

            if (enabled) {
                output.writeBool(9, enabled);
            }

            // Codes are written unpacked, one tag and value per element, zeros included, so {5,
            // 300} emits field 10 twice.
            if (codes != null && codes.length > 0) {
                for (int i = 0; i < codes.length; ++i) {
                    output.writeInt(10, codes[i]);
                }
            }

            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; ++i) {
                    PhoneNumberMessage element = children[i];
                    if (element != null) {
                        output.writeMessage(11, element);
                    }
                }
            }

            if (strict) {
                output.writeBool(12, strict);
            }

            // Base-class output is appended after field 12.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size;
            size = super.computeSerializedSize() + ProtoWriter.computeIntSize(1, type);

            if (!text.equals("")) {
                size += ProtoWriter.computeStringSize(2, text);
            }

            if (alternatives != null && alternatives.length > 0) {
                for (int i = 0; i < alternatives.length; ++i) {
                    PhoneNumberMessage element = alternatives[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(3, element);
                    }
                }
            }

            if (rules != null && rules.length > 0) {
                for (int i = 0; i < rules.length; ++i) {
                    PhoneNumberMessage element = rules[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(4, element);
                    }
                }
            }

            if (patterns != null && patterns.length > 0) {
                for (int i = 0; i < patterns.length; ++i) {
                    PhoneNumberMessage element = patterns[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(5, element);
                    }
                }
            }

            if (!prefix.equals("")) {
                size += ProtoWriter.computeStringSize(6, prefix);
            }

            if (!suffix.equals("")) {
                size += ProtoWriter.computeStringSize(7, suffix);
            }

            if (timestamp != 0L) {
                size += ProtoWriter.computeLongSize(8, timestamp);
            }

            if (enabled) {
                size += ProtoWriter.computeBoolSize(9, enabled);
            }

            // Unpacked codes cost each value's varint size plus one tag byte per element; one byte
            // suffices because field 10 with the varint wire type gives tag (10 << 3) | 0 = 80,
            // below 128. For {5, 300}: data 1 + 2 = 3 bytes, tags 2, total 5.
            if (codes != null && codes.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < codes.length; ++i) {
                    dataSize += ProtoWriter.computeIntSizeNoTag(codes[i]);
                }
                size += dataSize;
                size += 1 * codes.length;
            }

            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; ++i) {
                    PhoneNumberMessage element = children[i];
                    if (element != null) {
                        size += ProtoWriter.computeMessageSize(11, element);
                    }
                }
            }

            if (strict) {
                size += ProtoWriter.computeBoolSize(12, strict);
            }

            return size;
        }

        @Override
        public boolean equals(Object o) {
            // Compares the fields that hashCode mixes, with unknown fields last. Strings are
            // compared null-safely and arrays through ProtoSupport; the order of checks only
            // decides how early a mismatch returns.
            if (o == this) {
                return true;
            }
            if (!(o instanceof PhoneNumberMessage)) {
                return false;
            }
            PhoneNumberMessage other = (PhoneNumberMessage) o;
            if (type != other.type) {
                return false;
            }
            if (text == null) {
                if (other.text != null) {
                    return false;
                }
            } else if (!text.equals(other.text)) {
                return false;
            }

            if (!ProtoSupport.arraysEqual(alternatives, other.alternatives)) {
                return false;
            }
            if (!ProtoSupport.arraysEqual(rules, other.rules)) {
                return false;
            }
            if (!ProtoSupport.arraysEqual(patterns, other.patterns)) {
                return false;
            }
            if (prefix == null) {
                if (other.prefix != null) {
                    return false;
                }
            } else if (!prefix.equals(other.prefix)) {
                return false;
            }
            if (suffix == null) {
                if (other.suffix != null) {
                    return false;
                }
            } else if (!suffix.equals(other.suffix)) {
                return false;
            }
            if (timestamp != other.timestamp) {
                return false;
            }
            if (strict != other.strict) {
                return false;
            }
            if (!ProtoSupport.arraysEqual(children, other.children)) {
                return false;
            }
            if (!ProtoSupport.intArraysEqual(codes, other.codes)) {
                return false;
            }
            if (enabled != other.enabled) {
                return false;
            }

            if (unknownFieldsEquals(other)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result;
            // 31-multiplier hash seeded with 17 * 31 = 527. Booleans map to 1231/1237 and the long
            // is folded high into low bits, the values Boolean.hashCode and Long.hashCode give.
            // Every field mixed here must also be compared in equals, so equal messages hash
            // alike.
            result = 527 + type;
            result = 31 * result + (text == null ? 0 : text.hashCode());
            result = 31 * result + ProtoSupport.arrayHashCode(alternatives);
            result = 31 * result + ProtoSupport.arrayHashCode(rules);
            result = 31 * result + ProtoSupport.arrayHashCode(patterns);
            result = 31 * result + (prefix == null ? 0 : prefix.hashCode());
            result = 31 * result + (suffix == null ? 0 : suffix.hashCode());
            result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
            result = 31 * result + (strict ? 1231 : 1237);
            result = 31 * result + ProtoSupport.arrayHashCode(children);
            result = 31 * result + ProtoSupport.intArrayHashCode(codes);
            result = 31 * result + (enabled ? 1231 : 1237);

            result = 31 * result + unknownFieldsHashCode();
            return result;
        }
    }
}
