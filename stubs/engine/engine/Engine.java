// Stand-in for the native game engine and the native platform SDK (the .so libraries, which cannot
// be had here). The shadows beside this file give each native method of the project's classes a
// body that records the call here; the start and the tests read the calls, and set beforehand what
// the engine answers.
package engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Engine {

    /** Answers of MaddenMainActivity's engine queries. */
    public static boolean inHomeMenu;
    public static boolean backPressHandled;
    public static boolean requiresExpansionSupport;

    private static final List<Object[]> sCalls = new ArrayList<>();
    private static long sFrames;

    private Engine() {
    }

    static synchronized void record(String name, Object... args) {
        sCalls.add(new Object[] {name, args});
    }

    static synchronized void frame() {
        sFrames++;
    }

    /** The frames the engine has drawn. */
    public static synchronized long frames() {
        return sFrames;
    }

    /** Each call as name(arguments), in the order the engine received them. */
    public static synchronized List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (Object[] call : sCalls) {
            String args = Arrays.deepToString((Object[]) call[1]);
            calls.add(call[0] + "(" + args.substring(1, args.length() - 1) + ")");
        }
        return calls;
    }

    /** The arguments of each call of that name, oldest first. */
    public static synchronized List<Object[]> calls(String name) {
        List<Object[]> calls = new ArrayList<>();
        for (Object[] call : sCalls) {
            if (call[0].equals(name)) {
                calls.add((Object[]) call[1]);
            }
        }
        return calls;
    }

    public static synchronized void reset() {
        sCalls.clear();
        sFrames = 0;
        inHomeMenu = false;
        backPressHandled = false;
        requiresExpansionSupport = false;
    }
}
