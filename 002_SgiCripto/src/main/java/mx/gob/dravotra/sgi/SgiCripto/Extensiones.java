/*
 * Integer codes naming X.509 certificate extensions, numbered 0 to 8 without gaps; the class keeps
 * no other state.
 */
package mx.gob.dravotra.sgi.SgiCripto;

public class Extensiones {
	// Sin implementar
	private void ver_Extensiones()
	{
		
	}
	
	/**
	 * Each code is a distinct int, so one value can pick exactly one extension in a switch.
	 */
	public final static int Ext_authorityKeyIdentifier  = 0;
	public final static int Ext_subjectKeyIdentifier         = 1;
	public final static int Ext_keyUsage                     = 2;
	public final static int Ext_basic_constraints            = 3;
	public final static int Ext_ext_key_usage                = 4; 
	
	public final static int Ext_crl_distribution_points      = 5;
	public final static int Ext_info_access                  = 6;
	public final static int Ext_certificate_policies         = 7; 
	
	public final static int Ext_netscapeCertType             = 8;
}
