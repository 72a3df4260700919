/*
 * Holds one image entry's time, url, camid and coordinates; each setter stores its argument
 * unchanged and touches no other field.
 */
package gps.toanthangtracking.Entity;

public class Image_Entity {

	private String time 	= "";
	private String url 		= "";
	/**
	 * Starts at 1 instead of 0, so getCamid() returns 1 when setCamid is never called, while lat
	 * and lng default to 0.
	 */
	private int camid		= 1;
    private double lat      = 0;
    private double lng      = 0;

	public String getTime() {
		return time;
	}

	public void setTime(String _time) {
		this.time = _time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String _url) {
		this.url = _url;
	}	
	
	public int getCamid() {
		return camid;
	}

	public void setCamid(int _camid) {
		this.camid = _camid;
	}	

    public double getLat() {
        return lat;
    }

    public void setLat(double _lat) {
        this.lat = _lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double _lng) {
        this.lng = _lng;
    }
}
