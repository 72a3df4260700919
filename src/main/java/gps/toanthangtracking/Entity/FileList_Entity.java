/*
 * Bean form of a file entry, with private fields behind getters and setters and a selection flag
 * and TrackerID added. All fields start as "", false or 0 rather than null.
 */
package gps.toanthangtracking.Entity;

public class FileList_Entity {

    private boolean Selected        = false;
	private String TrackerID		= "";
	private String Filename			= "";
	private String Filename_display	= "";
	private String Time 			= "";
	private int CamID 				= 0;

    /**
     * The boolean getter uses the is- prefix that the JavaBeans convention expects for boolean
     * properties, so tools following that convention see a property named selected.
     */
    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean _Selected) {
        this.Selected = _Selected;
    }

    public String getTrackerID() {
		return TrackerID;
	}
	public void setTrackerID(String _TrackerID) {
		this.TrackerID = _TrackerID;
	}	
	
	public String getFilename() {
		return Filename;
	}
	public void setFilename(String _Filename) {
		this.Filename = _Filename;
	}
		
	public String getFilename_display() {
		return Filename_display;
	}
	public void setFilename_display(String _Filename_display) {
		this.Filename_display = _Filename_display;
	}

	public String getTime() {
		return Time;
	}
	public void setTime(String _Time) {
		this.Time = _Time;
	}

	public int getCamID() {
		return CamID;
	}
	public void setCamID(int _CamID) {
		this.CamID = _CamID;
	}

}
