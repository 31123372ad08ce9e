// Stand-in for the configuration parser oracle.ohs.parser, which is not part of the project: a small working parser and
// writer for Apache-style configuration files.
package oracle.ohs.parser;

/** A named element with a value: a directive line or a container. */
public abstract class Directive extends FileElement {

	private final String name;
	private String value;

	Directive(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** "name value", or the name alone when the value is empty. */
	String text() {
		return (name + " " + value).trim();
	}
}
