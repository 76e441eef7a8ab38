package app.editor;

import android.os.Bundle;

import ir.cymevia.app.EngineService;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class OutputReader implements Runnable {
    public final FileInputStream input;
    public final boolean scanExitMarks;
    public final EngineService service;
    public final int messageType;

    public OutputReader(FileInputStream stream, boolean scanExitMarks, EngineService sink,
            int eventType) {
        this.input = stream;
        this.scanExitMarks = scanExitMarks;
        this.service = sink;
        this.messageType = eventType;
    }

    @Override
    public final void run() {
        InputStream stream = this.input;
        boolean scanExitMarks = this.scanExitMarks;
        EngineService sink = this.service;
        int eventType = this.messageType;
        CharsetDecoder decoder =
                Charsets.UTF_8
                        .newDecoder()
                        .onMalformedInput(CodingErrorAction.REPLACE)
                        .onUnmappableCharacter(CodingErrorAction.REPLACE);
        byte[] chunk = new byte[8192];
        ByteBuffer pending = ByteBuffer.allocate(16384);
        CharBuffer decoded = CharBuffer.allocate(16384);
        StringBuilder pipeline = new StringBuilder();
        while (true) {
            int read;
            try {
                read = stream.read(chunk);
            } catch (Exception e) {
                read = -1;
            }
            if (read <= 0) {
                return;
            }
            pending.put(chunk, 0, read);
            ((Buffer) pending).flip();
            decoder.decode(pending, decoded, false);
            pending.compact();
            ((Buffer) decoded).flip();
            pipeline.append(decoded);
            ((Buffer) decoded).clear();
            if (!scanExitMarks) {
                if (pipeline.length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("text", pipeline.toString());
                    sink.sendMessage(eventType, bundle);
                    pipeline.setLength(0);
                }
            } else {
                while (true) {
                    int start = pipeline.indexOf("\u0001salam-exit:");
                    if (start >= 0) {
                        int contentStart = start + 12;
                        int end = pipeline.indexOf("\u0001\n", contentStart);
                        if (end >= 0) {
                            if (start > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("text", pipeline.substring(0, start));
                                sink.sendMessage(10, bundle);
                            }
                            String body = pipeline.substring(contentStart, end);
                            body.getClass();
                            List<String> parts = StringsKt.split(body, new char[] {':'}, false, 0);
                            pipeline.delete(0, end + 2);
                            sink.running = false;
                            Bundle result = new Bundle();
                            String tokenText = (String) CollectionsKt.getOrNull(parts, 0);
                            Integer token = tokenText != null ? StringsKt.toIntOrNull(tokenText) : null;
                            result.putInt("token", token != null ? token : 0);
                            String codeText = (String) CollectionsKt.getOrNull(parts, 1);
                            Integer code = codeText != null ? StringsKt.toIntOrNull(codeText) : null;
                            result.putInt("code", code != null ? code : 1);
                            String valueText = (String) CollectionsKt.getOrNull(parts, 2);
                            Long parsedValue = null;
                            // Decimal long parse; stays null on malformed or overflowing input.
                            if (valueText != null) {
                                int length = valueText.length();
                                parse:
                                if (length != 0) {
                                    char first = valueText.charAt(0);
                                    long limit = -9223372036854775807L;
                                    boolean negative = false;
                                    int index = 0;
                                    if (first < '0') {
                                        if (length == 1) {
                                            break parse;
                                        }
                                        if (first == '-') {
                                            negative = true;
                                            limit = Long.MIN_VALUE;
                                        } else if (first != '+') {
                                            break parse;
                                        }
                                        index = 1;
                                    }
                                    long limitBeforeMultiply = -256204778801521550L;
                                    long accumulated = 0L;
                                    while (index < length) {
                                        int digit = Character.digit((int) valueText.charAt(index), 10);
                                        if (digit < 0) {
                                            break parse;
                                        }
                                        if (accumulated < limitBeforeMultiply) {
                                            if (limitBeforeMultiply != -256204778801521550L) {
                                                break parse;
                                            }
                                            limitBeforeMultiply = limit / 10;
                                            if (accumulated < limitBeforeMultiply) {
                                                break parse;
                                            }
                                        }
                                        accumulated *= 10;
                                        if (accumulated < limit + digit) {
                                            break parse;
                                        }
                                        accumulated -= digit;
                                        index++;
                                    }
                                    parsedValue = negative ? accumulated : -accumulated;
                                }
                            }
                            result.putLong("ms", parsedValue != null ? parsedValue : 0L);
                            sink.sendMessage(12, result);
                        } else {
                            if (start > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("text", pipeline.substring(0, start));
                                sink.sendMessage(10, bundle);
                                pipeline.delete(0, start);
                            }
                            break;
                        }
                    } else {
                        // Hold back a tail that may be the beginning of a marker split across reads.
                        int keep = 11;
                        while (true) {
                            if (keep <= 0) {
                                keep = 0;
                                break;
                            }
                            if (pipeline.length() >= keep) {
                                int base = pipeline.length() - keep;
                                int i = 0;
                                while (i < keep && pipeline.charAt(base + i) == "\u0001salam-exit:".charAt(i)) {
                                    i++;
                                }
                                if (i >= keep) {
                                    break;
                                }
                            }
                            keep--;
                        }
                        int emit = pipeline.length() - keep;
                        if (emit > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("text", pipeline.substring(0, emit));
                            sink.sendMessage(10, bundle);
                            pipeline.delete(0, emit);
                        }
                        break;
                    }
                }
            }
        }
    }
}
