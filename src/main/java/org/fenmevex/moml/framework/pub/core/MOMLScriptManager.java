/*
 * Evaluates MOML script text. parse turns the text into a tree of nodes, cached by text, and a
 * Runner walks the tree against the MOML context found by contextId, reaching objects, controls,
 * variable stores and script functions through that context. The public entry points convert the
 * final value to a string, double or long. Each thread keeps a current local symbol table handle
 * and a stack of parameter frames; callFunction pushes a frame around each function call, and the
 * save/set/restore methods let a caller carry a table or frame to another thread. Tables and saved
 * frames share one handle counter under one lock.
 */
package org.fenmevex.moml.framework.pub.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.fenmevex.moml.core.framework.FrameworkConstants;
import org.fenmevex.moml.framework.pub.object.MOMLObjectManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * The MOML script interpreter.
 * <p>
 * Syntax: statements separated by ';' (the result is the last one's); an expression, or
 * "target = expression". Expressions: numbers (10, 1.5, .5, 1e3), strings in '...' or "..." with
 * the escapes of MOMLMisc.escapeString, true / false / null, parentheses, unary - + !, * /, + -
 * (a sum when both sides are numbers, a quoted literal counting as text; otherwise
 * concatenation), < > <= >=, == !=, && ||. Names are chains: a.b.c, indexes x[1][2], calls
 * f(a, b) or without parentheses.
 * <p>
 * Name resolution: "function.[path.]name(args)" calls a script function through the function
 * manager with its arguments in a parameter frame; "saveVariable.k" and "userVariable.k" are the
 * two stores; a single name is a function argument, then a local variable; otherwise the longest
 * registered object name, then the longest control path, and the remaining names are members
 * (properties and methods) called through MOMLContext.callObjectFunctionForJni.
 * <p>
 * Values are Double, String, object references and ArrayList. Results are strings: whole numbers
 * without ".0", an unset value as "". A failing script is reported through the context's error
 * setters and gives ""; nothing is thrown to the caller.
 * <p>
 * Local symbol tables and parameter frames are per thread; their handles are global, so a table
 * or frame saved on one thread can be put in place on another (delayed loop passes).
 */
public class MOMLScriptManager {

	private static final String EMPTY = "";

	public MOMLScriptManager() {
	}

	/**
	 * The value is converted by toStr, so null or an unset value gives the shared empty constant.
	 */
	public String parserResultStr(String contextId, CallContext callContext, String script) {
		Object value = run(contextId, callContext, script);
		String result = toStr(value);
		if (result.length() == 0) {
			return EMPTY;
		}
		return result;
	}

	/**
	 * A failed or empty script gives null, which toNumber turns into 0.
	 */
	public double parserResultDouble(String contextId, CallContext callContext, String script) {
		return toNumber(run(contextId, callContext, script));
	}

	public long parserResultLong(String contextId, CallContext callContext, String script) {
		// The cast truncates toward zero, e.g. "7 / 2" evaluates to 3.5 and returns 3.
		return (long) toNumber(run(contextId, callContext, script));
	}

	/**
	 * Licence keys are not decoded: the result matches neither key layout.
	 */
	public String parseKey(String licenceKey) {
		return EMPTY;
	}

	private static Object run(String contextId, CallContext callContext, String script) {
		if (script == null) {
			return null;
		}
		MOMLContext context = null;
		try {
			// A null id runs without a context. Objects, controls, stores and functions then
			// cannot be found, and errors go unreported because report needs a context.
			context = contextId == null ? null : MOMLContextManager.getInstance().getMomlContext(contextId);
			Node node = parse(script);
			return new Runner(context, callContext).eval(node);
		} catch (ScriptError e) {
			// An error with no id was already reported by MOMLContext or the function manager, so
			// reporting it here would duplicate it.
			if (e.id != null) {
				report(context, e.id, e.getMessage(), script);
			}
		} catch (Exception e) {
			e.printStackTrace();
			report(context, "script.exceptionInFunction", String.valueOf(e), script);
		} catch (StackOverflowError e) {
			report(context, "script.exceptionInFunction", String.valueOf(e), script);
		}
		return null;
	}

	/**
	 * A failure inside setError is only printed, so reporting never throws.
	 */
	private static void report(MOMLContext context, String id, String message, String script) {
		if (context == null) {
			return;
		}
		try {
			context.setError(id, message, script);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------------------------------------------------------------ symbol tables and frames

	private static final Object lock = new Object();
	/**
	 * One counter serves both table and frame handles, so the two kinds never share a number. It
	 * is pre-incremented from 0, so handles start at 1.
	 */
	private static int lastHandle = 0;
	/**
	 * A table stays here until restoreLocalSymbolTable is asked to release it.
	 */
	private static final HashMap<Integer, HashMap<String, Object>> tables = new HashMap<Integer, HashMap<String, Object>>();
	private static final HashMap<Integer, Frame> savedFrames = new HashMap<Integer, Frame>();

	/** A function call's arguments; functionId null for "no function". */
	private static final class Frame {
		final String functionId;
		final Object[] args;
		/**
		 * Caches the function manager's answer per name, including a negative answer, so each name
		 * is looked up once per frame.
		 */
		private HashMap<String, Integer> argIndexes;

		Frame(String functionId, Object[] args) {
			this.functionId = functionId;
			this.args = args;
		}

		/**
		 * Synchronized because a saved frame can be current on several threads at once.
		 */
		synchronized int indexOf(Runner runner, String name) {
			// NO_FRAME and frames run without a context match no name, so the lookup falls through
			// to the local table.
			if (functionId == null || runner.context == null) {
				return -1;
			}
			if (argIndexes == null) {
				argIndexes = new HashMap<String, Integer>();
			}
			Integer index = argIndexes.get(name);
			if (index == null) {
				index = Integer.valueOf(runner.context.getFuncManager().getParameterIndexForJni(runner.callContext, functionId, name));
				argIndexes.put(name, index);
			}
			return index.intValue();
		}
	}

	/**
	 * Used when nothing was current at save time or when a handle is unknown. Once pushed it hides
	 * any outer frame, so code under it sees no arguments.
	 */
	private static final Frame NO_FRAME = new Frame(null, new Object[0]);

	private static final class FrameEntry {
		final Frame frame;
		/**
		 * Says which setFunctionParameters call pushed the entry. callFunction pushes with 0,
		 * which no saved handle equals.
		 */
		final int handle;

		FrameEntry(Frame frame, int handle) {
			this.frame = frame;
			this.handle = handle;
		}
	}

	private static final class ThreadState {
		int tableId;
		final ArrayList<FrameEntry> frames = new ArrayList<FrameEntry>();
	}

	/**
	 * Each thread gets its own new, empty table on first use.
	 */
	private static final ThreadLocal<ThreadState> threadState = new ThreadLocal<ThreadState>() {
		@Override
		protected ThreadState initialValue() {
			ThreadState state = new ThreadState();
			state.tableId = newTable(null);
			return state;
		}
	};

	private static int newTable(HashMap<String, Object> content) {
		synchronized (lock) {
			int id = ++lastHandle;
			tables.put(Integer.valueOf(id), content == null ? new HashMap<String, Object>() : content);
			return id;
		}
	}

	/**
	 * A released or missing table is recreated only when create is true (writes); reads see null.
	 */
	private static HashMap<String, Object> currentTable(boolean create) {
		int id = threadState.get().tableId;
		synchronized (lock) {
			HashMap<String, Object> table = tables.get(Integer.valueOf(id));
			if (table == null && create) {
				table = new HashMap<String, Object>();
				tables.put(Integer.valueOf(id), table);
			}
			return table;
		}
	}

	/** The handle of this thread's current table; never 0. */
	public static int getLocalSymbolTableId() {
		return threadState.get().tableId;
	}

	/** A new empty table becomes current; returns the previous one's handle. */
	public static int createLocalSymbolTable() {
		ThreadState state = threadState.get();
		int previous = state.tableId;
		state.tableId = newTable(null);
		return previous;
	}

	/** A copy of the current table, not made current; returns its handle. */
	public static int cloneLocalSymbolTable() {
		// The copy is shallow: list values and object references stay shared with the original
		// table.
		HashMap<String, Object> table = currentTable(false);
		return newTable(table == null ? null : new HashMap<String, Object>(table));
	}

	/** Makes the table current and returns the replaced one's handle, freed if asked. */
	public static int restoreLocalSymbolTable(int id, boolean releaseCurrent) {
		ThreadState state = threadState.get();
		int replaced = state.tableId;
		state.tableId = id;
		// Release is skipped when the same handle is restored, since that would drop the table
		// just made current.
		if (releaseCurrent && replaced != id) {
			synchronized (lock) {
				tables.remove(Integer.valueOf(replaced));
			}
		}
		return replaced;
	}

	/** Snapshot of this thread's current parameter frame. */
	public static int saveFunctionParameters() {
		ArrayList<FrameEntry> frames = threadState.get().frames;
		// The snapshot shares the Frame object rather than copying it, so an argument written on
		// one thread is seen on every thread using that handle.
		Frame frame = frames.isEmpty() ? NO_FRAME : frames.get(frames.size() - 1).frame;
		synchronized (lock) {
			int handle = ++lastHandle;
			savedFrames.put(Integer.valueOf(handle), frame);
			return handle;
		}
	}

	/** Makes a snapshot the current frame on this thread. */
	public static void setFunctionParameters(int handle) {
		Frame frame;
		synchronized (lock) {
			frame = savedFrames.get(Integer.valueOf(handle));
		}
		// The entry remembers the handle so restoreFunctionParameters can find it.
		threadState.get().frames.add(new FrameEntry(frame == null ? NO_FRAME : frame, handle));
	}

	/** Back to the frame that was current before setFunctionParameters(handle); frees the snapshot. */
	public static void restoreFunctionParameters(int handle) {
		ArrayList<FrameEntry> frames = threadState.get().frames;
		// Searches from the top and pops the matching entry together with everything pushed above
		// it. An unmatched handle pops nothing, but its snapshot is still freed below.
		for (int i = frames.size() - 1; i >= 0; i--) {
			if (frames.get(i).handle == handle) {
				while (frames.size() > i) {
					frames.remove(frames.size() - 1);
				}
				break;
			}
		}
		synchronized (lock) {
			savedFrames.remove(Integer.valueOf(handle));
		}
	}

	// ------------------------------------------------------------------ values

	private static final Object NOT_FOUND = new Object();

	/** A failure; id null when the callee has already reported it. */
	private static final class ScriptError extends RuntimeException {
		final String id;

		ScriptError(String id, String message) {
			super(message);
			this.id = id;
		}
	}

	/** Java results as script values: numbers become Double, booleans "true"/"false", arrays lists. */
	private static Object normalize(Object value) {
		// e.g. Integer 3 becomes 3.0, which toStr later prints as "3". Boolean true becomes the
		// string "true", matching what the comparison operators return.
		if (value == null || value instanceof String || value instanceof Double) {
			return value;
		}
		if (value instanceof Number) {
			return Double.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? "true" : "false";
		}
		if (value instanceof Character) {
			return value.toString();
		}
		if (value instanceof Object[]) {
			return new ArrayList<Object>(Arrays.asList((Object[]) value));
		}
		return value;
	}

	private static String formatNumber(double d) {
		// Whole values below 1e15 print without a fraction, e.g. 3.0 gives "3". Larger values,
		// fractions, NaN and infinities use Double.toString, e.g. 1e20 gives "1.0E20".
		if (d == Math.rint(d) && Math.abs(d) < 1e15) {
			return Long.toString((long) d);
		}
		return Double.toString(d);
	}

	private static String toStr(Object value) {
		if (value == null) {
			return EMPTY;
		}
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Double) {
			return formatNumber(((Double) value).doubleValue());
		}
		// Lists and object references print through their own toString.
		return String.valueOf(value);
	}

	private static double toNumber(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Double) {
			return ((Double) value).doubleValue();
		}
		return MOMLMisc.parseDoubleLenient(toStr(value));
	}

	/** The number a string holds as a whole, or null. */
	private static Double strictNumber(Object value) {
		if (value instanceof Double) {
			return (Double) value;
		}
		if (!(value instanceof String)) {
			return null;
		}
		String s = (String) value;
		// An empty string, leading or trailing spaces, or a last character that is not a digit or
		// '.' is rejected. So "12px", " 5", "1e", "1f" and "NaN" never count as numbers, although
		// Double.valueOf would accept some of them.
		if (s.length() == 0 || !s.trim().equals(s)) {
			return null;
		}
		char c = s.charAt(s.length() - 1);
		if (!(c >= '0' && c <= '9') && c != '.') {
			return null;
		}
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean isTrue(Object value) {
		return MOMLMisc.isTruthy(toStr(value));
	}

	private static String bool(boolean b) {
		return b ? "true" : "false";
	}

	private static boolean valuesEqual(Object a, Object b) {
		if (a == null) {
			a = EMPTY;
		}
		if (b == null) {
			b = EMPTY;
		}
		// Numbers are compared only when one side is already a Double and both sides parse
		// strictly. So "1.0" == 1 is true, but "1.0" == "1" compares text and is false. Null was
		// turned into "" above, so null == '' is true.
		if (a instanceof Double || b instanceof Double) {
			Double x = strictNumber(a);
			Double y = strictNumber(b);
			if (x != null && y != null) {
				return x.doubleValue() == y.doubleValue();
			}
		}
		if (a == b) {
			return true;
		}
		return toStr(a).equals(toStr(b));
	}

	private static int compareValues(Object a, Object b) {
		// Two strict numbers compare numerically, otherwise as text, e.g. "10" > "9" is true, but
		// 10 < "9px" compares "10" with "9px" as text and is true.
		Double x = strictNumber(a);
		Double y = strictNumber(b);
		if (x != null && y != null) {
			return Double.compare(x.doubleValue(), y.doubleValue());
		}
		return toStr(a).compareTo(toStr(b));
	}

	// ------------------------------------------------------------------ syntax tree

	private abstract static class Node {
		abstract Object eval(Runner r);
	}

	private static final class ConstNode extends Node {
		final Object value;

		ConstNode(Object value) {
			this.value = value;
		}

		Object eval(Runner r) {
			return value;
		}
	}

	/** A quoted string: text, also for '+'. */
	private static final class StrNode extends Node {
		/**
		 * Kept apart from ConstNode so '+' can tell a quoted literal from a value that merely
		 * looks like a number.
		 */
		final String value;

		StrNode(String value) {
			this.value = value;
		}

		Object eval(Runner r) {
			return value;
		}
	}

	private static final class SeqNode extends Node {
		final Node[] statements;

		SeqNode(Node[] statements) {
			this.statements = statements;
		}

		/**
		 * Statements run in order. An empty script (parsed as an empty sequence) gives null, which
		 * reads as "".
		 */
		Object eval(Runner r) {
			Object result = null;
			for (int i = 0; i < statements.length; i++) {
				result = statements[i].eval(r);
			}
			return result;
		}
	}

	private static final class UnaryNode extends Node {
		final char op;
		final Node operand;

		UnaryNode(char op, Node operand) {
			this.op = op;
			this.operand = operand;
		}

		Object eval(Runner r) {
			Object v = operand.eval(r);
			if (op == '!') {
				return bool(!isTrue(v));
			}
			// Unary + and - always give a Double, so +x lets a numeric string take part in a
			// numeric '+'.
			double d = toNumber(v);
			return Double.valueOf(op == '-' ? -d : d);
		}
	}

	private static final class BinaryNode extends Node {
		final String op;
		final Node left;
		final Node right;

		BinaryNode(String op, Node left, Node right) {
			this.op = op;
			this.left = left;
			this.right = right;
		}

		Object eval(Runner r) {
			// && and || short-circuit: the right side is not evaluated when the left already
			// decides. Both give the strings "true" or "false".
			if (op.equals("&&")) {
				return bool(isTrue(left.eval(r)) && isTrue(right.eval(r)));
			}
			if (op.equals("||")) {
				return bool(isTrue(left.eval(r)) || isTrue(right.eval(r)));
			}
			Object a = left.eval(r);
			Object b = right.eval(r);
			char c = op.charAt(0);
			if (op.length() == 1) {
				switch (c) {
				case '+':
					// 1 + 2 gives 3. 'a' + 1 gives "a1". '1' + 2 gives "12", because a quoted
					// literal never counts as a number. Two numeric strings held in variables also
					// concatenate, because one side must already be a Double.
					Double x = left instanceof StrNode ? null : strictNumber(a);
					Double y = right instanceof StrNode ? null : strictNumber(b);
					if (x != null && y != null && (a instanceof Double || b instanceof Double)) {
						return Double.valueOf(x.doubleValue() + y.doubleValue());
					}
					return toStr(a) + toStr(b);
				case '-':
					// These always convert both sides to numbers. Division by zero follows Java
					// double rules and gives Infinity or NaN.
					return Double.valueOf(toNumber(a) - toNumber(b));
				case '*':
					return Double.valueOf(toNumber(a) * toNumber(b));
				case '/':
					return Double.valueOf(toNumber(a) / toNumber(b));
				case '<':
					return bool(compareValues(a, b) < 0);
				case '>':
					return bool(compareValues(a, b) > 0);
				}
			}
			if (op.equals("==")) {
				return bool(valuesEqual(a, b));
			}
			if (op.equals("!=")) {
				return bool(!valuesEqual(a, b));
			}
			if (op.equals("<=")) {
				return bool(compareValues(a, b) <= 0);
			}
			if (op.equals(">=")) {
				return bool(compareValues(a, b) >= 0);
			}
			throw new ScriptError("script.syntaxError", "unknown operator " + op);
		}
	}

	/** One name of a chain, with its indexes and, when written with parentheses, its arguments. */
	private static final class Segment {
		final String name;
		/**
		 * Empty by default, so plain() needs no null check.
		 */
		Node[] indexes = new Node[0];
		/**
		 * Null when written without parentheses; an empty array for f().
		 */
		Node[] args;

		Segment(String name) {
			this.name = name;
		}

		boolean plain() {
			return indexes.length == 0 && args == null;
		}
	}

	private static final class ChainNode extends Node {
		final Segment[] segments;

		ChainNode(Segment[] segments) {
			this.segments = segments;
		}

		Object eval(Runner r) {
			return r.read(segments, segments.length);
		}

		/**
		 * Used only in error messages; indexes and arguments are left out.
		 */
		String text() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < segments.length; i++) {
				if (i > 0) {
					sb.append('.');
				}
				sb.append(segments[i].name);
			}
			return sb.toString();
		}
	}

	private static final class AssignNode extends Node {
		final ChainNode target;
		final Node value;

		AssignNode(ChainNode target, Node value) {
			this.target = target;
			this.value = value;
		}

		Object eval(Runner r) {
			// The assigned value is also the result, so a = b = 3 sets both and gives 3.
			Object v = value.eval(r);
			r.assign(target, v);
			return v;
		}
	}

	// ------------------------------------------------------------------ parser

	private static final int CACHE_SIZE = 256;
	/**
	 * An access-ordered LinkedHashMap that drops its eldest entry beyond 256 scripts, which makes
	 * it a least-recently-used cache. A parsed tree is not changed by evaluation, so one tree can
	 * be shared by all threads.
	 */
	private static final LinkedHashMap<String, Node> parseCache = new LinkedHashMap<String, Node>(64, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Node> eldest) {
			return size() > CACHE_SIZE;
		}
	};

	/**
	 * Two threads that miss at the same time both parse, and the later put replaces an equal tree.
	 * A syntax error throws before put, so failing scripts are not cached.
	 */
	private static Node parse(String script) {
		synchronized (parseCache) {
			Node node = parseCache.get(script);
			if (node != null) {
				return node;
			}
		}
		Node node = new Parser(script).parseScript();
		synchronized (parseCache) {
			parseCache.put(script, node);
		}
		return node;
	}

	private static final class Parser {
		private final String src;
		private int pos;

		Parser(String src) {
			this.src = src;
		}

		private ScriptError error(String message) {
			// pos in the message is the character offset where parsing stopped.
			return new ScriptError("script.syntaxError", message + " at " + pos);
		}

		private void skipWs() {
			while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
				pos++;
			}
		}

		private int peek() {
			skipWs();
			// -1 at the end of the text.
			return pos < src.length() ? src.charAt(pos) : -1;
		}

		/** Takes the operator unless it is the start of a longer one (=, <, >, ! before '='). */
		private boolean accept(String op) {
			skipWs();
			if (!src.startsWith(op, pos)) {
				return false;
			}
			// e.g. in "a <= b", accept("<") refuses so the relational loop can take "<=", and in
			// "a == b", accept("=") in parseExpression refuses.
			if (op.length() == 1 && "=<>!".indexOf(op.charAt(0)) >= 0
					&& pos + 1 < src.length() && src.charAt(pos + 1) == '=') {
				return false;
			}
			pos += op.length();
			return true;
		}

		private void expect(char c) {
			if (peek() != c) {
				throw error("'" + c + "' expected");
			}
			pos++;
		}

		/**
		 * Stray ';' are skipped. Anything after an expression other than ';' or the end is a
		 * syntax error, e.g. "a b".
		 */
		Node parseScript() {
			ArrayList<Node> statements = new ArrayList<Node>();
			while (true) {
				int c = peek();
				if (c < 0) {
					break;
				}
				if (c == ';') {
					pos++;
					continue;
				}
				statements.add(parseExpression());
				c = peek();
				if (c >= 0 && c != ';') {
					throw error("unexpected '" + (char) c + "'");
				}
			}
			// A single statement is returned as it is, without a SeqNode around it.
			if (statements.size() == 1) {
				return statements.get(0);
			}
			return new SeqNode(statements.toArray(new Node[statements.size()]));
		}

		private Node parseExpression() {
			Node left = parseOr();
			// Assignment binds loosest and groups to the right. The left side must be a name
			// chain, so "1 = 2" fails; "(a) = 1" passes, because the parentheses yield the inner
			// chain.
			if (accept("=")) {
				if (!(left instanceof ChainNode)) {
					throw error("cannot assign");
				}
				return new AssignNode((ChainNode) left, parseExpression());
			}
			return left;
		}

		/**
		 * Each level parses the next tighter level and folds repeated operators to the left, e.g.
		 * "8 - 2 - 1" is (8 - 2) - 1 = 5.
		 */
		private Node parseOr() {
			Node left = parseAnd();
			while (accept("||")) {
				left = new BinaryNode("||", left, parseAnd());
			}
			return left;
		}

		private Node parseAnd() {
			Node left = parseEquality();
			while (accept("&&")) {
				left = new BinaryNode("&&", left, parseEquality());
			}
			return left;
		}

		private Node parseEquality() {
			Node left = parseRelational();
			while (true) {
				if (accept("==")) {
					left = new BinaryNode("==", left, parseRelational());
				} else if (accept("!=")) {
					left = new BinaryNode("!=", left, parseRelational());
				} else {
					return left;
				}
			}
		}

		private Node parseRelational() {
			Node left = parseAdditive();
			while (true) {
				// <= and >= are tried before < and > so that the longer operator wins.
				if (accept("<=")) {
					left = new BinaryNode("<=", left, parseAdditive());
				} else if (accept(">=")) {
					left = new BinaryNode(">=", left, parseAdditive());
				} else if (accept("<")) {
					left = new BinaryNode("<", left, parseAdditive());
				} else if (accept(">")) {
					left = new BinaryNode(">", left, parseAdditive());
				} else {
					return left;
				}
			}
		}

		private Node parseAdditive() {
			Node left = parseMultiplicative();
			while (true) {
				if (accept("+")) {
					left = new BinaryNode("+", left, parseMultiplicative());
				} else if (accept("-")) {
					left = new BinaryNode("-", left, parseMultiplicative());
				} else {
					return left;
				}
			}
		}

		private Node parseMultiplicative() {
			Node left = parseUnary();
			while (true) {
				if (accept("*")) {
					left = new BinaryNode("*", left, parseUnary());
				} else if (accept("/")) {
					left = new BinaryNode("/", left, parseUnary());
				} else {
					return left;
				}
			}
		}

		private Node parseUnary() {
			// Unary operators nest to the right, so "--3" is 3 and "!!x" is x's truth as "true" or
			// "false".
			if (accept("-")) {
				return new UnaryNode('-', parseUnary());
			}
			if (accept("+")) {
				return new UnaryNode('+', parseUnary());
			}
			if (accept("!")) {
				return new UnaryNode('!', parseUnary());
			}
			return parsePrimary();
		}

		private Node parsePrimary() {
			int c = peek();
			if (c < 0) {
				throw error("unexpected end");
			}
			// A leading dot starts a number only when a digit follows it, as in ".5".
			if (isDigit(c) || (c == '.' && pos + 1 < src.length() && isDigit(src.charAt(pos + 1)))) {
				return parseNumber();
			}
			if (c == '\'' || c == '"') {
				return parseString((char) c);
			}
			if (c == '(') {
				pos++;
				Node inner = parseExpression();
				expect(')');
				return inner;
			}
			if (Character.isJavaIdentifierStart((char) c)) {
				return parseChain();
			}
			throw error("unexpected '" + (char) c + "'");
		}

		private static boolean isDigit(int c) {
			return c >= '0' && c <= '9';
		}

		private Node parseNumber() {
			int start = pos;
			int len = src.length();
			while (pos < len && isDigit(src.charAt(pos))) {
				pos++;
			}
			// A fraction needs a digit after the dot. In "1." the number stops at "1" and the
			// stray dot then fails as unexpected.
			if (pos + 1 < len && src.charAt(pos) == '.' && isDigit(src.charAt(pos + 1))) {
				pos++;
				while (pos < len && isDigit(src.charAt(pos))) {
					pos++;
				}
			}
			// An exponent is taken only when digits follow, e.g. "1e3" is 1000. In "1e" the 'e' is
			// left, and the check below rejects it.
			if (pos < len && (src.charAt(pos) == 'e' || src.charAt(pos) == 'E')) {
				int p = pos + 1;
				if (p < len && (src.charAt(p) == '+' || src.charAt(p) == '-')) {
					p++;
				}
				if (p < len && isDigit(src.charAt(p))) {
					pos = p;
					while (pos < len && isDigit(src.charAt(pos))) {
						pos++;
					}
				}
			}
			// A number run straight into a name, as in "12px", is a syntax error rather than two
			// tokens.
			if (pos < len && Character.isJavaIdentifierPart(src.charAt(pos))) {
				throw error("bad number");
			}
			return new ConstNode(Double.valueOf(src.substring(start, pos)));
		}

		private Node parseString(char quote) {
			pos++;
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (pos >= src.length()) {
					throw error("unterminated string");
				}
				char c = src.charAt(pos++);
				if (c == quote) {
					break;
				}
				// An unknown escape keeps its backslash, e.g. '\d' stays two characters. A
				// backslash as the last character is kept, and the missing quote then fails.
				if (c == '\\' && pos < src.length()) {
					char n = src.charAt(pos++);
					switch (n) {
					case 'n':
						sb.append('\n');
						break;
					case 'r':
						sb.append('\r');
						break;
					case 't':
						sb.append('\t');
						break;
					case '\\':
					case '\'':
					case '"':
						sb.append(n);
						break;
					default:
						sb.append('\\').append(n);
					}
				} else {
					sb.append(c);
				}
			}
			return new StrNode(sb.toString());
		}

		private String identifier() {
			int c = peek();
			if (c < 0 || !Character.isJavaIdentifierStart((char) c)) {
				throw error("name expected");
			}
			int start = pos;
			while (pos < src.length() && Character.isJavaIdentifierPart(src.charAt(pos))) {
				pos++;
			}
			return src.substring(start, pos);
		}

		private Node parseChain() {
			ArrayList<Segment> segments = new ArrayList<Segment>();
			while (true) {
				Segment segment = new Segment(identifier());
				ArrayList<Node> indexes = new ArrayList<Node>();
				while (true) {
					int c = peek();
					if (c == '[') {
						pos++;
						indexes.add(parseExpression());
						expect(']');
					} else if (c == '(' && segment.args == null && indexes.isEmpty()) {
						pos++;
						ArrayList<Node> args = new ArrayList<Node>();
						if (peek() != ')') {
							args.add(parseExpression());
							while (peek() == ',') {
								pos++;
								args.add(parseExpression());
							}
						}
						expect(')');
						segment.args = args.toArray(new Node[args.size()]);
					} else {
						break;
					}
				}
				segment.indexes = indexes.toArray(new Node[indexes.size()]);
				segments.add(segment);
				if (peek() == '.') {
					pos++;
					continue;
				}
				break;
			}
			// true, false and null are keywords only as a single bare name; "true.x" or "null[0]"
			// stay chains.
			if (segments.size() == 1 && segments.get(0).plain()) {
				String name = segments.get(0).name;
				if (name.equals("true") || name.equals("false")) {
					return new ConstNode(name);
				}
				if (name.equals("null")) {
					return new ConstNode(null);
				}
			}
			return new ChainNode(segments.toArray(new Segment[segments.size()]));
		}
	}

	// ------------------------------------------------------------------ evaluation

	private static final int MAX_CALL_DEPTH = 100;

	private static final class Runner {
		final MOMLContext context;
		final CallContext callContext;

		Runner(MOMLContext context, CallContext callContext) {
			this.context = context;
			this.callContext = callContext;
		}

		Object eval(Node node) {
			return node.eval(this);
		}

		private Object[] evalAll(Node[] nodes) {
			// A segment without parentheses (null) gives an empty argument array.
			Object[] values = new Object[nodes == null ? 0 : nodes.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = nodes[i].eval(this);
			}
			return values;
		}

		private static String join(Segment[] segments, int from, int to) {
			StringBuilder sb = new StringBuilder();
			for (int i = from; i < to; i++) {
				if (i > from) {
					sb.append('.');
				}
				sb.append(segments[i].name);
			}
			return sb.toString();
		}

		private Frame currentFrame() {
			ArrayList<FrameEntry> frames = threadState.get().frames;
			return frames.isEmpty() ? null : frames.get(frames.size() - 1).frame;
		}

		private MOMLObjectManager objects() {
			return context == null ? null : context.getObjectManager();
		}

		private static boolean isStore(String name) {
			return name.equals("saveVariable") || name.equals("userVariable");
		}

		/** Reads segments[0..count). */
		Object read(Segment[] s, int count) {
			String first = s[0].name;
			// e.g. "function.lib.sum(1, 2)" calls the script function "lib.sum".
			if (first.equals("function") && s[0].plain() && count > 1) {
				return callFunction(s, count);
			}
			if (isStore(first) && s[0].plain() && count > 1) {
				// A store key cannot be called, so saveVariable.k() fails, while
				// saveVariable.k.len() calls len on the stored value.
				if (s[1].args != null) {
					throw new ScriptError("script.methodNotFound", join(s, 0, 2));
				}
				Object value = applyIndexes(readStore(first, s[1].name), s[1]);
				return members(value, s, 2, count);
			}
			// Only a single name without a call is looked up as an argument or local, so such a
			// local hides a same-named object. In x.length the local x is not read; the chain goes
			// to object resolution instead.
			if (count == 1 && s[0].args == null) {
				Object value = lookupVariable(first);
				if (value != NOT_FOUND) {
					return applyIndexes(value, s[0]);
				}
			}
			Object[] base = resolveBase(s, count);
			if (base == null) {
				// An unknown single bare name reads as null (printed ""), not as an error. Longer
				// or indexed names raise objectNotFound.
				if (count == 1 && s[0].plain()) {
					return null;
				}
				throw new ScriptError("script.objectNotFound", join(s, 0, count));
			}
			return members(base[0], s, ((Integer) base[1]).intValue(), count);
		}

		/**
		 * The longest registered object name, else the longest control path, among the first
		 * names: {object, index of the first member}, or null.
		 */
		private Object[] resolveBase(Segment[] s, int count) {
			MOMLObjectManager objects = objects();
			if (objects == null) {
				return null;
			}
			// Object names are matched only on the leading run of segments with no indexes or
			// calls.
			int plain = 0;
			while (plain < count && s[plain].plain()) {
				plain++;
			}
			// The longest prefix is tried first, so with "a" and "a.b" both registered, "a.b.c"
			// resolves to "a.b" with c as a member.
			for (int k = plain; k >= 1; k--) {
				Object object = objects.findObject(join(s, 0, k));
				if (object != null) {
					return new Object[] { object, Integer.valueOf(k) };
				}
			}
			int withoutCall = 0;
			while (withoutCall < count && s[withoutCall].args == null) {
				withoutCall++;
			}
			for (int k = withoutCall; k >= 1; k--) {
				StringBuilder path = new StringBuilder();
				for (int i = 0; i < k; i++) {
					if (i > 0) {
						path.append('.');
					}
					path.append(s[i].name);
					for (int j = 0; j < s[i].indexes.length; j++) {
						// Indexes become part of the control path as integers, e.g. list[2].label
						// is looked up as "list[2].label". The index expressions are evaluated
						// again for each shorter prefix tried.
						path.append('[').append((int) toNumber(s[i].indexes[j].eval(this))).append(']');
					}
				}
				// context is non-null here, since objects() returned non-null.
				MOMLUIFrameLayout view = context.findByMOMLViewForJni(callContext, path.toString());
				if (view != null) {
					return new Object[] { view, Integer.valueOf(k) };
				}
			}
			return null;
		}

		/** Calls s[from..count) as members, each on the previous result. */
		private Object members(Object base, Segment[] s, int from, int count) {
			Object value = base;
			for (int i = from; i < count; i++) {
				// A member call on a null result stops with objectNotFound, naming the prefix that
				// gave null.
				if (value == null) {
					throw new ScriptError("script.objectNotFound", join(s, 0, i) + " has no value");
				}
				Object[] args = evalAll(s[i].args);
				value = applyIndexes(call(value, s[i].name, args), s[i]);
			}
			return value;
		}

		private Object call(Object target, String name, Object[] args) {
			// Null arguments are sent as "" in place, so callees never get null.
			for (int i = 0; i < args.length; i++) {
				if (args[i] == null) {
					args[i] = EMPTY;
				}
			}
			Object[] result = context.callObjectFunctionForJni(callContext, target, name, new Object[0], args);
			if (!isOk(result)) {
				// MOMLContext has reported what failed; the script stops and gives ""
				throw new ScriptError(null, name);
			}
			return normalize(result[FrameworkConstants.RESULT_VALUE_INDEX]);
		}

		private static boolean isOk(Object[] result) {
			// Slot 0 holds the status code; anything else, or a null array, counts as failure.
			return result != null && result[0] instanceof Integer
					&& ((Integer) result[0]).intValue() == FrameworkConstants.RESULT_OK;
		}

		private Object applyIndexes(Object value, Segment segment) {
			for (int i = 0; i < segment.indexes.length; i++) {
				// A fractional index is truncated, e.g. x[1.9] reads x[1].
				int index = (int) toNumber(segment.indexes[i].eval(this));
				if (value instanceof List) {
					List<?> list = (List<?>) value;
					if (index < 0 || index >= list.size()) {
						throw new ScriptError("script.indexOutOfRange", segment.name + "[" + index + "]");
					}
					// Each element read is normalized, so a list of Integer gives Double values.
					value = normalize(list.get(index));
				} else {
					throw new ScriptError("script.notAList", segment.name + "[" + index + "]");
				}
			}
			return value;
		}

		private Object lookupVariable(String name) {
			Frame frame = currentFrame();
			if (frame != null) {
				// Arguments hide locals with the same name. A parameter index beyond the arguments
				// actually passed falls through to the local table.
				int index = frame.indexOf(this, name);
				if (index >= 0 && index < frame.args.length) {
					return frame.args[index];
				}
			}
			// Reading passes create=false, so a read never recreates a released table.
			HashMap<String, Object> table = currentTable(false);
			if (table != null && table.containsKey(name)) {
				return table.get(name);
			}
			return NOT_FOUND;
		}

		private Object readStore(String scope, String key) {
			MOMLObjectManager objects = objects();
			if (objects == null) {
				throw new ScriptError("script.objectNotFound", scope + "." + key);
			}
			Object[] result = scope.equals("saveVariable")
					? objects.saveVariable.getValue(scope, key, null)
					: objects.userVariable.getValue(scope, key, null);
			// A failed lookup, such as an unset key, reads as null rather than raising an error.
			if (!isOk(result)) {
				return null;
			}
			return normalize(result[FrameworkConstants.VALUE_INDEX]);
		}

		private Object callFunction(Segment[] s, int count) {
			// Every name between "function" and the last must be plain. Only the last may carry
			// arguments or indexes, e.g. function.lib.list(1)[0].
			for (int i = 1; i < count - 1; i++) {
				if (!s[i].plain()) {
					throw new ScriptError("script.functionNotFound", "function." + join(s, 1, count));
				}
			}
			String functionId = join(s, 1, count);
			// Arguments are evaluated before the new frame is pushed, so argument expressions
			// still see the caller's parameters.
			Object[] args = evalAll(s[count - 1].args);
			if (context == null) {
				throw new ScriptError("script.functionNotFound", "function." + functionId);
			}
			ArrayList<FrameEntry> frames = threadState.get().frames;
			// The depth counts every frame on this thread, including ones pushed by
			// setFunctionParameters.
			if (frames.size() >= MAX_CALL_DEPTH) {
				throw new ScriptError("script.exceptionInFunction", "function." + functionId + ": calls nested too deep");
			}
			// Handle 0 never equals a saved handle, since those start at 1, so
			// restoreFunctionParameters cannot pop this entry by mistake.
			FrameEntry entry = new FrameEntry(new Frame(functionId, args), 0);
			frames.add(entry);
			Object[] result;
			try {
				result = context.getFuncManager().functionExecuteForJni(callContext, functionId);
			} finally {
				// Pops from this entry upward, including any frames the called function left
				// pushed. If the entry is already gone, lastIndexOf gives -1 and nothing is
				// popped.
				int at = frames.lastIndexOf(entry);
				while (at >= 0 && frames.size() > at) {
					frames.remove(frames.size() - 1);
				}
			}
			if (!isOk(result)) {
				// the function manager has reported what failed
				throw new ScriptError(null, functionId);
			}
			return applyIndexes(normalize(result[FrameworkConstants.RESULT_VALUE_INDEX]), s[count - 1]);
		}

		void assign(ChainNode target, Object value) {
			Segment[] s = target.segments;
			int n = s.length;
			String first = s[0].name;
			Segment last = s[n - 1];
			// Calls and script functions cannot be assigned to; an index on a call is rejected
			// too, since last.args is checked first.
			if (last.args != null || (first.equals("function") && s[0].plain())) {
				throw new ScriptError("script.syntaxError", "cannot assign to " + target.text());
			}
			// A store is written only for exactly two plain names, e.g. saveVariable.k = 1.
			if (n == 2 && isStore(first) && s[0].plain() && last.plain()) {
				writeStore(first, last.name, value);
				return;
			}
			// A single bare name writes an argument or a local and never reaches an object.
			if (n == 1 && last.indexes.length == 0) {
				writeVariable(first, value);
				return;
			}
			// For x[i] = v, the chain is read without the last segment's indexes and that list
			// object is changed in place, e.g. a.items[1] = 5 reads a.items and then sets its
			// element 1.
			if (last.indexes.length > 0) {
				Segment[] bare = s.clone();
				bare[n - 1] = new Segment(last.name);
				setIndexed(read(bare, n), last, value);
				return;
			}
			// Any other target becomes a setter call on its owner, e.g. a.b.title = 'x' calls
			// setTitle with "x" on whatever a.b reads as, with the name capitalized by
			// MOMLMisc.capitalize.
			Object base = read(s, n - 1);
			if (base == null) {
				throw new ScriptError("script.objectNotFound", join(s, 0, n - 1));
			}
			call(base, "set" + MOMLMisc.capitalize(last.name), new Object[] { value });
		}

		/** x[i] = v, x[i][j] = v on a list value. */
		@SuppressWarnings("unchecked")
		private void setIndexed(Object container, Segment segment, Object value) {
			Object list = container;
			int count = segment.indexes.length;
			for (int i = 0; i < count; i++) {
				// Indexes are truncated as in applyIndexes. Inner lists are walked without
				// normalize, and the value is stored as it is.
				int index = (int) toNumber(segment.indexes[i].eval(this));
				if (!(list instanceof List)) {
					throw new ScriptError("script.notAList", segment.name + "[" + index + "]");
				}
				List<Object> l = (List<Object>) list;
				if (index < 0 || index >= l.size()) {
					throw new ScriptError("script.indexOutOfRange", segment.name + "[" + index + "]");
				}
				if (i == count - 1) {
					l.set(index, value);
				} else {
					list = l.get(index);
				}
			}
		}

		private void writeVariable(String name, Object value) {
			Frame frame = currentFrame();
			if (frame != null) {
				int index = frame.indexOf(this, name);
				if (index >= 0 && index < frame.args.length) {
					frame.args[index] = value;
					return;
				}
			}
			// Names that are not arguments go to the current table, which is created again if it
			// was released.
			currentTable(true).put(name, value);
		}

		private void writeStore(String scope, String key, Object value) {
			MOMLObjectManager objects = objects();
			if (objects == null) {
				throw new ScriptError("script.objectNotFound", scope + "." + key);
			}
			// Numbers are stored as Double and everything else as its string form, so a list or
			// object reference is stored as its toString text and null as "".
			Object stored = value instanceof Double ? value : toStr(value);
			if (scope.equals("saveVariable")) {
				objects.saveVariable.setValue(scope, key, stored);
			} else {
				objects.userVariable.setValue(scope, key, stored);
			}
		}
	}
}
