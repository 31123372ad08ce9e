// Stand-in for the configuration parser oracle.ohs.parser, which is not part of the project: a small working parser and
// writer for Apache-style configuration files.
package oracle.ohs.parser;

import java.util.List;

/** The closing tag of a parsed container, its last child; the container writes the tag itself. */
public class ContainerTerminator extends FileElement {

	void write(List<String> lines) {
	}
}
