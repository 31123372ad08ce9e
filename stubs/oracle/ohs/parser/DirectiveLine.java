// Stand-in for the configuration parser oracle.ohs.parser, which is not part of the project: a small working parser and
// writer for Apache-style configuration files.
package oracle.ohs.parser;

import java.util.List;

public class DirectiveLine extends Directive {

	/** The third argument is accepted and not written. */
	public DirectiveLine(String name, String value, String third) {
		super(name, value);
	}

	void write(List<String> lines) {
		lines.add(text());
	}
}
