// Stand-in for the host platform: its user interface as a console; reads one command a line and prints every effect as a line.
package kd.bos.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.algo.Row;
import kd.bos.algo.DataSet;
import kd.bos.form.FormShowParameter;

public class Console {
    private final Deque<FormView> forms = new ArrayDeque<>();
    private final List<String> effects = Collections.synchronizedList(new ArrayList<>());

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
                    FormShowParameter parameter = new FormShowParameter();
                    parameter.setFormId(words[1]);
                    parameter.setCustomParams(namedValues(words, 2));
                    if (parameter.getCustomParams().containsKey("status")) {
                        parameter.setStatus(kd.bos.bill.OperationStatus.valueOf((String) parameter.getCustomParams().remove("status")));
                    }
                    forms.push(FormView.open(parameter, effects));
                    out.add("opened " + words[1]);
                }
                case "set" -> {
                    if (words.length > 3) {
                        current().getModel().setValue(words[1], words[2], Integer.parseInt(words[3]));
                    } else {
                        current().getModel().setValue(words[1], words[2]);
                    }
                }
                case "query" -> out.add(current().query() ? "query accepted" : "query refused");
                case "show" -> {
                    current().form.fields.keySet().forEach(field ->
                            out.add("value " + field + " = " + FormView.display(current().getModel().getValue(field))));
                    current().showRows();
                }
                case "f7" -> current().f7(words[1]);
                case "click", "item" -> current().click(words[1]);
                case "op" -> current().invokeOperation(words[1]);
                case "link" -> current().link(words[1], Integer.parseInt(words[2]));
                case "wait" -> current().waitProgress();
                case "confirm" -> current().answer(words[1].equals("yes"));
                case "select" -> {
                    if (words.length > 1 && words[1].equals("all")) {
                        current().selectAll();
                    } else {
                        current().select(words.length == 1 ? List.of() : Arrays.stream(words[1].split(",")).map(Integer::valueOf).toList());
                    }
                }
                case "search" -> current().search(namedValues(words, 1));
                case "page" -> current().page(Integer.parseInt(words[1]));
                case "sql" -> sql(line.trim().substring(3).trim(), out);
                case "close" -> close(out);
                default -> out.add("error: unknown command " + words[0]);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            out.add("error: " + words[0] + " is missing an argument");
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            out.add("error: " + (cause.getMessage() != null ? cause.getMessage() : cause));
        }
        settle(out);
        synchronized (effects) {
            out.addAll(0, effects);
            effects.clear();
        }
        return out;
    }

    private void close(List<String> out) {
        FormView closed = forms.pop();
        closed.closed();
        out.add("closed " + closed.form.id);
    }

    /** After an action: forms that closed themselves go, lists that were refreshed reload, and forms shown modally come on top. */
    private void settle(List<String> out) {
        while (!forms.isEmpty() && forms.peek().closing) {
            close(out);
        }
        forms.forEach(FormView::settle);
        if (!forms.isEmpty() && !forms.peek().shown.isEmpty()) {
            FormView top = forms.peek();
            top.shown.forEach(forms::push);
            top.shown.clear();
        }
    }

    /** The words name=value from the given one on: a value in quotes is text, true or false a boolean, digits a long. */
    private static Map<String, Object> namedValues(String[] words, int from) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = from; i < words.length; i++) {
            String value = words[i].substring(words[i].indexOf('=') + 1);
            values.put(words[i].substring(0, words[i].indexOf('=')), value.startsWith("\"") ? value.replace("\"", "")
                    : value.equals("true") || value.equals("false") ? (Object) Boolean.valueOf(value) : value.matches("-?\\d+") ? (Object) Long.valueOf(value) : value);
        }
        return values;
    }

    /** The form on top, the one the commands act on. */
    public FormView current() {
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
