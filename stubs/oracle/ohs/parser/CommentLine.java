// Stand-in for the configuration parser oracle.ohs.parser, which is not part of the project: a small working parser and
// writer for Apache-style configuration files.
package oracle.ohs.parser;

import java.util.List;

/** A comment or a blank line, written as its text. */
public class CommentLine extends FileElement {

	private final String text;

	public CommentLine(String text) {
		this.text = text;
	}

	void write(List<String> lines) {
		lines.add(text);
	}
}
