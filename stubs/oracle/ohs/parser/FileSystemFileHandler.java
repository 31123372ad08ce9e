// Stand-in for the configuration parser oracle.ohs.parser, which is not part of the project: a small working parser and
// writer for Apache-style configuration files.
package oracle.ohs.parser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Reads and writes the files of a ConfigTree, byte for byte (ISO-8859-1). */
public class FileSystemFileHandler {

	List<String> read(String path) throws IOException {
		return Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1);
	}

	void write(String path, List<String> lines) throws IOException {
		Files.write(Paths.get(path), lines, StandardCharsets.ISO_8859_1);
	}
}
