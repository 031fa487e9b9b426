/*
 * Stand-in for the dScript compiler, which is not in this repository and no registry serves; a
 * real one would outgrow all its callers. It checks that every block closes (the blocks the
 * editor folds) and packs the source and the web folder into images the uploader can send. See
 * README, "Stand-ins".
 */
package compiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ralretra.DScriptFoldParser;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Compiles the text a CompilerFileBuilder joined.
 */
public class Compiler {

    private final List<Consumer<CompilerMessage>> listeners = new ArrayList<>();
    private boolean succeeded;
    private int errLevel;
    private byte[] pCode = new byte[0];
    private byte[] web = new byte[0];
    private int webSize;
    private String map = "[]";

    public void addListener(Consumer<CompilerMessage> listener) {
        listeners.add(listener);
    }

    /**
     * @param code the joined source
     * @param webDir the project's web folder; it need not exist
     * @param moduleId the module the code is for
     */
    public void compileAll(String code, String webDir, int moduleId) {
        JSONArray symbols = new JSONArray();
        Deque<Object[]> open = new ArrayDeque<>();
        String file = "";
        int line = 0;
        for (String text : code.split("\n", -1)) {
            line++;
            if (text.startsWith(CompilerFileBuilder.FILE_MARKER)) {
                if (!open.isEmpty()) {
                    fail(open.peek());
                    return;
                }
                file = text.substring(CompilerFileBuilder.FILE_MARKER.length());
                line = 0;
                continue;
            }
            String[] words = DScriptFoldParser.wordsOf(text);
            int kind = DScriptFoldParser.opener(words);
            if (kind >= 0) {
                open.push(new Object[]{words[0], file, line});
                if (kind < 2 && words.length > 1) {
                    JSONObject s = new JSONObject();
                    s.put("type", words[0]);
                    s.put("name", text.split("\\(")[0].trim().replaceAll(".*\\s", ""));
                    s.put("file", file);
                    s.put("line", line);
                    symbols.add(s);
                }
                continue;
            }
            kind = words.length == 0 ? -1 : DScriptFoldParser.CLOSERS.indexOf(words[0]);
            if (kind >= 0) {
                if (open.isEmpty() || !open.peek()[0].equals(DScriptFoldParser.OPENERS.get(kind))) {
                    fail(new Object[]{words[0], file, line});
                    return;
                }
                open.pop();
            }
        }
        if (!open.isEmpty()) {
            fail(open.peek());
            return;
        }
        try {
            web = packWeb(webDir);
        } catch (IOException ex) {
            send(new CompilerMessage(-3, "Could not read the web folder: " + ex.getMessage(), "", 0));
            succeeded = false;
            errLevel = -1;
            return;
        }
        pCode = pad(code.getBytes(StandardCharsets.UTF_8), 4, (byte) 0);
        map = symbols.toJSONString();
        succeeded = true;
        errLevel = 0;
        send(new CompilerMessage(0, String.format("Compile succeeded for module %d: program %d bytes, web %d bytes",
                moduleId, pCode.length, webSize), "", 0));
    }

    /**
     * Reports a block that is not closed, or a closer with no block, as an error at its place.
     */
    private void fail(Object[] at) {
        succeeded = false;
        errLevel = -1;
        String what = DScriptFoldParser.CLOSERS.contains(at[0]) ? "'" + at[0] + "' closes no open block" : "'" + at[0] + "' is not closed";
        send(new CompilerMessage(-4, at[1] + " line " + at[2] + ": " + what, (String) at[1], (Integer) at[2]));
    }

    private void send(CompilerMessage m) {
        for (Consumer<CompilerMessage> l : listeners) {
            l.accept(m);
        }
    }

    /**
     * Packs each file under the folder as its relative name, a zero byte, a 4-byte big-endian
     * length and its bytes, then pads the image with 0xFF to a multiple of 256.
     */
    private byte[] packWeb(String webDir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Path root = Paths.get(webDir);
        if (Files.isDirectory(root)) {
            List<Path> files;
            try (Stream<Path> s = Files.walk(root)) {
                files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            for (Path p : files) {
                byte[] data = Files.readAllBytes(p);
                out.write(root.relativize(p).toString().replace(File.separatorChar, '/').getBytes(StandardCharsets.UTF_8));
                out.write(0);
                out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16),
                    (byte) (data.length >> 8), (byte) data.length});
                out.write(data);
            }
        }
        webSize = out.size();
        return pad(out.toByteArray(), 256, (byte) 0xFF);
    }

    private static byte[] pad(byte[] data, int multiple, byte fill) {
        byte[] padded = Arrays.copyOf(data, (data.length + multiple - 1) / multiple * multiple);
        Arrays.fill(padded, data.length, padded.length, fill);
        return padded;
    }

    public String getMap() {
        return map;
    }

    public boolean hasCompileSuceeded() {
        return succeeded;
    }

    public int getErrLevel() {
        return errLevel;
    }

    public byte[] getPCode() {
        return pCode;
    }

    public int getProgSize() {
        return pCode.length;
    }

    public byte[] getWeb() {
        return web;
    }

    public int getWebSize() {
        return webSize;
    }
}
