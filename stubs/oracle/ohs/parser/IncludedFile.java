// Stand-in for the configuration parser oracle.ohs.parser, which is not part of the project: a small working parser and
// writer for Apache-style configuration files.
package oracle.ohs.parser;

/** An Include line, as ConfigTree.parse(true) reads it. */
public class IncludedFile extends DirectiveLine {

	IncludedFile(String name, String value) {
		super(name, value, null);
	}
}
