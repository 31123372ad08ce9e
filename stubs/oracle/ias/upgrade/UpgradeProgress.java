// Stand-in for the upgrade host's progress interface: the host program that loads this plug-in is not part of the project.
package oracle.ias.upgrade;

public interface UpgradeProgress {

	public void incCurrentCount();

	public void processingConfigDoc(String configDoc);
}
