/*
 * Contract for an upgrader that walks a parsed source configuration, either a whole ConfigTree or
 * one FileElement under a given parent Container.
 */
package oracle.ias.upgrade.config.ohs;

import oracle.ias.upgrade.exception.UpgradeException;
import oracle.ohs.parser.ConfigTree;
import oracle.ohs.parser.Container;
import oracle.ohs.parser.FileElement;

public interface ConfUpgraderType {

	public void upgrade(ConfigTree configTree) throws UpgradeException;
	
	public void upgrade(FileElement fileElement, Container parent) throws UpgradeException;

}
