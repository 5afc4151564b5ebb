// Stand-in for the host platform: its user interface as a console; reads one command a line and prints every effect as a line.
package kd.bos.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.algo.Row;
import kd.bos.algo.DataSet;

public class Console {
    private final Deque<FormView> forms = new ArrayDeque<>();

    /** Starts on a fresh store filled from the data file named first, then reads commands from standard input. */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Store.reset();
        if (args.length > 0) {
            Store.execute(Files.readString(Path.of(args[0])));
        }
        Console console = new Console();
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (echo && !line.isBlank()) {
                out.println("> " + line);
            }
            console.exec(line).forEach(out::println);
        }
    }

    /** Runs one command as the host would and returns what it printed: what the form showed, then the command's answer. */
    public List<String> exec(String line) {
        List<String> out = new ArrayList<>();
        if (line.isBlank() || line.trim().startsWith("#")) {
            return out;
        }
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "open" -> {
                    forms.push(FormView.open(words[1]));
                    out.add("opened " + words[1]);
                }
                case "set" -> current().getModel().setValue(words[1], words[2]);
                case "query" -> out.add(current().query() ? "query accepted" : "query refused");
                case "show" -> current().form.fields.keySet().forEach(field ->
                        out.add("value " + field + " = " + FormView.display(current().getModel().getValue(field))));
                case "sql" -> sql(line.trim().substring(3).trim(), out);
                case "close" -> out.add("closed " + forms.pop().form.id);
                default -> out.add("error: unknown command " + words[0]);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            out.add("error: " + words[0] + " is missing an argument");
        } catch (Exception e) {
            out.add("error: " + (e.getMessage() != null ? e.getMessage() : e));
        }
        if (!forms.isEmpty()) {
            out.addAll(0, forms.peek().takeEffects());
        }
        return out;
    }

    private FormView current() {
        if (forms.isEmpty()) {
            throw new IllegalStateException("no form is open");
        }
        return forms.peek();
    }

    private static void sql(String statement, List<String> out) {
        if (!statement.toLowerCase().startsWith("select")) {
            out.add("updated " + Store.update(statement));
            return;
        }
        try (DataSet rows = Store.query(statement)) {
            int n = 0;
            for (Row row : rows) {
                StringJoiner line = new StringJoiner(" ", "row " + n++ + ": ", "");
                row.values().forEach((column, value) -> line.add(column + "=" + FormView.display(value)));
                out.add(line.toString());
            }
        }
    }
}
