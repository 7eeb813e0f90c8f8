// Part of the API server stand-in: a minimal JSON reader (objects, arrays, strings; other
// literals are kept as text) and writer (maps, lists, everything else as a string).
package apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		return new Json(text).value();
	}

	private char next() {
		while (Character.isWhitespace(s.charAt(i))) i++;
		return s.charAt(i);
	}

	private void expect(char c) {
		if (next() != c) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + i);
		i++;
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i++;
			if (next() == '}') { i++; return m; }
			for (;; i++) {
				String k = string();
				expect(':');
				m.put(k, value());
				if (next() != ',') break;
			}
			expect('}');
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i++;
			if (next() == ']') { i++; return l; }
			for (;; i++) {
				l.add(value());
				if (next() != ',') break;
			}
			expect(']');
			return l;
		}
		if (c == '"') return string();
		int start = i;
		while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
		return s.substring(start, i);
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		for (char c; (c = s.charAt(i++)) != '"';) {
			if (c != '\\') { b.append(c); continue; }
			c = s.charAt(i++);
			switch (c) {
			case 'n' -> b.append('\n');
			case 't' -> b.append('\t');
			case 'r' -> b.append('\r');
			case 'b' -> b.append('\b');
			case 'f' -> b.append('\f');
			case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
			default -> b.append(c);
			}
		}
		return b.toString();
	}

	static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(o, b);
		return b.toString();
	}

	private static void write(Object o, StringBuilder b) {
		String sep = "";
		if (o instanceof Map<?, ?> m) {
			b.append('{');
			for (Map.Entry<?, ?> e : m.entrySet()) {
				b.append(sep);
				quote(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof List<?> l) {
			b.append('[');
			for (Object v : l) {
				b.append(sep);
				write(v, b);
				sep = ",";
			}
			b.append(']');
		} else {
			quote(o == null ? "" : o.toString(), b);
		}
	}

	private static void quote(String v, StringBuilder b) {
		b.append('"');
		for (char c : v.toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		b.append('"');
	}
}
