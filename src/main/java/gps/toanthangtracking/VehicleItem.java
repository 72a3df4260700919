/*
 * Holds one vehicle's tracking state for the list screen: its identity and plate text, billing and
 * expiry data, last position, speed and heading, and a set of integer status flags. Each field has
 * a plain getter and setter with no validation or conversion, so whatever a caller stores is
 * returned unchanged. Defaults are empty strings and zero, except StatusGps and StatusGSM, which
 * start at 1, and Delay, which starts at 10. VehicleTracingAdapter reads the plate, last time,
 * expiry flag, status text, RunMile and address to fill a row.
 */
package gps.toanthangtracking;

public class VehicleItem {

    private int VehID = 0;
    /**
     * Shown as the row title by VehicleTracingAdapter, which calls toString() on it, so storing
     * null here makes that row throw when drawn.
     */
    private String Cph = "";
    private String OwnNo = "";
    private String Mobile = "";
    private String Contact = "";
    private String PayDate = "";
    private String ExpireDate = "";
    private int MonthPay = 0;
    private int Locked = 0;
    private int IconIdx = 0;
    private String LastDateTime = "";
    private String LastDateTimeRun = "";
    /**
     * Latitude and Longitude both start at 0, so an item whose position was never set reads as 0,0
     * rather than as missing.
     */
    private double Latitude = 0;
    private double Longitude = 0;
    private int Velocity = 0;
    private int Status = 0;
    /**
     * Starts at 1, not 0 like the other status flags.
     */
    private int StatusGps = 1;
    private int StatusGSM = 1;
    private int Engine = 0;
    private int Door = 0;
    private int Air = 0;
    /**
     * Kept as text; the adapter puts it into the distance view without formatting.
     */
    private String RunMile = "";
    private int Angle = 0;
    /**
     * Also passed through toString() by the adapter, so it must not be null when the item is
     * drawn.
     */
    private String Address = "";
    /**
     * The adapter treats exactly 1 as expired and colours the status red; 0, 2 or any other value
     * shows black.
     */
    private int Expired = 0;
    /**
     * Text shown as the row's status line.
     */
    private String VehStatusApp = "";
    private int NoData = 0;
    /**
     * Defaults to 10; nothing in this class reads or changes it apart from its accessors.
     */
    private int Delay = 10;
    private int isRun = 0;
    /**
     * Separate from Cph: setting the plate does not update this search text, so callers keep the
     * two in step themselves.
     */
    private String Cph_Search = "";

    public int getVehID() {
        return VehID;
    }

    public void setVehID(int _VehID) {
        this.VehID = _VehID;
    }

    public String getCph() {
        return Cph;
    }

    public void setCph(String _Cph) {
        this.Cph = _Cph;
    }

    public String getOwnNo() {
        return OwnNo;
    }

    public void setOwnNo(String _OwnNo) {
        this.OwnNo = _OwnNo;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String _Mobile) {
        this.Mobile = _Mobile;
    }

    public String getContact() {
        return Contact;
    }

    public void setContact(String _Contact) {
        this.Contact = _Contact;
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

    public int getMonthPay() {
        return MonthPay;
    }

    public void setMonthPay(int _MonthPay) {
        this.MonthPay = _MonthPay;
    }

    public int getLocked() {
        return Locked;
    }

    public void setLocked(int _Locked) {
        this.Locked = _Locked;
    }

    public int getIconIdx() {
        return IconIdx;
    }

    public void setIconIdx(int _IconIdx) {
        this.IconIdx = _IconIdx;
    }

    public String getLastDateTime() {
        return LastDateTime;
    }

    public void setLastDateTime(String _LastDateTime) {
        this.LastDateTime = _LastDateTime;
    }

    public String getLastDateTimeRun() {
        return LastDateTimeRun;
    }

    public void setLastDateTimeRun(String _LastDateTimeRun) {
        this.LastDateTimeRun = _LastDateTimeRun;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double _Latitude) {
        this.Latitude = _Latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double _Longitude) {
        this.Longitude = _Longitude;
    }

    public int getVelocity() {
        return Velocity;
    }

    public void setVelocity(int _Velocity) {
        this.Velocity = _Velocity;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int _Status) {
        this.Status = _Status;
    }

    public int getStatusGps() {
        return StatusGps;
    }

    public void setStatusGps(int _StatusGps) {
        this.StatusGps = _StatusGps;
    }

    public int getStatusGSM() {
        return StatusGSM;
    }

    public void setStatusGSM(int _StatusGSM) {
        this.StatusGSM = _StatusGSM;
    }

    public int getEngine() {
        return Engine;
    }

    public void setEngine(int _Engine) {
        this.Engine = _Engine;
    }

    public int getDoor() {
        return Door;
    }

    public void setDoor(int _Door) {
        this.Door = _Door;
    }

    public int getAir() {
        return Air;
    }

    public void setAir(int _Air) {
        this.Air = _Air;
    }

    public String getRunMile() {
        return RunMile;
    }

    public void setRunMile(String _RunMile) {
        this.RunMile = _RunMile;
    }

    public int getAngle() {
        return Angle;
    }

    /**
     * The angle is stored as given, with no wrapping into 0 to 359.
     */
    public void setAngle(int _Angle) {
        this.Angle = _Angle;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String _Address) {
        this.Address = _Address;
    }

    public int getExpired() {
        return Expired;
    }

    public void setExpired(int _Expired) {
        this.Expired = _Expired;
    }

    public String getVehStatusApp() {
        return VehStatusApp;
    }

    public void setVehStatusApp(String _VehStatusApp) {
        this.VehStatusApp = _VehStatusApp;
    }

    public int getNoData() {
        return NoData;
    }

    public void setNoData(int _NoData) {
        this.NoData = _NoData;
    }

    public int getDelay() {
        return Delay;
    }

    public void setDelay(int _Delay) {
        this.Delay = _Delay;
    }

    public int getIsRun() {
        return isRun;
    }

    public void setIsRun(int _isRun) {
        this.isRun = _isRun;
    }

    public String getCph_Search() {
        return Cph_Search;
    }

    public void setCph_Search(String _Cph_Search) {
        this.Cph_Search = _Cph_Search;
    }

}
