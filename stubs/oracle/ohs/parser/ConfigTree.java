// Stand-in for the configuration parser oracle.ohs.parser, which is not part of the project: a small working parser and
// writer for Apache-style configuration files.
package oracle.ohs.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A configuration file as a tree: <Name value> opens a container and </Name> closes it, '#' lines and
 * blank lines are comments, and any other line is a directive, its name the first word and its value
 * the rest.
 */
public class ConfigTree {

	private final String rootfile;
	private final FileSystemFileHandler handler;
	private Container global = new Container("", "");

	public ConfigTree(String rootfile, FileSystemFileHandler handler) {
		this.rootfile = rootfile;
		this.handler = handler;
	}

	/** With includes, Include lines become IncludedFile elements; the files they name are not read. */
	public void parse(boolean includes) throws ParserException, IOException {
		List<String> lines = handler.read(rootfile);
		Container top = new Container("", "");
		Container current = top;
		LinkedList<Integer> opened = new LinkedList<Integer>();
		for (int number = 1; number <= lines.size(); number++) {
			String line = lines.get(number - 1).trim();
			if (line.isEmpty() || line.startsWith("#")) {
				current.add(new CommentLine(line));
			} else if (line.startsWith("</")) {
				String name = tag(line.substring(2));
				if (current == top || !current.getName().equalsIgnoreCase(name)) {
					throw new ParserException(rootfile + ":" + number + ": </" + name + "> closes no open <" + name + ">");
				}
				current.add(new ContainerTerminator());
				current = current.getOwningContainer();
				opened.removeLast();
			} else if (line.startsWith("<")) {
				String[] words = tag(line.substring(1)).split("\\s+", 2);
				Container container = new Container(words[0], words.length > 1 ? words[1] : "");
				current.add(container);
				current = container;
				opened.add(number);
			} else {
				String[] words = line.split("\\s+", 2);
				String value = words.length > 1 ? words[1] : "";
				current.add(includes && words[0].equalsIgnoreCase("Include") ? new IncludedFile(words[0], value)
						: new DirectiveLine(words[0], value, null));
			}
		}
		if (current != top) {
			throw new ParserException(rootfile + ":" + opened.getLast() + ": <" + current.getName() + "> is not closed");
		}
		global = top;
	}

	/** The text of a tag without its closing '>'. */
	private static String tag(String text) {
		return (text.endsWith(">") ? text.substring(0, text.length() - 1) : text).trim();
	}

	public Container getGlobalContainer() {
		return global;
	}

	public String getRootfile() {
		return rootfile;
	}

	/** Writes the global container's children to the root file. */
	public void write() throws IOException {
		List<String> lines = new ArrayList<String>();
		for (FileElement element : global.getAllElements()) {
			element.write(lines);
		}
		handler.write(rootfile, lines);
	}
}
