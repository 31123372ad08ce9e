// Stand-in for the configuration parser oracle.ohs.parser, which is not part of the project: a small working parser and
// writer for Apache-style configuration files.
package oracle.ohs.parser;

import java.util.List;

/** One line or block of a configuration file. */
public abstract class FileElement {

	Container owner;

	public Container getOwningContainer() {
		return owner;
	}

	/** Appends the element's text, line by line. */
	abstract void write(List<String> lines);
}
