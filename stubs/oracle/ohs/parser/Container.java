// Stand-in for the configuration parser oracle.ohs.parser, which is not part of the project: a small working parser and
// writer for Apache-style configuration files.
package oracle.ohs.parser;

import java.util.LinkedList;
import java.util.List;

/** A block such as <VirtualHost *:80> ... </VirtualHost>. */
public class Container extends Directive {

	private final LinkedList<FileElement> children = new LinkedList<FileElement>();

	public Container(String name, String value) {
		super(name, value);
	}

	/** Appends the element and makes this its owner; an old container keeps it too. */
	public void add(FileElement element) {
		children.add(element);
		element.owner = this;
	}

	public void remove(FileElement element) {
		children.remove(element);
	}

	public void addBefore(FileElement added, FileElement existing) throws ParserException {
		int index = children.indexOf(existing);
		if (index < 0) {
			throw new ParserException("<" + text() + "> does not hold the element to add before");
		}
		children.add(index, added);
		added.owner = this;
	}

	/** The direct children, comments and terminator included. */
	public LinkedList<FileElement> getAllElements() {
		return new LinkedList<FileElement>(children);
	}

	public LinkedList<Directive> getDirectives() {
		LinkedList<Directive> directives = new LinkedList<Directive>();
		for (FileElement child : children) {
			if (child instanceof Directive) {
				directives.add((Directive) child);
			}
		}
		return directives;
	}

	public LinkedList<DirectiveLine> findDirectiveByName(String name, boolean recursive, boolean ignoreCase,
			boolean intoVirtualHosts) {
		return find(DirectiveLine.class, name, null, recursive, ignoreCase, intoVirtualHosts);
	}

	public LinkedList<Container> findContainerByName(String name, boolean recursive, boolean ignoreCase,
			boolean intoVirtualHosts) {
		return find(Container.class, name, null, recursive, ignoreCase, intoVirtualHosts);
	}

	public LinkedList<DirectiveLine> findDirectiveByNameAndValue(String name, String value, boolean recursive,
			boolean ignoreCase, boolean intoVirtualHosts) {
		return find(DirectiveLine.class, name, value, recursive, ignoreCase, intoVirtualHosts);
	}

	/**
	 * Matches in file order; a null value matches any. Without intoVirtualHosts the search does not
	 * enter the VirtualHost containers below this one, though it still finds them.
	 */
	private <T extends Directive> LinkedList<T> find(Class<T> type, String name, String value, boolean recursive,
			boolean ignoreCase, boolean intoVirtualHosts) {
		LinkedList<T> found = new LinkedList<T>();
		for (FileElement child : children) {
			if (type.isInstance(child) && same(((Directive) child).getName(), name, ignoreCase)
					&& (value == null || same(((Directive) child).getValue(), value, ignoreCase))) {
				found.add(type.cast(child));
			}
			if (recursive && child instanceof Container
					&& (intoVirtualHosts || !"VirtualHost".equalsIgnoreCase(((Container) child).getName()))) {
				found.addAll(((Container) child).find(type, name, value, recursive, ignoreCase, intoVirtualHosts));
			}
		}
		return found;
	}

	private static boolean same(String a, String b, boolean ignoreCase) {
		return ignoreCase ? b.equalsIgnoreCase(a) : b.equals(a);
	}

	void write(List<String> lines) {
		lines.add("<" + text() + ">");
		for (FileElement child : children) {
			child.write(lines);
		}
		lines.add("</" + getName() + ">");
	}
}
