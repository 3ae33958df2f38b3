// Writes the stand-in backend's answers as compact XML: no declaration, no namespaces and no
// whitespace between elements, because the app's SAX handlers take all text since the latest start
// tag as an element's value. Text is escaped, and characters outside ASCII become character
// references, so the answer reads the same whatever charset the app decodes it with.
package backend;

import java.util.ArrayDeque;
import java.util.Deque;

final class Xml {

	private final StringBuilder out = new StringBuilder();
	private final Deque<String> open = new ArrayDeque<>();

	Xml(String root) {
		open(root);
	}

	Xml open(String name) {
		out.append('<').append(name).append('>');
		open.push(name);
		return this;
	}

	Xml close() {
		out.append("</").append(open.pop()).append('>');
		return this;
	}

	/** An element holding only text; a null value leaves the element out. */
	Xml leaf(String name, Object value) {
		if (value != null)
			out.append('<').append(name).append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
		return this;
	}

	@Override
	public String toString() {
		while (!open.isEmpty())
			close();
		return out.toString();
	}

	static String escape(String text) {
		StringBuilder s = new StringBuilder(text.length());
		text.codePoints().forEach(c -> {
			if (c == '&')
				s.append("&amp;");
			else if (c == '<')
				s.append("&lt;");
			else if (c == '>')
				s.append("&gt;");
			else if (c > 126)
				s.append("&#").append(c).append(';');
			else if (c >= 32 || c == '\n' || c == '\t')
				s.append((char) c);
			// Other control characters cannot appear in XML 1.0 at all, so they are dropped.
		});
		return s.toString();
	}
}
