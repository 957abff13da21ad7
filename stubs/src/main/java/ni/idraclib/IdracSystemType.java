// Replacement for the node-interface iDRAC library: the kinds of iDRAC6 system.
package ni.idraclib;

public enum IdracSystemType {
	DELL_11G_MONOLITHIC, DELL_11G_BLADE
}
