/*
 * Shadows each native method of Engine with plain Java over SalamSource, which supplies the
 * tokens, problems and lines that every job here reads. nativeRedirect must come before output
 * reaches the app: it makes three FIFOs with mkfifo, hands the app the raw descriptors of one end,
 * and keeps the other ends for output, errors and a daemon thread that splits input into lines on
 * a queue. nativeCli splits its argument on newlines and sends the command to the runner,
 * formatter, translator, inspector or an emitter. The runner takes a line from that queue for each
 * bare READLN assignment, and gives up with 130 once nativeStop sets the shared flag.
 */
package ir.cymevia.app;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine library behind {@link Engine}, which can't be had here: a
 * Robolectric shadow, registered in robolectric.properties, that checks, colours, runs, formats,
 * translates and emits the language's plain subset (see SalamSource) so the app's own code runs
 * every job. It is not the real compiler and runtime.
 */
@Implements(value = Engine.class, isInAndroidSdk = false)
public class ShadowEngine {
    static volatile File stdDir;
    static volatile File workDir = new File(".");
    static volatile boolean stopped;
    static volatile RandomAccessFile out;
    static volatile RandomAccessFile err;
    static final LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
    /** Every end of every pipe stays reachable, so no cleaner closes a descriptor the app holds. */
    static final List<RandomAccessFile> pipes = new ArrayList<>();

    @Implementation
    protected static int nativeBoot(String libdir) {
        stdDir = new File(libdir);
        return stdDir.isDirectory() ? 0 : 1;
    }

    @Implementation
    protected static String nativeVersion() {
        return "0.1-standin";
    }

    @Implementation
    protected static String nativeDetect(String source) {
        for (SalamSource.Token token : new SalamSource(source).tokens) {
            if (token.kind == SalamSource.STRING || token.kind == SalamSource.COMMENT) continue;
            for (int i = 0; i < token.text.length(); i++) {
                if (Character.UnicodeScript.of(token.text.charAt(i)) == Character.UnicodeScript.ARABIC
                        && Character.isLetter(token.text.charAt(i))) return "fa";
            }
        }
        return "en";
    }

    @Implementation
    protected static String nativeTokens(String source, String lang) {
        StringBuilder spans = new StringBuilder();
        for (SalamSource.Token token : new SalamSource(source).tokens) {
            if (token.kind != SalamSource.NAME) spans.append(token.kind).append(',').append(token.start).append(',').append(token.length).append(';');
        }
        return spans.toString();
    }

    @Implementation
    protected static String nativeCheck(String source, String path, String lang) throws Exception {
        StringBuilder lines = new StringBuilder();
        for (SalamSource.Problem p : new SalamSource(source).problems()) {
            lines.append(new JSONObject().put("line", p.line).put("column", p.column).put("length", p.length)
                    .put("level", p.error ? "error" : "warning").put("code", p.code).put("message", p.message)).append('\n');
        }
        return lines.toString();
    }

    /** Makes three FIFOs: the engine's output, its errors and its input; hands out the app's ends. */
    @Implementation
    protected static int[] nativeRedirect() throws Exception {
        File dir = Files.createTempDirectory("salam-engine").toFile();
        dir.deleteOnExit();
        int[] fds = new int[3];
        RandomAccessFile[] ours = new RandomAccessFile[3];
        for (int i = 0; i < 3; i++) {
            File fifo = new File(dir, "pipe" + i);
            if (new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor() != 0) throw new IOException("mkfifo failed");
            fifo.deleteOnExit();
            ours[i] = new RandomAccessFile(fifo, "rw");
            RandomAccessFile theirs = new RandomAccessFile(fifo, "rw");
            synchronized (pipes) {
                pipes.add(ours[i]);
                pipes.add(theirs);
            }
            Field fd = FileDescriptor.class.getDeclaredField("fd");
            fd.setAccessible(true);
            fds[i] = fd.getInt(theirs.getFD());
        }
        out = ours[0];
        err = ours[1];
        RandomAccessFile stdin = ours[2];
        Thread reader = new Thread(() -> readInput(stdin), "salam-standin-stdin");
        reader.setDaemon(true);
        reader.start();
        return fds;
    }

    static void readInput(RandomAccessFile stdin) {
        java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();
        try {
            for (int b = stdin.read(); b >= 0; b = stdin.read()) {
                if (b != '\n') {
                    line.write(b);
                    continue;
                }
                input.add(new String(line.toByteArray(), StandardCharsets.UTF_8));
                line.reset();
            }
        } catch (IOException e) {
            // the pipe is gone
        }
    }

    @Implementation
    protected static int nativeChdir(String path) {
        workDir = new File(path);
        return workDir.isDirectory() ? 0 : -1;
    }

    @Implementation
    protected static void nativeStop() {
        stopped = true;
    }

    @Implementation
    protected static void nativeClearStop() {
        stopped = false;
    }

    @Implementation
    protected static void nativeDrainStdin() {
        input.clear();
    }

    @Implementation
    protected static void nativeMark(String message) {
        write(out, message);
    }

    static void write(RandomAccessFile pipe, String text) {
        try {
            if (pipe == null) System.out.print(text);
            else synchronized (pipe) {
                pipe.write(text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // nobody reads the output any more
        }
    }

    static File resolve(String name) {
        File file = new File(name);
        return file.isAbsolute() ? file : new File(workDir, name);
    }

    static String option(List<String> args, String prefix) {
        for (String arg : args) if (arg.startsWith(prefix)) return arg.substring(prefix.length());
        return null;
    }

    @Implementation
    protected static int nativeCli(String argsText) {
        List<String> args = new ArrayList<>(List.of(argsText.split("\n")));
        String command = args.remove(0);
        if (command.equals("layout") && !args.isEmpty() && args.get(0).equals("build")) args.remove(0);
        List<String> plain = new ArrayList<>();
        for (String arg : args) if (!arg.startsWith("--")) plain.add(arg);
        // translate names the language before the file
        int at = command.equals("translate") ? 1 : 0;
        String name = plain.size() > at ? plain.get(at) : null;
        if (name == null || !List.of("run", "format", "translate", "inspect", "js", "llvm", "build", "layout").contains(command)) {
            write(err, "salam: unknown command: " + argsText.replace('\n', ' ') + "\n");
            return 2;
        }
        File file = resolve(name);
        SalamSource source;
        try {
            source = new SalamSource(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            write(err, name + ": cannot read the file\n");
            return 1;
        }
        // a run and a format refuse a file with errors
        if ((command.equals("run") || command.equals("format")) && reportErrors(name, source)) return 1;
        try {
            switch (command) {
                case "run":
                    return run(name, source);
                case "format":
                    Files.write(file.toPath(), format(source).getBytes(StandardCharsets.UTF_8));
                    return 0;
                case "translate":
                    writeOut(args, "--output=", translate(source, plain.get(0)));
                    return 0;
                case "inspect":
                    writeOut(args, "--xml-out=", inspect(source, args));
                    return 0;
                case "js":
                    writeOut(args, "--output=", javascript(source));
                    return 0;
                case "llvm":
                    writeOut(args, "--output=", llvm(source));
                    return 0;
                case "build":
                    File build = new File(resolve(option(args, "--output=")).getParentFile(), ".salam-build");
                    build.mkdirs();
                    Files.write(new File(build, "salam_mod_main.c").toPath(), c(source).getBytes(StandardCharsets.UTF_8));
                    return 0;
                default:
                    writeOut(args, "--output=", page(file.getName(), source));
                    return 0;
            }
        } catch (IOException e) {
            write(err, "salam: " + e.getMessage() + "\n");
            return 1;
        }
    }

    static boolean reportErrors(String name, SalamSource source) {
        boolean any = false;
        for (SalamSource.Problem p : source.problems()) {
            if (!p.error) continue;
            write(err, name + ":" + p.line + ": " + p.message + "\n");
            any = true;
        }
        return any;
    }

    static void writeOut(List<String> args, String flag, String text) throws IOException {
        String path = option(args, flag);
        if (path == null) throw new IOException("missing " + flag);
        Files.write(resolve(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static int run(String name, SalamSource source) {
        Map<String, Object> variables = new HashMap<>();
        for (SalamSource.Line line : source.mainBody()) {
            List<SalamSource.Token> code = line.code;
            try {
                if (code.isEmpty()) continue;
                if (line.is(SalamSource.PRINTLN)) {
                    write(out, SalamSource.show(SalamSource.evaluate(code, 1, variables)) + "\n");
                } else if (line.assigns()) {
                    Object value;
                    if (code.get(2).word == SalamSource.READLN && code.size() == 3) {
                        value = readLine();
                        if (value == null) return 130;
                    } else {
                        value = SalamSource.evaluate(code, 2, variables);
                    }
                    variables.put(code.get(0).text, value);
                } else {
                    throw new IllegalArgumentException("the stand-in engine can't run '" + code.get(0).text + "'");
                }
            } catch (IllegalArgumentException e) {
                write(err, name + ":" + line.number + ": " + e.getMessage() + "\n");
                return 1;
            }
        }
        return 0;
    }

    /** Waits for a line of input; null once a stop is asked for. */
    static String readLine() {
        try {
            while (!stopped) {
                String line = input.poll(20, TimeUnit.MILLISECONDS);
                if (line != null) return line;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    static String format(SalamSource source) {
        StringBuilder text = new StringBuilder();
        int depth = 0;
        for (SalamSource.Line line : source.lines) {
            String body = source.text.substring(line.start, line.end).trim();
            boolean closes = line.is(SalamSource.END) || line.is(SalamSource.ELSE);
            int indent = Math.max(0, closes ? depth - 1 : depth);
            if (line.number > 1) text.append('\n');
            if (!body.isEmpty()) text.append(" ".repeat(4 * indent)).append(body);
            if (line.is(SalamSource.END)) depth = Math.max(0, depth - 1);
            if (line.opensBlock()) depth++;
        }
        return text.toString();
    }

    static String translate(SalamSource source, String lang) {
        int to = lang.equals("fa") ? 1 : 0;
        StringBuilder text = new StringBuilder();
        int at = 0;
        for (SalamSource.Token token : source.tokens) {
            String replaced = null;
            if (token.word >= 0) replaced = SalamSource.WORDS[token.word][to];
            else if (token.kind == SalamSource.STRING && !token.unterminated) {
                String value = SalamSource.stringValue(token);
                replaced = to == 1 ? "\u00ab" + value + "\u00bb" : "\"" + value + "\"";
            }
            if (replaced == null) continue;
            text.append(source.text, at, token.start).append(replaced);
            at = token.start + token.length;
        }
        return text.append(source.text.substring(at)).toString();
    }

    static final String[] KIND_NAMES = {"name", "keyword", "string", "number", "comment", "builtin", "function", "operator", "", "", "", "punctuation"};

    static String inspect(SalamSource source, List<String> args) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (args.contains("--emit-tokens")) {
            xml.append("<tokens>\n");
            for (SalamSource.Token t : source.tokens) {
                SalamSource.Line line = source.lines.get(t.line - 1);
                xml.append("  <token kind=\"").append(KIND_NAMES[t.kind]).append("\" line=\"").append(t.line)
                        .append("\" column=\"").append(t.start - line.start + 1).append("\">")
                        .append(SalamSource.xml(t.text)).append("</token>\n");
            }
            return xml.append("</tokens>\n").toString();
        }
        if (args.contains("--emit-symbol")) {
            xml.append("<symbols>\n");
            List<String> seen = new ArrayList<>();
            for (SalamSource.Line line : source.lines) {
                List<SalamSource.Token> code = line.code;
                if (line.is(SalamSource.FUNC) && code.size() > 1) {
                    xml.append("  <function name=\"").append(SalamSource.xml(code.get(1).text)).append("\" line=\"").append(line.number).append("\"/>\n");
                } else if (code.size() > 1 && code.get(0).kind == SalamSource.NAME && code.get(1).text.equals(":=") && !seen.contains(code.get(0).text)) {
                    seen.add(code.get(0).text);
                    xml.append("  <variable name=\"").append(SalamSource.xml(code.get(0).text)).append("\" line=\"").append(line.number).append("\"/>\n");
                }
            }
            return xml.append("</symbols>\n").toString();
        }
        xml.append("<program>\n");
        int depth = 1;
        for (SalamSource.Line line : source.lines) {
            if (line.code.isEmpty()) continue;
            String pad = "  ".repeat(depth);
            String code = source.text.substring(line.code.get(0).start, line.end).trim();
            if (line.is(SalamSource.END)) {
                if (depth > 1) xml.append("  ".repeat(--depth)).append("</block>\n");
            } else if (line.is(SalamSource.ELSE)) {
                xml.append(pad).append("<else line=\"").append(line.number).append("\"/>\n");
            } else if (line.opensBlock()) {
                xml.append(pad).append("<block line=\"").append(line.number).append("\" head=\"")
                        .append(SalamSource.xml(code.substring(0, code.length() - 1).trim())).append("\">\n");
                depth++;
            } else {
                xml.append(pad).append("<statement line=\"").append(line.number).append("\">")
                        .append(SalamSource.xml(code)).append("</statement>\n");
            }
        }
        while (depth > 1) xml.append("  ".repeat(--depth)).append("</block>\n");
        return xml.append("</program>\n").toString();
    }

    static String jsExpression(List<SalamSource.Token> code, int from) {
        StringBuilder js = new StringBuilder();
        for (int i = from; i < code.size(); i++) {
            SalamSource.Token t = code.get(i);
            if (i > from) js.append(' ');
            if (t.kind == SalamSource.STRING) js.append(JSONObject.quote(SalamSource.stringValue(t)));
            else if (t.word == SalamSource.READLN) js.append("prompt()");
            else js.append(t.kind == SalamSource.NUMBER ? new BigDecimal(t.text).toPlainString() : t.text);
        }
        return js.toString();
    }

    static String javascript(SalamSource source) {
        StringBuilder js = new StringBuilder();
        boolean hasMain = false;
        List<String> declared = new ArrayList<>();
        int depth = 0;
        for (SalamSource.Line line : source.lines) {
            List<SalamSource.Token> code = line.code;
            if (code.isEmpty()) continue;
            String pad = "  ".repeat(depth);
            if (line.is(SalamSource.FUNC) && code.size() > 1) {
                hasMain |= code.get(1).text.equals("main");
                js.append(pad).append("function ").append(code.get(1).text).append("() {\n");
                declared.clear();
                depth++;
            } else if (line.is(SalamSource.END)) {
                depth = Math.max(0, depth - 1);
                js.append("  ".repeat(depth)).append("}\n");
            } else if (line.is(SalamSource.PRINTLN)) {
                js.append(pad).append("console.log(").append(jsExpression(code, 1)).append(");\n");
            } else if (code.size() > 2 && code.get(1).text.equals(":=")) {
                String name = code.get(0).text;
                js.append(pad).append(declared.contains(name) ? "" : "let ").append(name).append(" = ").append(jsExpression(code, 2)).append(";\n");
                declared.add(name);
            } else {
                js.append(pad).append("// ").append(source.text, line.start, line.end).append('\n');
            }
        }
        if (hasMain) js.append("main();\n");
        return js.toString();
    }

    static String cString(String text, boolean llvm) {
        StringBuilder s = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c >= 32 && c < 127 && c != '"' && c != '\\') s.append((char) c);
            else s.append(llvm ? String.format("\\%02X", c) : String.format("\\%03o", c));
        }
        return s.toString();
    }

    static String llvm(SalamSource source) {
        StringBuilder constants = new StringBuilder();
        StringBuilder calls = new StringBuilder();
        List<String> printed = source.printedTexts();
        for (int i = 0; i < printed.size(); i++) {
            int size = printed.get(i).getBytes(StandardCharsets.UTF_8).length + 1;
            constants.append("@.str.").append(i).append(" = private unnamed_addr constant [").append(size)
                    .append(" x i8] c\"").append(cString(printed.get(i), true)).append("\\00\"\n");
            calls.append("  call i32 @puts(ptr @.str.").append(i).append(")\n");
        }
        return "; ModuleID = 'main'\n" + constants + "\ndeclare i32 @puts(ptr)\n\ndefine i32 @main() {\nentry:\n" + calls + "  ret i32 0\n}\n";
    }

    static String c(SalamSource source) {
        StringBuilder c = new StringBuilder("#include <stdio.h>\n\nint main(void) {\n");
        for (String text : source.printedTexts()) c.append("    puts(\"").append(cString(text, false)).append("\");\n");
        return c.append("    return 0;\n}\n").toString();
    }

    static String page(String title, SalamSource source) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>")
                .append(SalamSource.xml(title)).append("</title>\n</head>\n<body>\n");
        for (String text : source.printedTexts()) html.append("<p>").append(SalamSource.xml(text)).append("</p>\n");
        return html.append("</body>\n</html>\n").toString();
    }
}
