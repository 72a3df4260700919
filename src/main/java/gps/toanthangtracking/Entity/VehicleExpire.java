/*
 * Seven String fields behind getter/setter pairs, each starting as "" and stored unchanged. No
 * dates are parsed and no field is derived from another, so Message is never built from PayDate or
 * ExpireDate here.
 */
package gps.toanthangtracking.Entity;

public class VehicleExpire {

    private String TrackerID    = "";
    private String Cph          = "";
    /**
     * PayDate and ExpireDate are text, like the same-named fields in RealTime, so copying values
     * between the two classes needs no conversion.
     */
    private String PayDate      = "";
    private String ExpireDate   = "";
    private String Message      = "";
    /**
     * Independent of SupportInfo's Hotline field; nothing in either class links the two.
     */
    private String Hotline      = "";
    private String Ok           = "";

    public String getTrackerID() {
        return TrackerID;
    }

    public void setTrackerID(String _TrackerID) {
        this.TrackerID = _TrackerID;
    }

    public String getCph() {
        return Cph;
    }

    public void setCph(String _Cph) {
        this.Cph = _Cph;
    }

    public String getPayDate() {
        return PayDate;
    }

    public void setPayDate(String _PayDate) {
        this.PayDate = _PayDate;
    }

    public String getExpireDate() {
        return ExpireDate;
    }

    public void setExpireDate(String _ExpireDate) {
        this.ExpireDate = _ExpireDate;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String _Message) {
        this.Message = _Message;
    }

    public String getHotline() {
        return Hotline;
    }

    public void setHotline(String _Hotline) {
        this.Hotline = _Hotline;
    }

    public String getOk() {
        return Ok;
    }

    public void setOk(String _Ok) {
        this.Ok = _Ok;
    }
}
