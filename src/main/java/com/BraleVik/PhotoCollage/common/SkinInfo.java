/*
 * Describes a skin image in one of two forms: a flagged resource id, or a package name plus a
 * resource name. getExternalName joins the second form as name@package. In the second form the id
 * is left at 0.
 */
package com.BraleVik.PhotoCollage.common;

public class SkinInfo {

	boolean m_bIsResource;
	int		m_nResId;
	
	String	m_strPkgName;
	String	m_strResName;
	

	public SkinInfo(boolean bIsResource, int nResId) {
		
		this.m_bIsResource = bIsResource;
		this.m_nResId = nResId;
	}

	public SkinInfo(String strPkgName, String strResName) {
		
		this.m_bIsResource = false;
		this.m_strPkgName = strPkgName;
		this.m_strResName = strResName;
	}	

	public int getResId() { return this.m_nResId; }
	public String getPkgName() { return this.m_strPkgName; }
	public String getResName() { return this.m_strResName; }
	
	public String getExternalName()
	{
		return m_strResName + "@" + m_strPkgName;
	}
	
	public boolean IsResource(){ return this.m_bIsResource; }
}
