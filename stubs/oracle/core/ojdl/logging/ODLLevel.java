// Stand-in for the logging level class of the upgrade host's logging library, which is not part of the project.
package oracle.core.ojdl.logging;

import java.util.logging.Level;

public class ODLLevel extends Level {

	private static final long serialVersionUID = 1L;

	public static final ODLLevel ERROR = new ODLLevel("ERROR", Level.SEVERE.intValue());

	protected ODLLevel(String name, int value) {
		super(name, value);
	}
}
