/*
 * Plain record with public fields. The constructor fills all five in argument order, and callers
 * may read or overwrite them directly afterwards, since there are no getters or setters.
 */
package gps.toanthangtracking.Entity;

public class FileList {
	public String Filename;
	public String Filename_display;
	public String Time;
	public int CamID;
	public boolean checked;
	
	public FileList(String _Filename, String _Filename_display,String _Time, int _CamID, boolean _checked){
		Filename = _Filename;
		Filename_display = _Filename_display;
		Time = _Time;
		CamID = _CamID;
		checked = _checked;
	}
}
