// Stand-in for the upgrade host's copy utility: the host program that loads this plug-in is not part of the project.
package oracle.ias.upgrade.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CopyFile {

	/**
	 * Copies a file, or a folder with all it holds, making the missing parent folders and replacing
	 * what is there. The last two arguments are accepted and not used.
	 */
	public void copyFile(String source, String dest, Object options, boolean flag) throws Exception {
		Path from = Paths.get(source);
		Path to = Paths.get(dest);
		List<Path> paths;
		try (Stream<Path> walk = Files.walk(from)) {
			paths = walk.collect(Collectors.toList());
		}
		for (Path path : paths) {
			Path target = to.resolve(from.relativize(path).toString());
			if (Files.isDirectory(path)) {
				Files.createDirectories(target);
			} else {
				Files.createDirectories(target.toAbsolutePath().getParent());
				Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
