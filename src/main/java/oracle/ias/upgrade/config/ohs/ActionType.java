/*
 * Defines the action applied to one source Directive during an upgrade, given the upgrade item and
 * the new configuration Container; RemoveAction is a shared singleton whose execute adds nothing,
 * so the directive is dropped.
 */
package oracle.ias.upgrade.config.ohs;

import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ohs.parser.Container;
import oracle.ohs.parser.Directive;

public interface ActionType {

	public void execute(Directive directive, HttpdConfUpgradeItem upgradeItem, Container newConfig) throws UpgradeException;
	
	public static class RemoveAction implements ActionType {
		
		private static ActionType.RemoveAction instance = new ActionType.RemoveAction();
		
		private RemoveAction() 	{ }

		public static ActionType.RemoveAction getInstance() {
			return instance;
		}
		
		public void execute(Directive directive, HttpdConfUpgradeItem upgradeItem, Container newConfig) throws UpgradeException {
			// removal means nothing is written to the new configuration
		}
		
	}

}
